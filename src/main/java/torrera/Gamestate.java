package torrera;

import java.awt.Graphics;
import java.awt.event.KeyEvent;

/**
 * A state of the game, such as a level or a screen. States are chained by their next state:
 * getStateTransition returns the state itself until die() ends it, then its next state, which is
 * null after the last one.
 */
public abstract class Gamestate {
    private String name;
    private Gamestate nextState = null;
    private boolean dead = false;

    public void setName(String name) { this.name = name; }
    public String getName() { return name; }

    public void setNextState(Gamestate nextState) { this.nextState = nextState; }
    public Gamestate getNextState() { return nextState; }

    public void enter() {
    }

    public void exit() {
    }

    public void update() {
    }

    public abstract void draw(Graphics g);

    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    public void die() {
        dead = true;
    }

    public Gamestate getStateTransition() {
        return dead ? nextState : this;
    }
}
