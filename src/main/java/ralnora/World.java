package ralnora;

import java.awt.Graphics;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;

import torrera.Attributes;
import torrera.Brain;
import torrera.BrainManager;
import torrera.Command;
import torrera.LineSurface;
import torrera.Message;
import torrera.MessageReceiver;
import torrera.Point2;
import torrera.QuadTree;
import torrera.Rectangle;
import torrera.RectangleBounded;
import torrera.SceneNode;
import torrera.SpatialIndex;
import torrera.Sprite;

/**
 * Defines an entire world, which may correspond to a single level.
 *
 * Describes all objects which populate the world and how they relate to
 * each other and the physical world itself.
 */
public class World {
    /** List of Brains tied to things currently on screen. */
    private BrainManager brains = new BrainManager();
    /** List of Things. */
    private Collection<Thing> things = new LinkedList<Thing>();

    // Various drawing stuff

    /** Number of drawing layers in world. */
    public static final int NUM_LAYERS = 3;

    /** Background drawing layer. */
    public static final int TERRAIN_LAYER = 1;
    /** Drawing layer for in-game sprites. */
    public static final int SPRITE_LAYER = 2;

    /** Cell width. */
    private static final int CELL_W = 256;
    /** Cell height. */
    private static final int CELL_H = 256;

    /** The drawing layers. */
    private SpatialIndex[] layers = new SpatialIndex[] { new QuadTree(),
        new QuadTree(), new QuadTree() };

    /** Structure to hold all objects which can collide. */
    private SpatialIndex bodies
        = new QuadTree(new Rectangle(-10, -10, 8192, 8192));

    /** Contains mobile sprites. */
    private Collection<Sprite> mobiles = new LinkedList<Sprite>();

    /** Contains sprites which are subject to collision physics. */
    private Collection<Sprite> colliders = new LinkedList<Sprite>();

    /** Attributes that can be defined by scripts. */
    public Attributes attrs = new Attributes();
    {
        attrs.set("ZenballAmount", 0);
        attrs.set("SproutAmount", 0);
        attrs.set("TouristAmount", 0);
        attrs.set("BarrelAmount", 0);
        attrs.set("BotAmount", 0);
        attrs.set("GarbageAmount", 0);

        attrs.set("ZenballTotal", 0);
        attrs.set("SproutTotal", 0);
        attrs.set("TouristTotal", 0);
        attrs.set("BarrelTotal", 0);
        attrs.set("BotTotal", 0);
        attrs.set("GarbageTotal", 0);
    }

    /** Camera position. */
    private int cameraX = 0, cameraY = 0;

    /** Represents a zone on the map. */
    private class Zone {
        /** The bounding rectangle of the zone. */
        public Rectangle rect;
        /** An arbitrary code. */
        public int code;

        /** Create new zone. */
        public Zone(Rectangle rect, int code) {
            this.rect = rect;
            this.code = code;
        }
    }; // Zone

    /** List of zones on the map. */
    private Collection<Zone> zones = new LinkedList<Zone>();

    /**
     * Draws all layers on the specified graphics context offset by the
     * camera position.
     */
    public void draw(Graphics g) {
        // The viewport is a fixed 800x600 window at the camera position. Layers are drawn in array
        // order, so later layers paint over earlier ones. Every entry in a layer must be a Sprite
        // because of the cast below.
        Rectangle viewp = new Rectangle(cameraX, cameraY, Game.SCREEN_W, Game.SCREEN_H);
        for(SpatialIndex layer : layers) {
            for(RectangleBounded x: layer.intersecting(viewp)) {
                Sprite image = (Sprite)x;
                image.draw(g, -cameraX, -cameraY);
            }
        }
    }

    /** Returns the SpatialIndex holding all the bodies in the world. */
    public SpatialIndex getBodies() {
        return bodies;
    }

    /**
     * Adds the given brain to the list of brains for the currently active
     * world.
     */
    public void addBrain(Brain b) {
        brains.add(b);
    }

    /**
     * Removes the given brain from the list of brains for the currently
     * active world.
     */
    public void removeBrain(Brain b) {
        brains.remove(b);
    }

    /** Add an object to the world's list of things. */
    public void addThing(Thing t) {
        things.add(t);
    }

    /** Remove a thing from the world's list of things. */
    public void removeThing(Thing t) {
        things.remove(t);
    }

    /** The amount of update calls received. */
    private long worldTick = 0;

    private Map<Long, Collection<Command>> events
        = new Hashtable<Long, Collection<Command>>();

    /**
     * Updates all brains.
     */
    public void update() {
        // The tick advances first. Physics, brains, things and then the scheduled commands all see
        // the new tick value.
        worldTick++;

        doPhysics();

        brains.update();

        // Iterate over a copy, since the list may change during thing update.
        Collection<Thing> thingsCopy = new LinkedList<Thing>(things);
        for(Thing t : thingsCopy) {
            // inActivePhysicsZone always returns true, so every thing is updated on every tick.
            if(inActivePhysicsZone(t.getX(), t.getY())) {
                t.update();
            }
        }

        // Only the list stamped with exactly this tick runs, and is then dropped. Commands added to
        // that list while the copy is being applied are not run.
        if(events.containsKey(worldTick)) {
            Collection<Command> commands = events.get(worldTick);
            Collection<Command> cmdcopy
                = new LinkedList<Command>(commands);
            for(Command cmd : cmdcopy) {
                cmd.apply();
            }
            events.remove(worldTick);
        }
    }

    /**
     * Sets the current camera position.
     *
     * If the coordinates would place the whole screen outside the bounds
     * the camera is clamped inside the bounds.
     */
    public void setCameraPos(int x, int y) {
        // x is clamped to 0..width-864 and y to 0..height-600. For example, a 2000x1000 level
        // allows x up to 1136 and y up to 400. The min is applied last, so a level narrower than
        // 864 gives a negative x. Bounds must be set before this is called.
        x = Math.max(0, x); x = Math.min(bounds.getWidth()-Game.SCREEN_W-64, x);
        y = Math.max(0, y); y = Math.min(bounds.getHeight()-Game.SCREEN_H, y);

        cameraX = x; cameraY = y;
    }

    /**
     * Adds a sprite to the world.
     *
     *@param    s   The sprite to add
     */
    public void addSprite(Sprite s) {
        addSprite(s, SPRITE_LAYER);
    }

    /**
     * Adds a sprite to the world on the requested layer.
     *
     * @param    s   The sprite to add
     * @param    layer   World layer number to add sprite to.
     */
    public void addSprite(Sprite s, int layer) {
        // layer must be 0..NUM_LAYERS-1. SPRITE_MOBILE puts the sprite in the movement pass and
        // SPRITE_COLLIDER puts it in the background collision pass.
        layers[layer].add(s);
        s.setIndex(layers[layer]);

        if (s.getFlag(Game.SPRITE_MOBILE)) {
            addMobile(s);
        }
        if (s.getFlag(Game.SPRITE_COLLIDER)) {
            addCollider(s);
        }
    }

    /**
     * There is no duplicate check. A sprite added twice moves twice per tick, and one remove drops
     * only one entry.
     */
    public void addMobile (Sprite s) {
        mobiles.add(s);
    }

    public void addCollider (Sprite s) {
        colliders.add(s);
    }

    public void removeMobile (Sprite s) {
        mobiles.remove(s);
    }

    public void removeCollider(Sprite s) {
        colliders.remove(s);
    }

    /**
     * Adds a collision handler for the given object.
     *
     * The collision handler is called whenever the object overlaps another
     * Sprite.
     */
    public void addCollisionHandler(SceneNode sprite, CollisionHandler ch) {
        // Only one handler is kept per node, so a second call replaces the first.
        collisionHandlers.put(sprite, ch);
    }

    /** Removes a collision handler set by addCollisionHandler. */
    public void removeCollisionHandler(SceneNode sprite, CollisionHandler ch) {
        // The ch argument is not used; whatever handler is registered for the node is removed.
        collisionHandlers.remove(sprite);
    }

    /**
     * Removes a sprite from the world.
     *
     *@param    s  The sprite to remove
     */
    public void removeSprite(Sprite s) {
        // Only SPRITE_LAYER is searched, so a sprite added to another layer stays in that layer's
        // index.
        s.setIndex(null);
        layers[SPRITE_LAYER].remove(s);

        mobiles.remove(s);
        colliders.remove(s);
        collisionHandlers.remove(s);
    }

    /**
     * Calls the right collision handler when a sprite collides with a
     * part of the background.
     */
    private void collidedWithBackground(Sprite s, Point2 v) {
        CollisionHandler ch = collisionHandlers.get(s);
        if(ch != null) {
            ch.onBackgroundCollision(s, v);
        }
    }

    /**
     * Calls the right collision handler when two sprites collide.
     */
    private void collidedWithSprite(Sprite s1, Sprite s2) {
        // Between two Things, only s1's handler is called. s2 is reached from the other side when
        // it is a collider itself.
        if(s1.getData() instanceof Thing && s2.getData() instanceof Thing) {

            CollisionHandler ch1 = collisionHandlers.get(s1);

            if(ch1 != null) {
                ch1.onSpriteCollision(s1, s2);
            }

            // Send generic collision messages
            Thing t1 = (Thing)s1.getData();
            Thing t2 = (Thing)s2.getData();
            // MSG_COLLIDED_WITH_THING is posted with delay 0, stamped with the current tick.
            // Physics runs before the event step of update, so t1 receives it within the same
            // update.
            postMessage(Rules.MSG_COLLIDED_WITH_THING, null, t2, t1, 0);

        } else {
            // A trigger fires on every tick its bounds overlap the player's sprite, not only on
            // entry. The player's sprite must be a collider to be tested at all.
            if(getPlayer() == s1.getData() &&
                (s2 instanceof TriggerSprite)) {

                // Run the trigger
                Command cmd = (Command)s2.getData();
                cmd.apply();
            }
            else if(collisionHandlers.containsKey(s2)) {

                // Reverse collision
                CollisionHandler ch2 = collisionHandlers.get(s2);
                ch2.onSpriteCollision(s2, s1);
            }
        }
    }

    /** Apply downward velocity to a sprite. */
    public void gravitate(Sprite s) {
        // The check comes before the add, so dy can reach MAX_FALL_RATE but not pass it. For
        // example, dy 41 becomes 42 and then stays.
        if(s.getDY() < MAX_FALL_RATE) {
            s.addVelocity(0, 1);
        }
    }

    /**
     * Determines if the given world position is in an active physics zone.
     */
    public boolean inActivePhysicsZone(int x, int y) {
        return true;
    }

    /**
     * Collision Physics.
     *
     * For each collider, the surfaces crossed by its next move are summed
     * into a displacement vector, which is passed to its collision handler.
     * Then all mobile sprites are moved and sprite collisions are handled.
     */
    public void doPhysics() {
        // This snapshot is reused for the sprite collision pass. Colliders added by handlers
        // during this tick are not tested until the next one.
        Collection<Sprite> collidersCopy
            = new LinkedList<Sprite>(colliders);
        for(Sprite s : collidersCopy) {

            if(!inActivePhysicsZone(s.getX(), s.getY())) continue;

            int accx = 0, accy = 0;

            Rectangle origin = s.getBounds();

            int travelY = s.getDY(), travelX = s.getDX();
            Rectangle translated = Rectangle.translate(origin, travelX, travelY);

            // The query box covers the whole sweep from the old bounds to the new ones, so thin
            // surfaces in between are found.
            Rectangle migration = Rectangle.makeUnion(origin, translated);

            for(RectangleBounded x :
                bodies.intersecting(migration)) {
                if(x instanceof LineSurface) {
                    LineSurface seg = (LineSurface)x;
                    // A surface that the move jumps over counts too: the new bounds, swept back
                    // along the normal onto the line, cross it.
                    Point2 collision = seg.getDisplacementVector(translated);
                    if(!seg.intersects(Rectangle.makeUnion(translated, Rectangle.translate(
                        translated, collision.getX(), collision.getY())))) continue;
                    // Displacement already gathered from earlier surfaces is included, so a
                    // surface already pushed away from does not count again.
                    if(!seg.isMovingAgainst(travelX+accx, travelY+accy)) continue;

                    // Only consider lines the object was below originally
                    // but no longer is after the move
                    if(seg.isBelow(origin) && !seg.isBelow(translated)) {
                        accx += collision.getX();
                        accy += collision.getY();


                        // Later surfaces are tested against the corrected position.
                        translated = Rectangle.translate(
                            translated, collision.getX(),
                            collision.getY());
                    }
                } else {
                    // bodies is expected to hold only LineSurface. With assertions off, other
                    // types are skipped silently.
                    assert false : "Unknown body type: " + x;
                }
            }

            // Pushes that cancel to zero report no collision.
            if(accx == 0 && accy == 0) continue; // No collision

            collidedWithBackground(s, new Point2(accx, accy));
        }

        // Move all mobile sprites
        for(Sprite s : mobiles) {
            s.moveAlongTrajectory();
            if(s.getFlag(Game.SPRITE_GRAVITY)) gravitate(s);
        }

        // Calculate sprite collisions
        for(Sprite s : collidersCopy) {
            for(SpatialIndex layer : layers) {
                for(RectangleBounded x:
                    layer.intersecting(s.getBounds())) {
                    if(!(x instanceof Sprite) || x == s) continue;
                    Sprite s2 = (Sprite)x;
                    if(s2.getFlag(Game.SPRITE_COLLIDEE)) {
                        collidedWithSprite(s, s2);
                    }
                }
            }
        }
    }

    /**
     * Returns true if the rect is currently standing on a line,
     * false otherwise.
     */
    public boolean isOnGround(Rectangle r) {
        // For a rect (10,20,32,48) the strip is (12,67,28,2), covering the bottom row and the row
        // below it. The 2-pixel insets keep walls beside the sprite from counting as ground.
        Rectangle feetline = new Rectangle(r.getX()+2, r.getY()+r.getHeight()-1,
            r.getWidth()-4, 2);
        for(RectangleBounded x: bodies.intersecting(feetline)) {
            if(x instanceof LineSurface &&
                ((LineSurface)x).isMovingAgainst(0, 1)) return true;
        }
        return false;
    }

    /**
     * Returns true if the SceneNode is currently standing on a line,
     * false otherwise.
     *
     * SceneNode must have a valid bounds rectangle.
     */
    public boolean isOnGround(SceneNode sn) {
        return isOnGround(sn.getBounds());
    }

    /** Definition of the currently active player. */
    private Thing player = null;

    /**
     * Returns the currently active player.
     */
    public Thing getPlayer() {
        return player;
    }

    /**
     * Sets the currently active player.
     */
    public void setPlayer(Thing player) {
        this.player = player;
    }

    /** Bounds of the current level. */
    private Rectangle bounds;

    /**
     * Set bounds for the world.
     *
     * The bounds define the area of the active level. There should only
     * be one bounds list active at a time
     */
    public void setBounds(Rectangle bounds) {
        this.bounds = bounds;
    }

    /** Get the bounds set by setBounds. */
    public Rectangle getBounds() {
        return bounds;
    }

    /** Maximum falling speed; also the width of the exit zone in pixels. */
    public static final int MAX_FALL_RATE = 42;

    /**
     * Determines if a Rectangle is in the exit zone of the currently
     * active level.
     */
    public boolean isInExitZone(Rectangle rect) {
        // The rect is in the exit zone when its right edge is within 42 of the level's right edge.
        // With bounds x=0 and width 4000, that means right edge >= 3958.
        return rect.getX() + rect.getWidth() >=
            bounds.getX()+bounds.getWidth()-MAX_FALL_RATE;
    }

    /**
     * Determines if a SceneNode is in the exit zone of the currently
     * active level.
     *
     * Requires valid BoundingRectangle.
     */
    public boolean isInExitZone(RectangleBounded quad) {
        return isInExitZone(quad.getBounds());
    }

    /**
     * Retrieve current engine tick.
     *
     * The engine tick can serve as a good relative time measure.
     */
    public long getTick() {
        return worldTick;
    }

    /** Schedule a command to be applied later in the future. */
    public void postEvent(Command cmd, long delay) {
        // A command runs only when update reaches tstamp. A stamp at or before the current tick
        // runs only if it is posted during that tick's update, before the event step; otherwise it
        // never runs.
        long tstamp = worldTick + delay;
        if(!events.containsKey(tstamp)) {
            events.put(tstamp, new LinkedList<Command>());
        }

        events.get(tstamp).add(cmd);
    }

    /**
     * Post a new message with the given delay.
     * If delay < 0, then message is received immediately.
     */
    public Message postMessage(int type, Object data, Object sender,
                            MessageReceiver receiver, long delay) {
        // created holds the delivery tick, not the posting tick.
        long created = worldTick;
        if(delay >= 0) {
            created += delay;
        }
        final Message msg = new Message(type, data, sender, receiver, created);
        if(delay < 0) {
            // With a negative delay the message is delivered before this method returns.
            receiver.receive(msg);
        } else {
            postEvent(new Command() {
                    public void apply() {
                        receiver.receive(msg);
                    }
                }, delay);
        }
        return msg;
    }

    /** Scene node for triggers in scripts. */
    private class TriggerSprite extends Sprite {
        public TriggerSprite(Rectangle r) {
            super();
            // SPRITE_COLLIDEE lets colliders detect the trigger. The trigger itself never moves and
            // never tests others.
            setFlag(Game.SPRITE_COLLIDEE);
            bounds = r;
        }
        public Rectangle getBounds() { return bounds; }
        public void draw(Graphics g, int x, int y) {}
    }; // TriggerSprite

    /**
     * Add a trigger to the world.
     *
     * Triggers are objects with a position and size which a player can
     * activate.  Upon activation, they run a command.
     */
    public void addPlayerTrigger(Command cmd, Rectangle position) {
        Sprite spr = new TriggerSprite(position);
        addSprite(spr);

        // collidedWithSprite casts this data to Command.
        spr.setData(cmd);
    }

    /**
     * Add a zone to the world.
     *
     * Zones are areas of the world which can be defined with an integer
     * identifier.
     */
    public void addZone(Rectangle bounds, int code) {
        zones.add(new Zone(bounds, code));
    }

    /**
     * Query zone identifier at given point.
     *
     * If there are several zones, the last id is returned.  If none, -1
     * is returned.
     */
    public int getZone(int x, int y) {
        int result = -1;

        for(Zone zone : zones) {
            // Later zones win where zones overlap, in insertion order.
            if(zone.rect.contains(x, y)) {
                result = zone.code;
            }
        }

        return result;
    }

    /**
     * Remove zone at given point.
     *
     * If there are several zones, the last one is removed.  An id
     * representing the zone removed is returned.  If none, -1 is returned.
     */
    public int zapZone(int x, int y) {
        Zone result = null;

        for(Zone zone : zones) {
            if(zone.rect.contains(x, y)) {
                result = zone;
            }
        }

        if(result != null) {
            // Zone does not override equals, so this removes that exact instance.
            zones.remove(result);

            return result.code;
        } else {
            return -1;
        }
    }

    /** Structure to hold collision handlers. */
    private Map<SceneNode, CollisionHandler> collisionHandlers
        = new HashMap<SceneNode, CollisionHandler>();

} // World
