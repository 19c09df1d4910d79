package ralnora;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

/** Plays the game as a player does: keys through Game's key listener, time through Game.update. */
class Play {
    static final Component SOURCE = new Canvas();

    static void start() {
        Game.USE_SOUND = false;
        Game.initGame();
    }

    static void press(int code) {
        Game.getKeyListener().keyPressed(new KeyEvent(SOURCE, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
    }

    static void release(int code) {
        Game.getKeyListener().keyReleased(new KeyEvent(SOURCE, KeyEvent.KEY_RELEASED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
    }

    /** Held for one tick. */
    static void tap(int code) {
        press(code);
        ticks(1);
        release(code);
    }

    static void ticks(int n) {
        for (int i = 0; i < n; i++) {
            Game.update();
        }
    }

    /** Leaves the story screen showing now, once keys are taken. */
    static void leaveScreen() {
        ticks(40);
        tap(KeyEvent.VK_ENTER);
    }

    /** A new game, in level 1 with the player standing at its start. */
    static Thing level1() {
        start();
        leaveScreen();
        ticks(20);
        return Game.getPlayer();
    }

    /** Skips with Q to the level after the current one, past its story screen. */
    static void skipLevel() {
        tap(KeyEvent.VK_Q);
        leaveScreen();
    }

    /** Spawns a thing as the map does, at a tile offset from the player's start. */
    static Thing spawn(String code, int tileX, int tileY) {
        return Factory.spawn(code, Game.getWorld(), tileX * Game.TILE_W, tileY * Game.TILE_H);
    }

    static PlayerController controller() {
        return (PlayerController) Game.getPlayer().getCollisionHandler();
    }

    /** The screen as the game draws it now. */
    static BufferedImage screen() {
        BufferedImage image = new BufferedImage(Game.SCREEN_W, Game.SCREEN_H, BufferedImage.TYPE_INT_RGB);
        Game.draw(image.getGraphics());
        return image;
    }

    /** True if the colour is drawn anywhere in the area. */
    static boolean shows(int rgb, int x0, int y0, int x1, int y1) {
        BufferedImage image = screen();
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                if ((image.getRGB(x, y) & 0xFFFFFF) == rgb) {
                    return true;
                }
            }
        }
        return false;
    }

    static boolean shows(int rgb) {
        return shows(rgb, 0, 0, Game.SCREEN_W, Game.SCREEN_H);
    }
}
