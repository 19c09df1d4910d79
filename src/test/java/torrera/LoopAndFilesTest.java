/*
 * Checks several engine services: BrainManager stepping brains and dropping dead ones,
 * MainLoopUtil.runLoop pacing updates until its interface says stop, GameWindow and
 * DoubleBufferCanvas putting pixels on screen, and FileUtil serialization and data decoding. The
 * window test reads the screen with Robot, so it needs a display and fails in a headless JVM. The
 * last test needs data/settings.xml to be reachable through getFileUrl.
 */
package torrera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Robot;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Base64;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

public class LoopAndFilesTest {
    /**
     * Counts its update calls and, when mortal, calls die() during the first one, so it dies in
     * the middle of a manager pass.
     */
    static class Counter extends BrainImpl {
        int updates;
        boolean mortal;

        public void update() {
            updates++;
            if (mortal) {
                die();
            }
        }
    }

    @Test
    public void brainManagerUpdatesLiveBrainsAndDropsDeadOnes() {
        BrainManager manager = new BrainManager();
        Counter mortal = new Counter(), living = new Counter();
        mortal.mortal = true;
        manager.add(mortal);
        manager.add(living);
        for (int i = 0; i < 3; i++) {
            manager.update();
        }
        assertEquals(1, mortal.updates);
        assertEquals(3, living.updates);
        assertFalse(manager.brains.contains(mortal));
    }

    @Test
    public void runLoopUpdatesAtItsRateUntilTheLoopStops() {
        // One-element arrays let the anonymous class change the counts, since it can only capture
        // effectively final locals.
        final int[] painted = { 0 }, updated = { 0 };
        long start = System.currentTimeMillis();
        MainLoopUtil.runLoop(new MainLoopInterface() {
            public void paint() { painted[0]++; }
            public void update() { updated[0]++; }
            // The loop stops only through this check, once ten updates have run.
            public boolean isRunning() { return updated[0] < 10; }
            public void setFps(double fps) {}
        }, 5);
        // A late tick is caught up in one pass, which may run past the tenth update.
        assertTrue(updated[0] >= 10);
        // The paint count stays between one and ten, and the time check shows the updates were
        // spaced out rather than run back to back.
        assertTrue(painted[0] >= 1 && painted[0] <= 10);
        assertTrue(System.currentTimeMillis() - start >= 45);
    }

    @Test
    public void gameWindowOpensAndACanvasShowsWhatWasDrawnToItsBuffer() throws Exception {
        // main returns no window, so it is looked up among the showing frames; if none is found,
        // window stays null and the size checks fail.
        GameWindow.main(new String[0]);
        GameWindow window = null;
        for (Frame frame : Frame.getFrames()) {
            if (frame instanceof GameWindow && frame.isShowing()) {
                window = (GameWindow) frame;
            }
        }
        assertEquals(800, window.getWidth());
        assertEquals(600, window.getHeight());

        DoubleBufferCanvas canvas = new DoubleBufferCanvas();
        // Painting before the canvas has a buffer strategy must leave repaintLock's one permit
        // free.
        canvas.paint(null);
        assertEquals(1, canvas.repaintLock.availablePermits());
        window.getContentPane().add(canvas);
        window.validate();
        // Polls every 20 ms, for up to two seconds, for the canvas to get a buffer strategy after
        // being added and validated.
        for (int i = 0; i < 100 && canvas.getBufferStrategy() == null; i++) {
            Thread.sleep(20);
        }
        Graphics g = canvas.getDrawGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        canvas.paint(null);
        // Gives the screen time to show the red fill before Robot samples a pixel 20 pixels in
        // from the canvas corner.
        Thread.sleep(200);
        Point corner = canvas.getLocationOnScreen();
        assertEquals(Color.RED, new Robot().getPixelColor(corner.x + 20, corner.y + 20));
        window.dispose();
    }

    @Test
    public void objectsRoundTripThroughAFileAndFailuresGiveNull() throws Exception {
        File file = File.createTempFile("grid", ".ser");
        IntGrid grid = new IntGrid(3, 2);
        grid.setTile(2, 1, 7);
        FileUtil.serialize(grid, file.getPath());
        IntGrid read = (IntGrid) FileUtil.deserialize(file.getPath());
        assertEquals(7, read.getTile(2, 1));
        assertEquals(3, read.getWidth());
        file.delete();
        // With the file deleted, deserialize must give null rather than throw.
        assertNull(FileUtil.deserialize(file.getPath()));
    }

    @Test
    public void base64AndGzipMapDataDecodesToLittleEndianInts() throws Exception {
        // Little-endian: 1 is 01 00 00 00, 513 (0x201) is 01 02 00 00, and -1 is four FF bytes.
        ByteBuffer ints = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putInt(1).putInt(513).putInt(-1);
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
            out.write(ints.array());
            // Two leftover bytes that make no whole int; the expected array has three ints, so
            // byteToIntArray must drop them.
            out.write(new byte[] { 9, 9 });
        }
        // Eight-character MIME lines plus surrounding spaces and newlines check that
        // decodeBase64Data ignores whitespace.
        String text = "\n   " + Base64.getMimeEncoder(8, "\n".getBytes()).encodeToString(zipped.toByteArray()) + "\n  ";
        byte[] bytes = FileUtil.decodeGzippedData(FileUtil.decodeBase64Data(text));
        assertArrayEquals(new int[] { 1, 513, -1 }, FileUtil.byteToIntArray(bytes));
        assertNull(FileUtil.decodeBase64Data("not base64!"));
        assertNull(FileUtil.decodeGzippedData("not gzip".getBytes()));
        assertTrue(FileUtil.getFileUrl("data/settings.xml").toString().endsWith("/data/settings.xml"));
        assertNull(FileUtil.getFileUrl("/no/such/file"));
    }
}
