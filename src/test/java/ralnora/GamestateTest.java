/*
 * Checks that Game runs a linked chain of Gamestate objects. A state handed to Game.setGamestate
 * is entered and updated, and after its die() call the next Game.update exits it and enters the
 * state set with setNextState. Once the last state in the chain dies, Game stops running. The
 * Counting subclass only counts its enter, exit and update calls so the test can read the order
 * back.
 */
package ralnora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics;

import org.junit.Test;

import torrera.Gamestate;

public class GamestateTest {
    static class Counting extends Gamestate {
        int entered, exited, updated;

        public void enter() { entered++; }
        public void exit() { exited++; }
        public void update() { updated++; }
        public void draw(Graphics g) {}
    }

    @Test
    public void gameFollowsTheChainOfStatesAndQuitsAfterTheLast() {
        Game.initGame();
        Counting first = new Counting(), second = new Counting();
        first.setNextState(second);

        Game.setGamestate(first);
        // One Game.update is expected to enter the state once and update it twice. A change in how
        // Game enters a fresh state will show up in this count.
        Game.update();
        assertEquals(1, first.entered);
        assertEquals(2, first.updated);
        assertEquals(0, second.entered);

        // die() only marks the state. The switch waits for the next Game.update, which exits first
        // and then enters second in that same call.
        first.die();
        Game.update();
        assertEquals(1, first.exited);
        assertEquals(1, second.entered);
        assertTrue(Game.isRunning());

        second.die();
        Game.update();
        assertEquals(1, second.exited);
        assertFalse(Game.isRunning());
    }
}
