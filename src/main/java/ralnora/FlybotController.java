/*
 * One object per Thing serves as both controller and collision handler for a flybot. update sets
 * the facing animation and the velocity on the chosen axis, onBackgroundCollision flips dir for
 * the next update, and die replaces the robot with smoke and a wreck.
 */
package ralnora;

import torrera.Message;
import torrera.NumUtil;
import torrera.Point2;
import torrera.SceneNode;
import torrera.Sprite;

/**
 * Flies back and forth along one axis at speed 6 and turns on background contact along that axis.
 * Any MSG_DIE or MSG_JUMPED_ON message destroys it.
 */
public class FlybotController implements Controller, CollisionHandler {

    int dir = -1;
    boolean verticalMove = false;
    static final int SPEED = 6;

    public FlybotController(boolean verticalMove) {
        this.verticalMove = verticalMove;
    }

    public FlybotController() {
        this(false);
    }

    public void onSpriteCollision(Sprite s1, Sprite s2) {
    }

    public void onBackgroundCollision(Sprite sprite, Point2 p) {
        // Only contact along the movement axis turns it, so a horizontal flybot ignores hits with
        // zero x.
        if (Math.abs(verticalMove ? p.getY() : p.getX()) > 0) {
            dir = -dir;
        }
    }

    public void update(Thing me) {
        Sprite sprite = me.getSprite();
        int action = (dir == -1) ? 0 : 1;
        if (sprite.getAction() != action) {
            sprite.setFrame(action, 0);
        }
        // Advances a frame on every update, with no tick divider.
        sprite.nextFrame();
        if (verticalMove) {
            // The other velocity component is kept, so only the movement axis is driven.
            sprite.setVelocity(sprite.getDX(), dir * SPEED);
        } else {
            sprite.setVelocity(dir * SPEED, sprite.getDY());
        }

        for (Message msg : me.messages()) {
            switch (msg.type) {
                case Rules.MSG_DIE:
                case Rules.MSG_JUMPED_ON:
                    die(me);
                    // Only kills sent by the player add score; bullets post MSG_DIE with their
                    // shooter as sender.
                    if (msg.sender == Game.getPlayer()) {
                        Rules.scoreBotKill();
                    }
                    // Returns so no further message is handled for a robot already removed.
                    return;
            }
        }

    }

    public void die(Thing me) {
        Game.playSound("robot_breaks");
        SceneNode sprite = me.getSprite();
        int x = sprite.getX() + 32;
        int y = sprite.getY() + 32;
        int puffs = NumUtil.rangedRandom(5, 15);
        for (int i = 0; i < puffs; i++) {
            Game.spawnParticle("smoke", 0, x, y,
                    NumUtil.rangedRandom(-1, 2), NumUtil.rangedRandom(-8, -2),
                    NumUtil.rangedRandom(18, 32), false);
        }

        // spawn the corpse
        Factory.spawn(me.getString("corpseFrameset"), me);

        // Removed only after the wreck is spawned, since spawn takes this Thing as the location.
        me.removeFromWorld();
    }

}
