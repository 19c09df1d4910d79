package torrera;

import javax.sound.sampled.Clip;

/**
 * Loops one background track at a time. Errors are printed, not thrown.
 */
public class SoundPlayer {
    private static Clip background = null;

    /** Replaces the track playing, if any. */
    public static synchronized void backgroundPlay(String path) {
        backgroundStop();
        try {
            background = SoundUtil.loadWav(path);
            if (background == null) {
                System.err.println("Couldn't find music " + path);
            } else {
                background.loop(Clip.LOOP_CONTINUOUSLY);
            }
        } catch (SoundException e) {
            System.err.println("Couldn't play music " + path);
        }
    }

    public static synchronized void backgroundStop() {
        if (background != null) {
            background.stop();
            background.close();
            background = null;
        }
    }
}
