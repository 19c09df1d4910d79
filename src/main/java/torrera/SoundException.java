package torrera;

/**
 * Thrown when the audio system can't give or open a clip.
 */
public class SoundException extends Exception {
    public SoundException(Throwable cause) {
        super(cause);
    }
}
