/*
 * Stand-in audio device for Java Sound, for machines without a sound card (built with the tests,
 * never into the game's jar). AudioSystem finds this provider through
 * META-INF/services/javax.sound.sampled.spi.MixerProvider; its one mixer hands out clips that
 * read their whole stream on open, keep the state the game sets and print a line on stderr when
 * they start, loop or close. Nothing is heard.
 */
package stubs.sound;

import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class StandInMixerProvider extends MixerProvider {
    static final Mixer.Info INFO = new Mixer.Info("Stand-in mixer", "stubs", "Clips for machines without sound", "1.0") {
    };
    static final Line.Info CLIP_INFO = new DataLine.Info(Clip.class, new AudioFormat[0], 0, AudioSystem.NOT_SPECIFIED);
    static final Mixer MIXER = new StandInMixer();

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] { INFO };
    }

    public Mixer getMixer(Mixer.Info info) {
        if (info != null && info != INFO) {
            throw new IllegalArgumentException("Not the stand-in mixer: " + info);
        }
        return MIXER;
    }

    /** Plain line members shared by the mixer and its clips. */
    abstract static class PlainLine implements Line {
        public void open() throws LineUnavailableException {}
        public void close() {}
        /**
         * The mixer always reports open, and its open and close do nothing, unlike a Java Sound
         * mixer, which stays closed until opened.
         */
        public boolean isOpen() { return true; }
        public Control[] getControls() { return new Control[0]; }
        public boolean isControlSupported(Control.Type control) { return false; }
        public Control getControl(Control.Type control) { throw new IllegalArgumentException("No controls"); }
        /**
         * Listeners are dropped, so no OPEN, START, STOP or CLOSE LineEvents are sent, unlike real
         * lines.
         */
        public void addLineListener(LineListener listener) {}
        public void removeLineListener(LineListener listener) {}
    }

    static class StandInMixer extends PlainLine implements Mixer {
        public Mixer.Info getMixerInfo() { return INFO; }
        public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
        public Line.Info[] getSourceLineInfo() { return new Line.Info[] { CLIP_INFO }; }
        public Line.Info[] getTargetLineInfo() { return new Line.Info[0]; }
        public Line.Info[] getSourceLineInfo(Line.Info info) { return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0]; }
        public Line.Info[] getTargetLineInfo(Line.Info info) { return new Line.Info[0]; }

        /** Clips, and the line kinds a clip is. */
        public boolean isLineSupported(Line.Info info) {
            return info.getLineClass().isAssignableFrom(Clip.class);
        }

        public Line getLine(Line.Info info) throws LineUnavailableException {
            if (!isLineSupported(info)) {
                throw new IllegalArgumentException("The stand-in mixer has only clips, not " + info);
            }
            return new StandInClip();
        }

        public int getMaxLines(Line.Info info) { return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0; }
        public Line[] getSourceLines() { return new Line[0]; }
        public Line[] getTargetLines() { return new Line[0]; }
        public void synchronize(Line[] lines, boolean maintainSync) { throw new IllegalArgumentException("No synchronization"); }
        public void unsynchronize(Line[] lines) {}
        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
    }

    static class StandInClip extends PlainLine implements Clip {
        private AudioFormat format;
        private int frames;
        private int position = 0;
        private boolean open = false, running = false;

        public Line.Info getLineInfo() { return CLIP_INFO; }

        public void open(AudioInputStream stream) throws LineUnavailableException, IOException {
            byte[] bytes = stream.readAllBytes();
            open(stream.getFormat(), bytes, 0, bytes.length);
        }

        public void open(AudioFormat format, byte[] data, int offset, int bufferSize) throws LineUnavailableException {
            if (open) {
                throw new IllegalStateException("Clip already open");
            }
            this.format = format;
            frames = bufferSize / Math.max(1, format.getFrameSize());
            position = 0;
            open = true;
        }

        private void report(String what) {
            System.err.println("stand-in audio: " + what + " clip of " + frames + " frames");
        }

        /**
         * Nothing plays out: running stays true until stop or close, and the frame position never
         * advances, unlike a real clip, which stops at its end; loop ignores its count.
         */
        public void start() {
            running = true;
            report("playing");
        }

        public void loop(int count) {
            running = true;
            report("looping");
        }

        public void stop() { running = false; }

        public void close() {
            if (open) {
                report("closing");
            }
            open = false;
            running = false;
        }

        public boolean isOpen() { return open; }
        public boolean isRunning() { return running; }
        public boolean isActive() { return running; }
        public void setFramePosition(int frames) { position = frames; }
        public int getFramePosition() { return position; }
        public long getLongFramePosition() { return position; }
        public int getFrameLength() { return frames; }
        /**
         * Microsecond length and position are 0, and the microsecond setter and loop points are
         * ignored, unlike a real clip.
         */
        public long getMicrosecondLength() { return 0; }
        public long getMicrosecondPosition() { return 0; }
        public void setMicrosecondPosition(long microseconds) {}
        public void setLoopPoints(int start, int end) {}
        public void drain() {}
        public void flush() {}
        public AudioFormat getFormat() { return format; }
        public int getBufferSize() { return 0; }
        public int available() { return 0; }
        public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
    }
}
