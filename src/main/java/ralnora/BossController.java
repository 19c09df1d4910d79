/*
 * Runs the boss robot as a small state machine, driven once per tick by update. It walks back and
 * forth, now and then fires a wall or a ring of sawblades, hops after being jumped on, and loses a
 * hit point for each MSG_DIE or MSG_JUMPED_ON message. The counter field is shared by the states:
 * it is the cooldown after a shot in MOVE and the hop timer in JUMPY. When hit points run out, die
 * freezes the boss, sets isDead so later updates do nothing, and posts a delayed command that
 * clears the level.
 */
package ralnora;

import torrera.Command;
import torrera.Message;
import torrera.NumUtil;
import torrera.Point2;
import torrera.Sprite;

public class BossController implements Controller, CollisionHandler {

    // move back and forth, fire
    // jump occasionally
    int dir = -1, counter = 0;
    /**
     * Each MSG_DIE or MSG_JUMPED_ON message removes one point.
     */
    int hitPoints = 20;
    /**
     * Set by hurt during the message loop and cleared by the next update after it picks a hurting
     * frame, so one hit shows for one tick.
     */
    boolean hurting = false;
    /**
     * Once set, update returns at once, so the dead boss stays still while the delayed level-clear
     * command waits.
     */
    boolean isDead = false;

    enum State {
        MOVE, FIRE_WALL, FIRE_FLOWER, JUMPY
    };
    State state = State.MOVE;

    static final int SPEED = 3;
    static final int BULLET_SPEED = 6;
    static final int WALL_BULLET_LIFE = 65;
    static final int FLOWER_BULLET_LIFE = 50;
    /**
     * Ticks of cooldown after either shot before MOVE may choose another attack.
     */
    static final int FIRE_RATE = 80;

    public void onSpriteCollision(Sprite s1, Sprite s2) {
    }

    /**
     * Reverses only when p has a nonzero x, so contacts with x equal to zero leave the direction
     * as it is.
     */
    public void onBackgroundCollision(Sprite sprite, Point2 p) {
        if (Math.abs(p.getX()) > 0) {
            dir = -dir;
        }
    }

    private void shootWall(Thing me) {
        Game.playSound("robot_shoot");
        // r = 0 fires rows 0 and 1, and r = 1 fires rows 1 and 2. Two of the three 64-unit
        // rows get a blade and one stays open.
        int r = NumUtil.rangedRandom(2); // pick either empty space, sigh
        int firstRow = (r == 0) ? 0 : 1;
        int endRow = (r == 0) ? 2 : 3;
        for (int row = firstRow; row < endRow; row++) {
            // Bullets start 16 units in from the boss's x, plus 128 when dir is 1.
            int x = me.getX() + 16 + ((dir == 1) ? 128 : 0);
            int y = me.getY() + 16 + row * 64;
            Rules.shoot(me, "sawblade", new Point2(x, y),
                    new Point2(dir * BULLET_SPEED, 0), WALL_BULLET_LIFE);
        }
    }

    private void shootFlower(Thing me) {
        Game.playSound("robot_shoot");
        int radius = 128; // distance of bullet from boss character
        // pick either straight or diagonal shooting, sigh
        int a0 = (NumUtil.rangedRandom(2) == 0) ? 0 : 22;
        // Eight bullets 45 degrees apart; with a0 = 22 the angles are 22, 67, 112 and so on up to
        // 337.
        for (int i = a0; i < 360 + a0; i += 45) {
            double a = NumUtil.degToRad(i);
            // Each bullet starts 128 units out from the centre and moves outward along the same
            // angle at BULLET_SPEED.
            Rules.shoot(me, "sawblade", me.getCenterPos().plus(NumUtil.circlePoint(a, radius)),
                    NumUtil.circlePoint(a, BULLET_SPEED), FLOWER_BULLET_LIFE);
        }
    }

    public boolean playerInSight(Thing me) {
        int dist = Rules.distance(me, Game.getPlayer());
        // Only within this range can MOVE choose the wall attack.
        return (dist < 640);
    }

    public void update(Thing me) {
        if (isDead) {
            return;
        }
        Sprite sprite = me.getSprite();
        boolean onGround = Game.getWorld().isOnGround(sprite);
        // dir -1 gives action 0 and dir 1 gives action 1; hurting shifts these to 2 or 3, and die
        // uses 4 or 5.
        int action = (dir == -1) ? 0 : 1;
        if (hurting) {
            action += 2; // hurting frames are three and four
            hurting = false;
        }
        // Setting the frame only when the action changes keeps the animation running instead of
        // restarting it every tick.
        if (sprite.getAction() != action) {
            sprite.setFrame(action, 0);
        }
        if (Game.getTick() % 10 == 0) {
            sprite.nextFrame();
        }
        // Horizontal speed is cleared every tick and only MOVE sets it again, so in the other
        // states the boss keeps just its vertical speed.
        sprite.setVelocity(0, sprite.getDY());

        // After counter = FIRE_RATE, this decrement makes MOVE wait 80 ticks before it can choose
        // again.
        if (counter > 0) {
            counter--;
        }

        switch (state) {
            case MOVE:
                sprite.setVelocity(dir * SPEED, sprite.getDY());
                if (counter == 0) {
                    // The wall needs rangedRandom(5) to return 0 and the player in sight; failing
                    // that, the flower needs rangedRandom(24) to return 0.
                    if (NumUtil.rangedRandom(5) == 0 && playerInSight(me)) {
                        setState(me, State.FIRE_WALL);
                    } else if (NumUtil.rangedRandom(24) == 0) {
                        setState(me, State.FIRE_FLOWER);
                    }
                }
                break;
            // Firing states last one tick: shoot, go back to MOVE and start the cooldown.
            case FIRE_WALL:
                shootWall(me);
                setState(me, State.MOVE);
                counter = FIRE_RATE;
                break;
            case FIRE_FLOWER:
                shootFlower(me);
                setState(me, State.MOVE);
                counter = FIRE_RATE;
                break;
            case JUMPY:
                // Bumps upward on each grounded tick until counter, set to 40 by setState, runs
                // out, then ends with a flower shot.
                if (onGround) {
                    me.bump(0, -3);
                }
                if (counter <= 0) {
                    setState(me, State.FIRE_FLOWER);
                }
                break;
        }

        // Each message hurts once, so two hits in one tick cost two points.
        for (Message msg : me.messages()) {
            switch (msg.type) {
                case Rules.MSG_DIE:
                case Rules.MSG_JUMPED_ON:
                    hurt(me);
                    if (NumUtil.rangedRandom(3) == 0) {
                        turnTowardsPlayer(me);
                    }
                    if (hitPoints <= 0) {
                        die(me);
                        // Returns at once, so no later message in this tick hurts or turns the
                        // dead boss.
                        return;
                    } else {
                        // Only MSG_JUMPED_ON messages can start a hop, and never while a hop is
                        // already running.
                        if (msg.type == Rules.MSG_JUMPED_ON
                                && NumUtil.rangedRandom(2) == 0
                                && state != State.JUMPY) {
                            setState(me, State.JUMPY);
                        }
                    }
                    break;
            }
        }
    }

    public void turnTowardsPlayer(Thing me) {
        int diffX = Game.getWorld().getPlayer().getX() - me.getX();
        // Turns only when the player is more than 128 units away horizontally and on the other
        // side, so a player close by doesn't make it flip.
        if (Math.abs(diffX) > 128 && NumUtil.sign(diffX) != dir) {
            dir = -dir;
        }
    }

    public void hurt(Thing me) {
        hitPoints--;
        hurting = true;
        Game.spawnParticle("star", 0, me.getCenterX(), me.getCenterY(),
                NumUtil.rangedRandom(-8, 8), NumUtil.rangedRandom(-8, -8),
                NumUtil.rangedRandom(6, 12), true);
    }

    public void die(Thing me) {
        isDead = true;
        Game.playSound("robot_breaks");
        int x = me.getX() + 32;
        int y = me.getY() + 32;
        for (int i = 0; i < 40; i++) {
            Game.spawnParticle("smoke", 0, x + NumUtil.rangedRandom(-64, 64), y,
                    NumUtil.rangedRandom(-1, 2), NumUtil.rangedRandom(-8, -2),
                    NumUtil.rangedRandom(18, 32), false);
        }

        // level is cleared when the boss is killed
        me.getSprite().setFrame(4 + ((dir == 1) ? 1 : 0), 0);
        // Velocity is zeroed once here; update no longer runs, so nothing sets it again.
        me.getSprite().setVelocity(0, 0);
        // The level change runs later, with delay 40, not at once.
        Game.getWorld().postEvent(new Command() {

            public void apply() {
                Game.playSound("level_cleared");
                Game.nextLevel();
            }
        }, 40);
    }

    /**
     * Only JUMPY needs setup: it sets the 40-tick hop timer and stops the boss before the hops
     * start.
     */
    public void setState(Thing me, State state) {
        this.state = state;
        switch (state) {
            case JUMPY:
                counter = 40;
                me.getSprite().setVelocity(0, 0);
                break;
        }
    }
}
