package torrera;

import java.net.URL;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

public class SoundUtil {
    /**
     * Returns a clip opened on the WAV resource, or null when the file isn't there. Throws
     * SoundException when the audio system can't give or open a clip.
     */
    public static Clip loadWav(String path) throws SoundException {
        URL url = FileUtil.getFileUrl(path);
        if (url == null) {
            return null;
        }
        try {
            Clip clip = AudioSystem.getClip();
            clip.open(AudioSystem.getAudioInputStream(url));
            return clip;
        } catch (Exception e) {
            System.err.println("Couldn't open sound " + path + ": " + e);
            throw new SoundException(e);
        }
    }

    /** Plays the clip from its start. */
    public static void play(Clip clip) {
        clip.stop();
        clip.setFramePosition(0);
        clip.start();
    }
}
