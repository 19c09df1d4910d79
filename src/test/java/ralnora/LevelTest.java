/*
 * Plays level 1 through Play, the way a player would. Keys go through Game's key listener, time
 * passes through Game.update, and results are read from the level's Attributes counters, the
 * score, karma and zen, and the colours found on the drawn screen. Every test begins with
 * Play.level1(), which starts a fresh game and leaves the intro screen, so no score or counter
 * carries over from one test to the next. The tests cover spawn totals, walking and jumping,
 * planting, the dark and light forms with their powers, pick-ups, the HUD, pause and quitting.
 */
package ralnora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;

import org.junit.Test;

import torrera.Attributes;

public class LevelTest {
    /**
     * These are RGB values with no alpha byte, because Play.shows masks each screen pixel to its
     * low 24 bits before comparing. Each constant names a colour that some test expects to find
     * drawn.
     */
    static final int GROUND = 0x6E5A46, KANGAROO = 0xC8965A, KANGAROO_POWERED = 0xF0BE6E, DARK = 0x5A3C64,
        LIGHT = 0xE6E6C8, LIGHT_POWERED = 0xFFFFE6, SPROUT = 0x50DC50, STAR = 0xFFFF78, WHITE = 0xFFFFFF;

    @Test
    public void levelsLoadTerrainAndEverySpawnMarkerWithTheirTotals() {
        // The totals are counted from the spawn markers when the level loads, before any thing is
        // collected or destroyed.
        Play.level1();
        Attributes totals = Game.getWorld().attrs;
        assertEquals(11, totals.getInt("TouristTotal"));
        assertEquals(31, totals.getInt("GarbageTotal"));
        assertEquals(14, totals.getInt("SproutTotal"));
        assertEquals(4, totals.getInt("BotTotal"));
        assertEquals(2, totals.getInt("ZenballTotal"));
        assertEquals(1, totals.getInt("BarrelTotal"));
        assertTrue(Play.shows(GROUND));
        // Level 1 is already current, so four skips end in level 5, whose totals are checked
        // below.
        for (int level = 2; level <= 5; level++) {
            Play.skipLevel();
        }
        assertEquals(1, Game.getWorld().attrs.getInt("BotTotal"));
        assertEquals(8, Game.getWorld().attrs.getInt("TouristTotal"));
    }

    /** How high the player gets with Up held for the given ticks. */
    static int jumpHeight(int holdTicks) {
        // Measures from the player's current y. A caller must therefore start the jump with the
        // player standing on the ground.
        Thing player = Game.getPlayer();
        int ground = player.getY(), top = ground;
        Play.press(KeyEvent.VK_UP);
        // 45 ticks must cover the longest jump, including the landing. The assertion after the
        // loop fails if the player is still in the air.
        for (int i = 0; i < 45; i++) {
            // Up is released before the tick with index holdTicks. For example, jumpHeight(3)
            // holds Up for ticks 0 to 2 only.
            if (i == holdTicks) {
                Play.release(KeyEvent.VK_UP);
            }
            Play.ticks(1);
            // Screen y grows downward, so the highest point of the jump is the smallest y seen.
            top = Math.min(top, player.getY());
        }
        assertEquals(ground, player.getY());
        return ground - top;
    }

    @Test
    public void playerWalksJumpsLowerWhenUpIsReleasedEarlyAndTheCameraFollows() {
        Thing player = Play.level1();
        int x = player.getX(), y = player.getY();
        Play.press(KeyEvent.VK_RIGHT);
        Play.ticks(10);
        Play.release(KeyEvent.VK_RIGHT);
        // Ten ticks must carry the player more than 50 px, which is over 5 px per tick on average.
        // The unchanged y shows that walking does not leave the ground.
        assertTrue(player.getX() > x + 50);
        assertEquals(y, player.getY());

        // The two jumps run one after the other. The second starts where the first landed, which
        // the ground check inside jumpHeight makes sure of.
        int full = jumpHeight(30), shorter = jumpHeight(3);
        assertTrue(full > 100);
        assertTrue(shorter < full / 2);

        // The player is moved far from the start. Seeing the KANGAROO colour on screen after five
        // ticks shows that the view has moved with the player.
        player.setPos(3000, player.getY());
        Play.ticks(5);
        assertTrue(Play.shows(KANGAROO));
    }

    @Test
    public void spacePlantsASproutOnAPlantingSpotOnce() {
        Thing player = Play.level1();
        // The kangaroo frames keep their bounds 16 px right of the position, so subtracting 16
        // puts the player's left edge on the left edge of tile column 10.
        player.setPos(10 * Game.TILE_W - 16, player.getY());
        Play.tap(KeyEvent.VK_SPACE);
        // The second Space on the same spot must change nothing. The sprout count stays 1, and
        // score and karma stay 20.
        Play.tap(KeyEvent.VK_SPACE);
        assertEquals(1, Game.getWorld().attrs.getInt("SproutAmount"));
        assertEquals(20, Game.getScore());
        assertEquals(20, Game.getKarma());
        assertTrue(Play.shows(SPROUT));
    }

    @Test
    public void darkTotemKillsATouristThatTouchesIt() {
        Thing player = Play.level1();
        player.setPos(10 * Game.TILE_W - 16, player.getY());
        // Key 1 switches to the dark form, as the form test further down also checks. Planting in
        // that form then plants a dark totem instead of a sprout.
        Play.tap(KeyEvent.VK_1);
        Play.tap(KeyEvent.VK_SPACE);
        assertEquals(20, Game.getScore());
        assertEquals(20, Rules.getZen());
        // The player is moved off the spot so that the tourist spawned at tile column 10 walks
        // into the totem rather than into the player.
        player.setPos(64, player.getY());

        Thing tourist = Play.spawn("tourist01", 10, 9);
        Play.ticks(20);
        assertNull(tourist.getWorld());
        assertEquals(1, Game.getWorld().attrs.getInt("TouristAmount"));
        // The kill costs 50 points, so the 20 earned from planting drops to -30.
        assertEquals(20 - 50, Game.getScore());
        // The evil deed adds zen in the dark form.
        assertTrue(Rules.getZen() >= 45);
    }

    @Test
    public void darkPoweredFormThrowsKnivesAndAReleasedChargeThrowsACircle() {
        Thing player = Play.level1();
        // 1 selects the dark form, Z powers it up, and the Right tap turns the player to face
        // right. The axebot at tile column 6 is then ahead of the thrown knife.
        Play.tap(KeyEvent.VK_1);
        Play.tap(KeyEvent.VK_Z);
        Play.tap(KeyEvent.VK_RIGHT);
        assertTrue(Play.controller().poweredUp);

        Thing ahead = Play.spawn("axebot", 6, 9);
        Play.tap(KeyEvent.VK_SPACE);
        Play.ticks(20);
        assertNull(ahead.getWorld());
        // The score starts at 0 in each fresh level 1, so destroying the axebot counts for 100.
        assertEquals(100, Game.getScore());

        // Space is held for 45 ticks to build a charge. The tourist is spawned behind the player
        // only after that, so the circle thrown on release must be what removes it.
        Play.press(KeyEvent.VK_SPACE);
        Play.ticks(45);
        Thing behind = Play.spawn("tourist01", 0, 9);
        Play.release(KeyEvent.VK_SPACE);
        Play.ticks(20);
        assertNull(behind.getWorld());
    }

    @Test
    public void lightPoweredFormFallsSlowlyWhileSpaceIsHeld() {
        Thing player = Play.level1();
        Play.tap(KeyEvent.VK_3);
        Play.tap(KeyEvent.VK_Z);
        // y 100 puts the player in the air, so the following ticks are a fall.
        player.setPos(player.getX(), 100);
        Play.press(KeyEvent.VK_SPACE);
        Play.ticks(20);
        // While Space is held, the downward speed must stay at 2 or less. After release it must
        // reach at least 10 within ten ticks.
        assertTrue(player.getSprite().getDY() <= 2);
        Play.release(KeyEvent.VK_SPACE);
        Play.ticks(10);
        assertTrue(player.getSprite().getDY() >= 10);
    }

    @Test
    public void pickUpsAddScoreZenAndShieldAndCountGarbage() {
        Play.level1();
        // Each pick-up is spawned two tiles from the start and picked up within three ticks. The
        // expected score steps are +10 for the zenball, +30 for the shield, +25 for the mushroom
        // and +10 for the garbage.
        Play.spawn("zenball", 2, 9);
        Play.ticks(3);
        assertEquals(10, Game.getScore());
        // Zen is checked with >= rather than equality because it can decay over the ticks, as the
        // form test shows.
        assertTrue(Rules.getZen() >= 9);
        assertEquals(1, Game.getWorld().attrs.getInt("ZenballAmount"));

        Play.spawn("shield", 2, 9);
        Play.ticks(3);
        assertEquals(40, Game.getScore());
        assertTrue(Rules.getZen() >= 38);
        assertTrue(Play.controller().shield);

        Play.spawn("mushroom", 2, 9);
        Play.ticks(3);
        assertEquals(65, Game.getScore());

        Play.spawn("garbage", 2, 9);
        Play.ticks(3);
        assertEquals(75, Game.getScore());
        // Garbage is the only pick-up here that is checked to raise karma, here to 10.
        assertEquals(10, Game.getKarma());
        assertEquals(1, Game.getWorld().attrs.getInt("GarbageAmount"));
    }

    @Test
    public void karmaPicksTheFormAndZenPowersItUpAndDecays() {
        Play.level1();
        assertTrue(Play.shows(KANGAROO));
        // Keys 1, 2 and 3 select the dark, plain and light forms, each shown in its own colour
        // after one tick. After Z, the plain form also shows its powered colour.
        Play.tap(KeyEvent.VK_1);
        Play.ticks(1);
        assertTrue(Play.shows(DARK));
        Play.tap(KeyEvent.VK_3);
        Play.ticks(1);
        assertTrue(Play.shows(LIGHT));
        Play.tap(KeyEvent.VK_Z);
        Play.ticks(1);
        assertTrue(Play.shows(LIGHT_POWERED));
        assertTrue(Play.shows(STAR));
        Play.tap(KeyEvent.VK_2);
        Play.ticks(1);
        assertTrue(Play.shows(KANGAROO_POWERED));

        // After 200 ticks, zen must have decayed to 96 or lower.
        Play.ticks(200);
        assertTrue(Rules.getZen() <= 96);
    }

    @Test
    public void hudTogglesAndPauseFreezesTheLevelUntilAKeyAndEscapeTwiceQuits() {
        Play.level1();
        World world = Game.getWorld();
        // These two white areas are the two HUD text blocks. F hides only the second one.
        assertTrue(Play.shows(WHITE, 10, 8, 150, 30));
        assertTrue(Play.shows(WHITE, 10, 36, 150, 70));
        Play.tap(KeyEvent.VK_F);
        assertFalse(Play.shows(WHITE, 10, 36, 150, 70));

        Play.tap(KeyEvent.VK_P);
        // While paused, world ticks stop counting even though Game.update keeps being called. Any
        // key, A in this test, resumes play.
        long tick = world.getTick();
        Play.ticks(5);
        assertEquals(tick, world.getTick());
        assertTrue(Play.shows(WHITE, 300, 260, 500, 290));
        Play.tap(KeyEvent.VK_A);
        Play.ticks(5);
        assertTrue(world.getTick() > tick);

        // The first Escape alone must not quit. Only the second one stops the game.
        Play.tap(KeyEvent.VK_ESCAPE);
        assertTrue(Game.isRunning());
        Play.tap(KeyEvent.VK_ESCAPE);
        assertFalse(Game.isRunning());
    }
}
