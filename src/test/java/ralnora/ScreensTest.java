/*
 * Walks the story screens that sit between levels. The screen text is compared with entries in
 * Game.stringStore, and the world is null while a screen shows. Keys are only taken once a screen
 * has been up for a while, Escape quits, and Q or reaching the right edge leaves a level for the
 * next story. storyAfter chooses a level's exit story from its counters, karma and score, and the
 * last test checks each boundary of that choice.
 */
package ralnora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;

import org.junit.Test;

public class ScreensTest {
    @Test
    public void introScreenTakesKeysAfterFortyTicksAndLeadsIntoLevelOne() {
        Play.start();
        assertEquals(Game.stringStore.get("intro"), Game.getScreenText());
        // 30 ticks plus the tap's one tick is 31, fewer than the 40 that leaveScreen waits. That
        // is why this Enter must be ignored and no world exists yet.
        Play.ticks(30);
        Play.tap(KeyEvent.VK_ENTER);
        assertNull(Game.getWorld());
        Play.leaveScreen();
        assertNotNull(Game.getWorld());
        Play.ticks(10);
        assertTrue(Game.getWorld().isOnGround(Game.getPlayer().getSprite()));
    }

    @Test
    public void escapeOnAScreenQuits() {
        Play.start();
        Play.ticks(40);
        Play.tap(KeyEvent.VK_ESCAPE);
        assertFalse(Game.isRunning());
    }

    @Test
    public void leavingALevelShowsTheNextStoryWithTheScoreLinesAndTheLastScreenEndsTheGame() {
        Play.level1();
        Play.tap(KeyEvent.VK_Q);
        assertNull(Game.getWorld());
        assertEquals(Game.stringStore.get("level02"), Game.getScreenText());
        // The score lines show the amount collected over the level's total. The 2 zenballs and 4
        // machines match the level 1 totals checked in LevelTest.
        assertEquals("Zen bubbles: 0 / 2", Game.getLastScoreLines()[0]);
        assertEquals("Machines destroyed: 0 / 4", Game.getLastScoreLines()[3]);
        for (int level = 2; level <= 5; level++) {
            Play.skipLevel();
        }
        // Q in level 5 leads to the final screen, where the game is still running. Leaving that
        // screen ends the game, and restart() brings the intro back.
        Play.tap(KeyEvent.VK_Q);
        assertTrue(Game.isRunning());
        Play.leaveScreen();
        assertFalse(Game.isRunning());
        Game.restart();
        assertEquals(Game.stringStore.get("intro"), Game.getScreenText());
    }

    @Test
    public void reachingTheRightEdgeGoesOn() {
        Thing player = Play.level1();
        World world = Game.getWorld();
        // The player is placed 200 px short of the world's right edge. Walking right for 30 ticks
        // has to cover that gap and leave the level.
        player.setPos(world.getBounds().getWidth() - 200, player.getY());
        Play.press(KeyEvent.VK_RIGHT);
        Play.ticks(30);
        Play.release(KeyEvent.VK_RIGHT);
        assertNull(Game.getWorld());
        assertEquals(Game.stringStore.get("level02"), Game.getScreenText());
    }

    /** Leaves level n with the given counters, karma and score and returns the story key shown. */
    static String storyAfter(int level, int tourists, int garbage, int sprouts, int karma, int score) {
        // Each call starts a new game, so score, karma and counters from a previous call never
        // leak into the next one.
        Play.level1();
        for (int l = 1; l < level; l++) {
            Play.skipLevel();
        }
        World world = Game.getWorld();
        // The counters are written directly rather than earned in play, so the test can reach
        // exact boundary values.
        world.attrs.set("TouristAmount", tourists);
        world.attrs.set("GarbageAmount", garbage);
        world.attrs.set("SproutAmount", sprouts);
        Game.setKarma(karma);
        Game.addScore(score);
        Play.tap(KeyEvent.VK_Q);
        // The story key is found by reverse lookup of the shown text. null comes back if no stored
        // string matches.
        for (String key : Game.stringStore.keySet()) {
            if (Game.stringStore.get(key).equals(Game.getScreenText())) {
                return key;
            }
        }
        return null;
    }

    @Test
    public void storyFollowsTheCountersKarmaAndScore() {
        // Each pair of calls sits on a boundary. With 11 tourists level 2 ends on 03e, with 3 on
        // 03n and with 2 on 03g. At karma 101, 13 sprouts gives 04g and 12 gives 04n. At karma
        // 151, a score of 3501 gives 06gg and 3500 gives 06g. At karma -200, 8 tourists gives 06ee
        // and 7 gives 06e.
        assertEquals("level03e", storyAfter(2, 11, 30, 0, 0, 0));
        assertEquals("level03g", storyAfter(2, 2, 30, 0, 0, 0));
        assertEquals("level03n", storyAfter(2, 3, 30, 0, 0, 0));
        assertEquals("level04g", storyAfter(3, 0, 11, 13, 101, 0));
        assertEquals("level04n", storyAfter(3, 0, 11, 12, 101, 0));
        assertEquals("level04e", storyAfter(3, 0, 0, 0, -50, 0));
        assertEquals("level05", storyAfter(4, 0, 0, 0, 0, 0));
        assertEquals("level06gg", storyAfter(5, 0, 0, 0, 151, 3501));
        assertEquals("level06g", storyAfter(5, 0, 0, 0, 151, 3500));
        assertEquals("level06n", storyAfter(5, 0, 0, 0, 0, 0));
        assertEquals("level06ee", storyAfter(5, 8, 0, 0, -200, 0));
        assertEquals("level06e", storyAfter(5, 7, 0, 0, -200, 0));
    }
}
