/*
 * Drives a tourist that wanders, turns at walls, at ledges and at random, and shoves the player
 * aside when walking into it. Being jumped on stuns it for 100 ticks, during which it does not
 * move. Further jumps on a stunned tourist count down to its death. A die message kills it, adds
 * the tourist kill score, posts an evil-deed message to the player and raises the world's tourist
 * counter.
 */
package ralnora;

import torrera.Message;
import torrera.NumUtil;
import torrera.Point2;
import torrera.Rectangle;
import torrera.Sprite;

public class TouristController implements Controller, CollisionHandler {
	int dir = -1;
	/**
	 * Remaining stun ticks; 0 means the tourist acts normally.
	 */
	int ko = 0;
	int deathCount = 5;

	static final int SPEED = 5;

	public void onBackgroundCollision(Sprite me, Point2 normal) {
		if (Math.abs(normal.getX()) > 0) {
			dir = -dir;
		}

	}

	private boolean isMovingTowards(Sprite me, Sprite other) {
		return (other.getX() - me.getX()) * dir > 0;
	}


	public void onSpriteCollision(Sprite me, Sprite other) {
		Thing otherThing = Thing.get(other);

		if (ko <= 0 &&
					 otherThing != null &&
					 Rules.isPlayer(otherThing) &&
					 isMovingTowards(me, other)) {
			// The player is pushed at eight times walking speed in the walking direction, and a
			// random draw of 0 also turns the tourist around.
			otherThing.bump(dir * SPEED*8, 0);
			if (NumUtil.rangedRandom(5) == 0)
				dir = -dir;
		}
	}

	public void update(Thing me) {
		if (ko > 0) {
			ko--;
		}
		else {
			Sprite sprite = me.getSprite();
			boolean isOnGround = Game.getWorld().isOnGround(sprite);

			int action = dir == -1 ? 0 : 1;
			if (sprite.getAction() != action)
				sprite.setFrame(action, 0);

			// The animation advances only every fourth tick.
			if (Game.getTick() % 4 == 0)
				sprite.nextFrame();

			if (isOnGround) {
				// Ledges always turn the tourist. On safe ground, a random draw of 0 turns it as
				// well.
				if (!Game.getWorld().isOnGround(Rectangle.translate(sprite.getBounds(), dir*SPEED, 0)))
					dir = -dir;
				else if (NumUtil.rangedRandom(40) == 0)
					dir = -dir;

				sprite.setVelocity(dir * SPEED, sprite.getDY());
			}
		}


		for (Message m : me.messages()) {
			if (m.type == Rules.MSG_JUMPED_ON)
				ko(me);

			if (m.type == Rules.MSG_DIE) {
				die(me);
				return;
			}
		}
	}

	public void die(Thing me) {
		// A tourist already removed this tick, by an earlier jump or die message, dies only once.
		if (me.getWorld() == null)
			return;
		Sprite sprite = me.getSprite();
		me.removeFromWorld();
		Rules.bloodSpray(sprite.getX() + 32, sprite.getY() + 32);
		Game.addScore(Game.attrs.getInt("TouristKillScore"), true);
		Game.getWorld().postMessage(Rules.MSG_EVIL_DEED, 30, null, Game.getPlayer(), 0);
		Game.playSound("tourist_dies");
		Game.getWorld().attrs.changeInt("TouristAmount", 1);
	}

	public void ko(Thing me) {
		Sprite sprite = me.getSprite();
		if (ko > 0) {
			// jumping on an already stunned tourist counts down towards killing it
			if (deathCount-- < 0)
				die(me);
		}
		else {
			Game.addScore(Game.attrs.getInt("TouristStunScore"), true);
			Game.playSound("tourist_ko");
		}
		// Every jump resets the stun to 100 ticks and halts the tourist.
		ko = 100;
		sprite.setFrame(2, 0);
		sprite.setVelocity(0, 0);
	}
}
