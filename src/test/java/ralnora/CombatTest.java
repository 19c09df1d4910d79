/*
 * Tests of combat and its effects. Each test starts level 1 through Play, spawns things, advances
 * the game by ticks and reads the results back through Game and the things' sprites. Results
 * checked include removal from the world, score, karma, the world's counters and the replacement
 * of the world after the player dies. Some tests post messages straight to the world with a delay
 * to control the tick on which they land.
 */
package ralnora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;

import org.junit.Test;

public class CombatTest {
    /** Drops the player onto the thing from above. */
    static void jumpOn(Thing player, Thing other) {
        player.setPos(other.getX(), other.getY() - 64);
        player.getSprite().setVelocity(0, 0);
        Play.ticks(12);
    }

    @Test
    public void aJumpAttackKillsAnAxebotAndScores() {
        Thing player = Play.level1();
        Thing bot = Play.spawn("axebot", 5, 9);
        Play.ticks(2);
        jumpOn(player, bot);
        assertNull(bot.getWorld());
        assertEquals(100, Game.getScore());
        assertEquals(1, Game.getWorld().attrs.getInt("BotAmount"));
        assertFalse(Play.controller().isDead);
    }

    @Test
    public void robotsTakeTheShieldThenThePoweredFormThenThePlayersLife() {
        Thing player = Play.level1();
        PlayerController controller = Play.controller();
        World world = Game.getWorld();
        Play.spawn("shield", 2, 9);
        Play.tap(KeyEvent.VK_Z);
        Play.ticks(3);
        assertTrue(controller.shield && controller.poweredUp);

        // Spawning the bot on the player first takes only the shield. The later contacts are
        // forced by moving the bot to the player's x, each after a 60-tick wait: the next contact
        // takes the powered form, the one after that the life, and 30 ticks after death the world
        // is a new object.
        Thing bot = Play.spawn("axebot", 2, 9);
        Play.ticks(2);
        assertFalse(controller.shield);
        assertTrue(controller.poweredUp);
        Play.ticks(60);
        bot.setPos(player.getX(), bot.getY());
        Play.ticks(2);
        assertFalse(controller.poweredUp);
        assertFalse(controller.isDead);
        Play.ticks(60);
        bot.setPos(player.getX(), bot.getY());
        Play.ticks(2);
        assertTrue(controller.isDead);
        Play.ticks(30);
        assertNotSame(world, Game.getWorld());
    }

    @Test
    public void aLethalTileKillsAndTheLevelRestartsWithItsStartingScoreAndKarma() {
        Thing player = Play.level1();
        Play.spawn("garbage", 2, 9);
        Play.ticks(3);
        Play.skipLevel();
        Play.ticks(10);
        // The player is read again because skipLevel changed the level, so the old reference no
        // longer belongs to the current one.
        player = Game.getPlayer();
        Play.spawn("garbage", 2, 9);
        Play.ticks(3);
        // The first garbage gives 10 and skipLevel keeps it, so the new level starts at 10. After
        // the second garbage the score is 20, and dying must bring score and karma back to those
        // starting 10s.
        assertEquals(20, Game.getScore());
        World world = Game.getWorld();

        player.setPos(36 * Game.TILE_W, player.getY());
        Play.ticks(10);
        assertTrue(Play.controller().isDead);
        Play.ticks(30);
        assertNotSame(world, Game.getWorld());
        assertEquals(10, Game.getScore());
        assertEquals(10, Game.getKarma());
        assertFalse(Play.controller().isDead);
    }

    @Test
    public void anAxebotPatrolsBetweenAWallAndALedge() {
        Play.level1();
        Thing bot = Play.spawn("axebot", 31, 9);
        // lastDx starts negative, so a first move right counts as a turn and a first move left
        // does not. Either way, at least two counted turns means at least one real reversal.
        int min = bot.getX(), max = bot.getX(), turns = 0, lastDx = -1;
        for (int i = 0; i < 400; i++) {
            Play.ticks(1);
            min = Math.min(min, bot.getX());
            max = Math.max(max, bot.getX());
            int dx = bot.getSprite().getDX();
            if (dx != 0 && Integer.signum(dx) != Integer.signum(lastDx)) {
                turns++;
                lastDx = dx;
            }
        }
        assertTrue(turns >= 2);
        assertTrue(min >= 28 * Game.TILE_W - 16);
        assertTrue(max <= 36 * Game.TILE_W);
    }

    @Test
    public void aHarvestbotShootsBladesAtThePlayerInSight() {
        Play.level1();
        Play.spawn("shield", 2, 9);
        Play.ticks(3);
        Play.spawn("harvestbot", 6, 9);
        // The loop stops as soon as the shield is gone, and gives up after 300 ticks.
        for (int i = 0; i < 300 && Play.controller().shield; i++) {
            Play.ticks(1);
        }
        assertFalse(Play.controller().shield);
    }

    @Test
    public void flybotsFlyBackAndForthAlongTheirAxis() {
        Play.level1();
        Thing flybot = Play.spawn("flybot", 1, 5);
        Thing vertical = Play.spawn("vertical_flybot", 4, 3);
        int y = flybot.getY(), x = vertical.getX();
        boolean[] seen = new boolean[4];
        for (int i = 0; i < 200; i++) {
            Play.ticks(1);
            // Slot 0 means the flybot moved left, slot 1 that its dx was zero or positive; slots 2
            // and 3 do the same for the vertical flybot's dy. Each slot must be seen, while the
            // coordinate across each flybot's axis never changes.
            seen[flybot.getSprite().getDX() < 0 ? 0 : 1] = true;
            seen[vertical.getSprite().getDY() < 0 ? 2 : 3] = true;
            assertEquals(y, flybot.getY());
            assertEquals(x, vertical.getX());
        }
        assertTrue(seen[0] && seen[1] && seen[2] && seen[3]);
    }

    @Test
    public void touristsShoveAreStunnedByAJumpAndDieOfRepeatedJumps() {
        Thing player = Play.level1();
        Thing tourist = Play.spawn("tourist01", 2, 9);
        int x = player.getX();
        tourist.setPos(x + 20, tourist.getY());
        Play.ticks(3);
        assertTrue(player.getX() < x - 20);

        // Before this, a tourist placed 20 to the right pushes the player more than 20 to the left
        // within 3 ticks.
        jumpOn(player, tourist);
        assertEquals(2, tourist.getSprite().getAction());
        assertEquals(-10, Game.getScore());
        // Together with the first jump, seven jumps leave the tourist alive and the eighth removes
        // it. Karma must end at -60.
        for (int i = 0; i < 6; i++) {
            jumpOn(player, tourist);
        }
        assertNotNull(tourist.getWorld());
        jumpOn(player, tourist);
        assertNull(tourist.getWorld());
        assertEquals(1, Game.getWorld().attrs.getInt("TouristAmount"));
        assertEquals(-10 - 50, Game.getKarma());
    }

    @Test
    public void aTouristJumpedOnAndKilledAgainInItsLastTickDiesOnce() {
        Thing player = Play.level1();
        Thing tourist = Play.spawn("tourist01", 5, 9);
        World world = Game.getWorld();
        for (int delay = 1; delay <= 8; delay++) {
            // Eight jumps arrive at delays 1 to 8, and a ninth jump and a die message share delay
            // 8, the tick of the last jump. The death must still be counted once.
            world.postMessage(Rules.MSG_JUMPED_ON, null, player, tourist, delay);
        }
        world.postMessage(Rules.MSG_JUMPED_ON, null, player, tourist, 8);
        world.postMessage(Rules.MSG_DIE, null, player, tourist, 8);
        Play.ticks(10);
        assertNull(tourist.getWorld());
        assertEquals(1, world.attrs.getInt("TouristAmount"));
    }

    @Test
    public void aBarrelBreaksAfterEightJumps() {
        Thing player = Play.level1();
        Thing barrel = Play.spawn("barrel", 5, 9);
        // Seven jumps leave the barrel in the world and the eighth breaks it, leaving karma at
        // -40.
        for (int i = 0; i < 7; i++) {
            jumpOn(player, barrel);
        }
        assertNotNull(barrel.getWorld());
        jumpOn(player, barrel);
        assertNull(barrel.getWorld());
        assertEquals(1, Game.getWorld().attrs.getInt("BarrelAmount"));
        assertEquals(-40, Game.getKarma());
    }

    @Test
    public void theBossDiesAfterTwentyHitsAndClearsTheLevel() {
        Play.level1();
        for (int level = 2; level <= 5; level++) {
            Play.skipLevel();
        }
        World world = Game.getWorld();
        Thing boss = Play.spawn("bossbot", 25, 6);
        for (int hit = 1; hit <= 20; hit++) {
            world.postMessage(Rules.MSG_JUMPED_ON, null, Game.getPlayer(), boss, 1);
            Play.ticks(2);
            // Dividing the action by four and multiplying back groups actions 0-3 as 0 and 4-7 as
            // 4. The boss must stay in group 0 for the first nineteen hits and reach group 4 on
            // the twentieth.
            assertEquals(hit < 20 ? 0 : 4, boss.getSprite().getAction() / 4 * 4);
        }
        Play.ticks(45);
        // The world being gone and the exact level06n string object being shown mark the level as
        // cleared.
        assertNull(Game.getWorld());
        assertSame(Game.stringStore.get("level06n"), Game.getScreenText());
    }
}
