/*
 * Holds the rules the controllers share: message and zone codes, attribute-based checks for
 * player, enemy and harm, planting of sprouts and totems on zone cells, the end-of-level score
 * screen, bullet spawning and zen bookkeeping. Most values come from the global Game attributes,
 * the current world's counters and the player's attributes, so callers need a live world and
 * player. Planting goes through tryToPlant, and callers add score, counters and sounds only when
 * it returns true.
 */
package ralnora;

import torrera.Attributes;
import torrera.Gamestate;
import torrera.NumUtil;
import torrera.Point2;
import torrera.Rectangle;
import torrera.Sprite;
import torrera.TextBoxDrawable;

public class Rules {
	public enum Type { PLAYER, ROBOT, ZENBALL, MUSHROOM, GARBAGE, SUPERZENBALL };

	public static final int MSG_DIE = 1;		// damage
	public static final int MSG_PLAYER_HIT = 2;	// interaction
	public static final int MSG_COLLECTED_ITEM = 3;
	public static final int MSG_COLLIDED_WITH_THING = 4;
	public static final int MSG_HIT_BY_TERRAIN = 5;	// spike
	public static final int MSG_EVIL_DEED = 6;
	public static final int MSG_JUMPED_ON = 7;  // Player

	public static final int ZONE_PLANTING = 1;

	public static boolean isPlayer(Thing t) {
		return t.attrEquals("type", "player");
	}

	public static void bloodSpray(int x, int y) {
		int t = NumUtil.rangedRandom(13, 17);
		for (int i = 0; i < t; i++)
			Game.spawnParticle(
				"blood",
				0,
				x, y,
				NumUtil.rangedRandom(-5, 5), NumUtil.rangedRandom(-5, 5),
				NumUtil.rangedRandom(18, 32),
				true);
	}


	/**
	 * Enemy status depends only on the type attribute being robot, human or barrel; a null Thing
	 * is never an enemy.
	 */
	public static boolean isEnemy(Thing t) {
		if (t == null)
			return false;
		if (t.attrEquals("type", "robot"))
			return true;
		if (t.attrEquals("type", "human"))
			return true;
		if (t.attrEquals("type", "barrel"))
			return true;
		return false;
	}

	/**
	 * Pairs an enemy with the player: if t1 is an enemy, the result is whether t2 is the player;
	 * otherwise it is whether t2 is an enemy.
	 */
	public static boolean isEnemy(Thing t1, Thing t2) {
		if (isEnemy(t1))
			return isPlayer(t2);
		else
			return isEnemy(t2);
	}



	/**
	 * Of all the types, only robots hurt the player.
	 */
	public static boolean hurtsPlayer(Thing t) {
		if (t == null)
			return false;
		if (t.attrEquals("type", "robot"))
			return true;
		return false;
	}


	public static boolean tryToPlant(World world, int x, int y, Sprite sprite) {
		// Only a planting-zone cell accepts a plant. Positions snap down, so x=130, y=70 gives
		// (128, 64).
		if (world.getZone(x, y) == Rules.ZONE_PLANTING) {
			world.zapZone(x, y);
			// snap to the tile grid
			sprite.setPos(x/Game.TILE_W*Game.TILE_W, y/Game.TILE_H*Game.TILE_H);
			world.addSprite(sprite, World.TERRAIN_LAYER);
			return true;
		}
		else
			return false;
	}

	public static boolean tryToPlantSprout(World world, int x, int y) {
		Sprite sprite = new Sprite(Game.getFrameset("sprout"));
		sprite.setFrame(0, 0);

		if (tryToPlant(world, x, y, sprite)) {
			// Score, the world's SproutAmount counter and the sound change only when planting
			// succeeded.
			Game.addScore(Game.attrs.getInt("PlantSproutScore"), true);
			world.attrs.changeInt("SproutAmount", 1);
			Game.playSound("planted_sprout");
			return true;
		}
		else
			return false;
	}


	public static boolean tryToPlantTotem(World world, int x, int y) {
		Sprite sprite = new Sprite(Game.getFrameset("totem"));
		sprite.setFlag(Game.SPRITE_COLLIDEE);
		sprite.setFrame(0, 0);

		// Any enemy Thing that touches the totem is sent a die message. The handler is registered
		// only after a successful plant.
		CollisionHandler collisionHandler = new CollisionHandler() {
			public void onBackgroundCollision(Sprite me, Point2 normal) {}
			public void onSpriteCollision(Sprite me, Sprite other) {
				Thing otherThing = Thing.get(other);
				if (otherThing != null && Rules.isEnemy(otherThing))
					Game.getWorld().postMessage(Rules.MSG_DIE, null, null, otherThing, 0);
			}
		};
		if (tryToPlant(world, x, y, sprite)) {
			Game.playSound("planted_totem");
			Game.getWorld().addCollisionHandler(sprite, collisionHandler);
			Game.addScore(Game.attrs.getInt("PlantTotemScore"));
			// The player's zen attribute grows by the same PlantTotemScore amount that was added
			// to the score.
			Game.getPlayer().changeInt("zen", Game.attrs.getInt("PlantTotemScore"));
			return true;
		}
		else
			return false;
	}


	public static String[] makeScoreLines(World world) {
		Attributes attrs = world.attrs;

		String[] lines = {
			"Zen bubbles: " + attrs.get("ZenballAmount") + " / " + attrs.get("ZenballTotal"),
			"Sprouts planted: " + attrs.get("SproutAmount") + " / " + attrs.get("SproutTotal"),
			"Garbage cleaned: " + attrs.get("GarbageAmount") + " / " + attrs.get("GarbageTotal"),
			"Machines destroyed: " + attrs.get("BotAmount") + " / " + attrs.get("BotTotal"),
			"",
			""
		};
		// The first four lines are fixed. The tourist and barrel lines fill slots 4 and 5, in that
		// order, only when their counts are above zero. With only barrels, the barrel line lands
		// in slot 4 and slot 5 stays empty.
		int i = 4;

		if (attrs.getInt("TouristAmount") > 0)
			lines[i++] = "Innocents killed: " + attrs.get("TouristAmount") + " / " + attrs.get("TouristTotal");

		if (attrs.getInt("BarrelAmount") > 0)
			lines[i++] = "Waste spilled: " + attrs.get("BarrelAmount") + " / " + attrs.get("BarrelTotal");

		return lines;
	}
	public static int touristsKilled() { return Game.getWorld().attrs.getInt("TouristAmount"); }
	public static int sproutsPlanted() { return Game.getWorld().attrs.getInt("SproutAmount"); }
	public static int garbageCollected() { return Game.getWorld().attrs.getInt("GarbageAmount"); }



	public static TextBoxDrawable makeScoreBox(String[] lines) {
		return new TextBoxDrawable(lines, new Rectangle(32, 156, 320, 140));
	}
	public static Gamestate makeScoreGamestate(World world, Gamestate nextState) {
		TextBoxDrawable scoreDrawable = Rules.makeScoreBox(Rules.makeScoreLines(world));
		// The score box is drawn with this image state, which is chained to nextState through
		// setNextState.
		Gamestate levelComplete2 = new ImageGamestate("data/kengu_valiruutu2.png", scoreDrawable);
		levelComplete2.setNextState(nextState);
		return levelComplete2;
	}


	public static void shoot(Thing me, String ammoFrameset, Point2 pos, Point2 vel, int damage) {
		// The bullet is built with me passed to the factory, centered on pos, then added to the
		// current world.
		Thing bullet = Factory.makeBullet(ammoFrameset, vel, damage, me);
		bullet.setCenterPos(pos);
		bullet.addToWorld(Game.getWorld());
	}


	public static int distance(Thing t1, Thing t2) {
		int dx = t2.getX() - t1.getX();
		int dy = t2.getY() - t1.getY();
		// Euclidean distance between the two top-left positions, truncated to int; e.g. dx 3, dy 4
		// gives 5.
		return (int)Math.sqrt(dx*dx + dy*dy);
	}

	public static int getZen() { return Game.getPlayer().getInt("zen"); }
	/**
	 * The new zen is clamped to the range 0 to MaxZen; e.g. zen 95 plus 10 with MaxZen 100 gives
	 * 100.
	 */
	public static void changeZen(int delta) {
		Game.getPlayer().set("zen",
			NumUtil.clamp(
				getZen() + delta,
				0,
				Game.attrs.getInt("MaxZen")));
	}

	public static void scoreBotKill() {
		Game.addScore(Game.attrs.getInt("BotScore"));
		// The BotScore value is used for both the score and the zen gain.
		changeZen(Game.attrs.getInt("BotScore"));
		Game.getWorld().attrs.changeInt("BotAmount", 1);
	}



	public static boolean canJumpAttack(Thing me, Thing other) {
		// True when me is higher up (smaller y) than other by more than half the smaller of the
		// two heights. E.g. with heights 64 and 32 and other at y 200, me needs a y below 184.
		return me.getY() < other.getY() - Math.min(me.getSprite().getBounds().getHeight()/2, other.getSprite().getBounds().getHeight()/2);
	}
}
