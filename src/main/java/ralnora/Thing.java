/*
 * Binds a Sprite to game logic. The sprite's data points back at its Thing, and the world gets the
 * Thing as the sprite's collision handler. update runs once per tick: it drops stale messages,
 * runs the controller, which reads the queued messages, and then applies queued impulses. Several
 * controllers are combined into a MultiController. addToWorld must come before removeFromWorld,
 * which uses the stored world and then clears it.
 */
package ralnora;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import torrera.Attributes;
import torrera.Message;
import torrera.MessageReceiver;
import torrera.Point2;
import torrera.SceneNode;
import torrera.Sprite;

/**
 * Live World object.
 *
 * Thing objects are connected to a World when live.
 *
 * They're also equipped with Sprite, which is pretty much required for any type
 * of rendering and physics. Without a Sprite, the Thing can exist without having
 * a visible representation.
 *
 * In addition, a Thing might have a CollisionHandler.
 *
 * ...and a Controller... and so on.
 */
public class Thing extends Attributes implements MessageReceiver, CollisionHandler, Location {
	private Sprite sprite;
	private CollisionHandler handler;

	private long guid = Game.getGuid();

	private Controller control = null;

	/**
	 * When true, a background collision adds the collision normal to the sprite's velocity.
	 */
	private boolean isStoppedByWalls = true;

	/**
	 * Impulses from bump add up here and are applied once, at the end of update.
	 */
	private int impulseX = 0, impulseY = 0;


	private Object type;

	private World world = null;

	public Thing(Sprite sprite) { setSprite(sprite); }
	public Thing(Sprite sprite, Controller control, CollisionHandler handler) {
		setSprite(sprite);
		addController(control);
		this.handler = handler;
	}

	// ---

	public void onBackgroundCollision(Sprite me, Point2 normal)	{
		// The handler sees the collision before the wall response changes the velocity.
		if (handler != null)
			handler.onBackgroundCollision(me, normal);

		if (isStoppedByWalls)
			sprite.addVelocity(normal.getX(), normal.getY());
	}

	public void setIsStoppedByWalls(boolean isStoppedByWalls) {
		this.isStoppedByWalls = isStoppedByWalls;
	}

	public void onSpriteCollision(Sprite me, Sprite other) {
		if (handler != null)
			handler.onSpriteCollision(me, other);
	}

	// ---

	public void addController(Controller controller) {
		// The first controller is kept as is. A second one wraps both in a MultiController, and
		// later ones are added to it.
		if (control == null)
			control = controller;
		else if (control instanceof MultiController)
			((MultiController)control).add(controller);
		else
			control = new MultiController(control, controller);
	}

	public void removeController(Controller controller) {
		// Removes only the exact controller or one inside a MultiController; otherwise nothing
		// changes.
		if (control == controller)
			control = null;
		else if (control instanceof MultiController)
			((MultiController)control).remove(controller);
	}

	// ---

	public void setSprite(Sprite spr) {
		// The old sprite's back link is cleared so Thing.get no longer maps it to this Thing.
		if (sprite != null)
			sprite.setData(null);
		sprite = spr;
		sprite.setData(this);
	}

	public Sprite getSprite()			{ return sprite; }

	public String toString()			{ return "Thing " + guid + " (" + sprite + ")"; }

	public void setCollisionHandler(CollisionHandler ch) { handler = ch; }
	public CollisionHandler getCollisionHandler()		 { return handler; }

	public long getGuid()				{ return guid; }

	// --- World management

	public void addToWorld(World world, int x, int y) {
		this.world = world;
		if (sprite != null) {
			// Gravity sprites are placed so that their top offsets land at x, y; other sprites
			// take x, y directly as their position.
			if (sprite.getFlag(Game.SPRITE_GRAVITY))
				sprite.setPos(x - sprite.getTopX(), y - sprite.getTopY());
			else
				sprite.setPos(x, y);
			world.addSprite(sprite);
			world.addCollisionHandler(sprite, this);
		}
		world.addThing(this);
	}

	public void addToWorld(World world) {
		addToWorld(world, getX(), getY());
	}


	public void removeFromWorld() {
		world.removeThing(this);
		if (sprite != null) {
			world.removeCollisionHandler(sprite, this);
			world.removeSprite(sprite);
		}
		world = null;
	}

	public World getWorld() { return world; }

	// --- Sprite manipulation

	public int getX() { return sprite.getX(); }
	public int getY() { return sprite.getY(); }
	public int getCenterX() {
		return sprite.getX() + sprite.getBounds().getWidth() / 2;
	}
	public int getCenterY() {
		return sprite.getY() + sprite.getBounds().getHeight() / 2;
	}

	public Point2 getCenterPos() {
		return new Point2(getCenterX(), getCenterY());
	}

	public void setPos(int x, int y) { sprite.setPos(x, y); }
	public void setPos(Point2 p) { setPos(p.getX(), p.getY()); }

	public void setCenterPos(int x, int y) {
		sprite.setPos(
			x - sprite.getBounds().getWidth() / 2,
			y - sprite.getBounds().getHeight() / 2);
	}

	public void setCenterPos(Point2 p) { setCenterPos(p.getX(), p.getY()); }


	// ---

	public void bump(int dx, int dy) {
		impulseX += dx;
		impulseY += dy;
	}


	// --- Messaging

	private List<Message> messageQueue = new LinkedList<Message>();

	public void receive(Message m) {	
		messageQueue.add(m);
	}

	public void clearOldMessages() {
		// Messages delivered this tick or the previous one are kept, so two consecutive updates
		// see each message. E.g. at tick 10, deliveryTime 9 stays and 8 is dropped.
		long tick = world.getTick();
		Iterator<Message> mi = messageQueue.iterator();
		while (mi.hasNext())
			if (mi.next().deliveryTime < tick - 1)
				mi.remove();
	}

	public Iterable<Message> messages() {
		return messageQueue;
	}

	// --- Type

	public void setType(Object type) { this.type = type; }
	public Object getType() { return type; }

	// ---

	public void update() {
		clearOldMessages();

		if (control != null)
			control.update(this);

		// This runs after the controller, so bumps made during this tick reach the sprite now. The
		// accumulators reset afterwards.
		sprite.addVelocity(impulseX, impulseY);
		impulseX = 0;
		impulseY = 0;
	}


	public static Thing get(SceneNode node) {
		Object data = node.getData();
		// Null for nodes whose data is not a Thing.
		return data instanceof Thing ? (Thing) data : null;
	}
}
