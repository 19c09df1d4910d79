/*
 * Builds game objects from string codes. Each maker pairs a sprite with a controller, and the
 * sprite's flags say whether it moves, collides, can be collided with and falls. It also tags the
 * Thing with its type and any data its controller reads later, such as corpseFrameset or shooter.
 * spawn places a made object in a world, and particles, bullets and wrecks are also made here for
 * other code to place. Timed objects clean themselves up, either through a life counter in their
 * controller or through an event posted to the world.
 */
package ralnora;

import torrera.Command;
import torrera.Message;
import torrera.MessageReceiver;
import torrera.NumUtil;
import torrera.Point2;
import torrera.Sprite;

public class Factory {

    /**
     * Unknown codes print an error and return null. Wreck codes are passed straight through as the
     * frameset name, and all four collectibles animate every 5 ticks.
     */
    public static Thing make(String code) {
        if (code.equals("kangaroo")) {
            return makeKangaroo();
        } else if (code.equals("axebot")) {
            return makeAxebot();
        } else if (code.equals("axebot_wreck")) {
            return makeCorpse(code);
        } else if (code.equals("flybot")) {
            return makeFlybot();
        } else if (code.equals("vertical_flybot")) {
            return makeVerticalFlybot();
        } else if (code.equals("flybot_wreck")) {
            return makeCorpse(code);
        } else if (code.equals("tourist01")) {
            return makeTourist01();
        } else if (code.equals("tourist02")) {
            return makeTourist02();
        } else if (code.equals("zenball")) {
            return makeCollectible(Rules.Type.ZENBALL, "zenball", 5);
        } else if (code.equals("shield")) {
            return makeCollectible(Rules.Type.SUPERZENBALL, "shield", 5);
        } else if (code.equals("mushroom")) {
            return makeCollectible(Rules.Type.MUSHROOM, "mushroom", 5);
        } else if (code.equals("garbage")) {
            return makeCollectible(Rules.Type.GARBAGE, "garbage", 5);
        } else if (code.equals("harvestbot")) {
            return makeHarvestbot();
        } else if (code.equals("harvestbot_wreck")) {
            return makeCorpse(code);
        } else if (code.equals("bossbot")) {
            return makeBossbot();
        } else if (code.equals("barrel")) {
            return makeBarrel();
        }
        System.err.println("Factory: Don't know how to make " + code);
        return null;
    }

    public static Thing spawn(String code, World world, int x, int y) {
        Thing thing = make(code);
        int scootchUp;
        // Sprites without gravity start 1 unit below y and falling ones 1 unit above it; for y =
        // 100 that is 101 or 99.
        if (!thing.getSprite().getFlag(Game.SPRITE_GRAVITY)) {
            scootchUp = 1;
        } else {
            scootchUp = -1;
        }
        thing.addToWorld(world, x, y + scootchUp);
        return thing;
    }

    public static Thing spawn(String code, Location location) {
        // Uses the location's own world rather than Game.getWorld().
        return spawn(code, location.getWorld(), location.getX(), location.getY());
    }

    public static Thing makeKangaroo() {
        Sprite sprite = new Sprite(Game.getFrameset("kangaroo"));
        sprite.setFlag(Game.SPRITE_MOBILE);
        sprite.setFlag(Game.SPRITE_COLLIDER);
        sprite.setFlag(Game.SPRITE_COLLIDEE);
        sprite.setFlag(Game.SPRITE_GRAVITY);
        // One PlayerController serves as both update controller and collision handler, as the
        // single controller object does for each robot and tourist here.
        PlayerController ctl = new PlayerController();
        Thing thing = new Thing(sprite, ctl, ctl);
        thing.set("type", "player");
        thing.set("zen", 0);
        return thing;
    }

    public static Thing makeAxebot() {
        Sprite sprite = new Sprite(Game.getFrameset("axebot"));
        sprite.setFlag(Game.SPRITE_MOBILE);
        sprite.setFlag(Game.SPRITE_COLLIDER);
        sprite.setFlag(Game.SPRITE_COLLIDEE);
        sprite.setFlag(Game.SPRITE_GRAVITY);
        RoboController ctl = new RoboController();
        Thing thing = new Thing(sprite, ctl, ctl);
        thing.set("type", "robot");
        // FlybotController.die reads this to spawn the wreck through make; the walking robots set
        // it too.
        thing.set("corpseFrameset", "axebot_wreck");
        return thing;
    }

    public static Thing makeHarvestbot() {
        Sprite sprite = new Sprite(Game.getFrameset("harvestbot"));
        sprite.setFlag(Game.SPRITE_MOBILE);
        sprite.setFlag(Game.SPRITE_COLLIDER);
        sprite.setFlag(Game.SPRITE_COLLIDEE);
        sprite.setFlag(Game.SPRITE_GRAVITY);
        // Apart from frameset and wreck, the true argument is the only difference from makeAxebot.
        RoboController ctl = new RoboController(true);
        Thing thing = new Thing(sprite, ctl, ctl);
        thing.set("type", "robot");
        thing.set("corpseFrameset", "harvestbot_wreck");
        return thing;
    }

    /**
     * Flybots leave out SPRITE_GRAVITY, unlike the walkers and the player.
     */
    public static Thing makeFlybot() {
        Sprite sprite = new Sprite(Game.getFrameset("flybot"));
        sprite.setFlag(Game.SPRITE_MOBILE);
        sprite.setFlag(Game.SPRITE_COLLIDER);
        sprite.setFlag(Game.SPRITE_COLLIDEE);
        FlybotController ctl = new FlybotController();
        Thing thing = new Thing(sprite, ctl, ctl);
        thing.set("type", "robot");
        thing.set("corpseFrameset", "flybot_wreck");
        return thing;
    }

    public static Thing makeVerticalFlybot() {
        Sprite sprite = new Sprite(Game.getFrameset("flybot"));
        sprite.setFlag(Game.SPRITE_MOBILE);
        sprite.setFlag(Game.SPRITE_COLLIDER);
        sprite.setFlag(Game.SPRITE_COLLIDEE);
        // true makes the flybot fly up and down instead of left and right.
        FlybotController ctl = new FlybotController(true);
        Thing thing = new Thing(sprite, ctl, ctl);
        thing.set("type", "robot");
        thing.set("corpseFrameset", "flybot_wreck");
        return thing;
    }

    public static Thing makeBossbot() {
        Sprite sprite = new Sprite(Game.getFrameset("bossbot"));
        sprite.setFlag(Game.SPRITE_MOBILE);
        sprite.setFlag(Game.SPRITE_COLLIDER);
        sprite.setFlag(Game.SPRITE_COLLIDEE);
        sprite.setFlag(Game.SPRITE_GRAVITY);
        BossController ctl = new BossController();
        Thing thing = new Thing(sprite, ctl, ctl);
        // No corpseFrameset here: BossController.die shows its own dead frame instead of spawning
        // a wreck.
        thing.set("type", "robot");
        return thing;
    }

    public static Thing makeTourist01() {
        Sprite sprite = new Sprite(Game.getFrameset("tourist01"));
        sprite.setFlag(Game.SPRITE_MOBILE);
        sprite.setFlag(Game.SPRITE_COLLIDER);
        sprite.setFlag(Game.SPRITE_COLLIDEE);
        sprite.setFlag(Game.SPRITE_GRAVITY);
        TouristController ctl = new TouristController();
        Thing thing = new Thing(sprite, ctl, ctl);
        thing.set("type", "human");
        return thing;
    }

    public static Thing makeTourist02() {
        Sprite sprite = new Sprite(Game.getFrameset("tourist02"));
        sprite.setFlag(Game.SPRITE_MOBILE);
        sprite.setFlag(Game.SPRITE_COLLIDER);
        sprite.setFlag(Game.SPRITE_COLLIDEE);
        sprite.setFlag(Game.SPRITE_GRAVITY);
        TouristController ctl = new TouristController();
        Thing thing = new Thing(sprite, ctl, ctl);
        thing.set("type", "human");
        return thing;
    }

    /**
     * A barrel sets only SPRITE_COLLIDEE and none of the other flags.
     */
    public static Thing makeBarrel() {
        Sprite sprite = new Sprite(Game.getFrameset("barrel"));
        sprite.setFlag(Game.SPRITE_COLLIDEE);
        BarrelController ctl = new BarrelController();
        Thing thing = new Thing(sprite, ctl, ctl);
        thing.set("type", "barrel");
        return thing;
    }

    /**
     * type is stored with setType. A MSG_PLAYER_HIT message gets a MSG_COLLECTED_ITEM reply
     * carrying it, and then the item is removed.
     */
    public static Thing makeCollectible(Object type, String frameset, final int animSpeed) {
        Sprite sprite = new Sprite(Game.getFrameset(frameset));
        sprite.setFlag(Game.SPRITE_COLLIDEE);
        // An anonymous controller with no collision handler, so the item reacts only to messages.
        Controller ctl = new Controller() {

            public void update(Thing t) {
                // animSpeed is ticks per frame: with 5 the frame advances on ticks 0, 5, 10 and so
                // on.
                if (Game.getTick() % animSpeed == 0) {
                    t.getSprite().nextFrame();
                }
                for (Message msg : t.messages()) {
                    handleMessage(t, msg);
                }
            }

            public void die(Thing t) {
                t.removeFromWorld();
            }

            public void handleMessage(Thing t, Message msg) {
                switch (msg.type) {
                    case Rules.MSG_PLAYER_HIT:
                        // The reply goes to whoever sent the hit and carries the item's type; the
                        // item is removed right after, so it can be collected only once.
                        Game.getWorld().postMessage(Rules.MSG_COLLECTED_ITEM, t.getType(), t,
                                (MessageReceiver) msg.sender, 0);
                        die(t);
                        break;
                }
            }
        };
        Thing thing = new Thing(sprite, ctl, null);
        thing.setType(type);
        return thing;
    }

    public static Thing makeParticle(int dx, int dy, String frameset,
            int frame, final int lifetime, boolean gravity) {
        Sprite sprite = new Sprite(Game.getFrameset(frameset));
        sprite.setFrame(frame, 0);
        sprite.setVelocity(dx, dy);
        sprite.setFlag(Game.SPRITE_MOBILE);
        if (gravity) {
            sprite.setFlag(Game.SPRITE_GRAVITY);
        }

        Controller ctl = new Controller() {

            // Per-particle countdown copied from lifetime when the controller is made.
            int life = lifetime;

            public void update(Thing t) {
                if (Game.getTick() % 5 == 0) {
                    t.getSprite().nextFrame();
                }
                // The post-decrement means a lifetime of 3 is checked as 3, 2, 1, 0, so the
                // particle is removed on its fourth update.
                if (life-- <= 0) {
                    t.removeFromWorld();
                }
            }
        };
        // Particles set no collision flags, only mobility and optional gravity.
        return new Thing(sprite, ctl, null);
    }

    public static Thing makeBullet(String action, Point2 vel, 
            int life, Thing shooter) {
        Sprite sprite = new Sprite(Game.getFrameset(action));
        sprite.setVelocity(vel);
        sprite.setFlag(Game.SPRITE_MOBILE);
        sprite.setFlag(Game.SPRITE_COLLIDER);
        // Starts at a random frame of action 0, so bullets fired together don't animate in step.
        sprite.setFrame(0, NumUtil.rangedRandom(sprite.getNumFrames(0)));
        BulletController ctl = new BulletController();
        Thing thing = new Thing(sprite, ctl, ctl);
        // BulletController reads shooter to skip hits on it and to find enemies, and counts life
        // down each tick.
        thing.set("shooter", shooter);
        thing.set("life", life);
        return thing;
    }

    public static Thing makeCorpse(String frameset) {
        Sprite sprite = new Sprite(Game.getFrameset(frameset));
        sprite.setFrame(0, 0);
        sprite.setFlag(Game.SPRITE_MOBILE);
        // A wreck is a collider but not a collidee, unlike the robots that leave it.
        sprite.setFlag(Game.SPRITE_COLLIDER);
        sprite.setFlag(Game.SPRITE_GRAVITY);
        // Built with no controller or collision handler, so nothing updates it.
        final Thing result = new Thing(sprite);
        // The removal event is posted to Game.getWorld() when the wreck is made, whatever world it
        // is later added to.
        Game.getWorld().postEvent(new Command() {

            public void apply() {
                result.removeFromWorld();
            }
        }, 60);
        return result;
    }
}
