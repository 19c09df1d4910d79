/*
 * Captures System.err while sound is on and counts the lines the audio output prints to it. The
 * tests check that every clip listed in settings.xml plays, that entering a level starts looping
 * music which is closed on leaving, and that a missing clip switches sound off while the game goes
 * on. The Before and After methods swap System.err and USE_SOUND, and restore them after each
 * test.
 */
package ralnora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import torrera.XmlUtil;

/** Sound plays on the stand-in audio device of stubs/, which reports on stderr. */
public class SoundTest {
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream err;

    @Before
    public void listen() {
        err = System.err;
        // autoflush is on, so every printed line is in the buffer before count reads it.
        System.setErr(new PrintStream(printed, true));
        Game.USE_SOUND = true;
    }

    @After
    public void stopListening() {
        // Restoring err and turning sound back off keeps other tests, which start through
        // Play.start, quiet.
        System.setErr(err);
        Game.USE_SOUND = false;
    }

    private int count(String line) {
        // The limit -1 keeps trailing empty pieces, so the piece count minus one is the number of
        // matches. For example, "xAyA".split("A", -1) gives 3 pieces, which counts 2. split takes
        // a regex, so the lines passed here use only letters, digits, spaces and a slash.
        return printed.toString().split(line, -1).length - 1;
    }

    @Test
    public void everyClipLoadsAndPlaysOnItsEvent() {
        Game.initGame();
        assertTrue(Game.USE_SOUND);
        Element sounds = (Element) XmlUtil.nodes(XmlUtil.loadDocumentElement("data/settings.xml"), "sounds").get(0);
        for (Node clip : XmlUtil.nodes(sounds, "clip")) {
            Game.playSound(((Element) clip).getAttribute("name"));
        }
        // 17 is the number of clips expected in settings.xml, each played once in the loop above.
        // The single Up tap adds one more play, the jump.
        assertEquals(17, count("playing clip of 2205 frames"));

        Play.leaveScreen();
        Play.ticks(10);
        Play.tap(KeyEvent.VK_UP);
        assertEquals(18, count("playing clip of 2205 frames"));
    }

    @Test
    public void aLevelLoopsItsMusicUntilAScreenWithoutMusic() {
        Game.initGame();
        // Closings that happen before the level starts are taken as the baseline. Only the Q that
        // leaves the level may add one more.
        int closed = count("closing clip of 22050 frames");
        assertEquals(0, count("looping"));
        Play.leaveScreen();
        assertEquals(1, count("looping clip of 22050 frames"));
        assertEquals(closed, count("closing clip of 22050 frames"));
        Play.tap(KeyEvent.VK_Q);
        assertEquals(closed + 1, count("closing clip of 22050 frames"));
    }

    @Test
    public void aMissingClipTurnsSoundOffAndTheGameGoesOn() throws Exception {
        // The clip has to be a real file on disk, so that renaming it hides it from initGame.
        File jump = new File(Game.class.getResource("/data/sounds/jump.wav").toURI());
        File moved = new File(jump.getPath() + ".moved");
        assertTrue(jump.renameTo(moved));
        try {
            Game.initGame();
        } finally {
            // Renaming back in finally puts the clip back for later tests, even when initGame
            // throws.
            assertTrue(moved.renameTo(jump));
        }
        assertFalse(Game.USE_SOUND);
        assertTrue(printed.toString().contains("Sounds do not seem to work."));
        Play.leaveScreen();
        assertNotNull(Game.getWorld());
        Play.tap(KeyEvent.VK_UP);
        // Once sound is off, nothing more from the audio output may show up in the captured text.
        assertEquals(0, count("stand-in audio"));
    }
}
