/*
 * Drives a patrolling robot each tick. It walks in its current direction and turns at walls and
 * ledges. When built to shoot, it stops to fire sawblades while the player stands in front of it
 * within range. Collision callbacks flip the shared dir field, which update reads for facing,
 * walking and aim. A die or jumped-on message removes the robot, and the kill scores only when the
 * player sent it.
 */
package ralnora;

import torrera.Message;
import torrera.NumUtil;
import torrera.Point2;
import torrera.Rectangle;
import torrera.SceneNode;
import torrera.Sprite;

public class RoboController implements Controller, CollisionHandler {
	/**
	 * -1 walks left and shows animation action 0; 1 walks right and shows action 1.
	 */
	int dir = -1;
	boolean shoots = false;
	boolean isFiring = false;

	static final int SPEED = 6;
	static final int FIRE_RATE = 8;

	public RoboController() {}
	public RoboController(boolean shoots) {
		this.shoots = shoots;
	}

	public void onBackgroundCollision(Sprite me, Point2 normal) {
		// Only a normal with a horizontal part, such as a wall, reverses the walk; floors and
		// ceilings leave dir alone.
		if (Math.abs(normal.getX()) > 0) {
			dir = -dir;
		}
	}

	public void onSpriteCollision(Sprite me, Sprite other) {}

	private void shoot(Thing me) {
		Rules.shoot(me, "sawblade", me.getCenterPos(), new Point2(dir*10, 0), 50);
		Game.playSound("robot_shoot");
	}

	/**
	 * True when the player is less than 64 units away vertically, on the side dir points to, and
	 * less than 640 away horizontally; e.g. dir -1, robot x 500, player x 300 gives
	 * -1*(-200)=200>0.
	 */
	public boolean playerInSight(Thing me) {
		int playerX = Game.getPlayer().getX();
		int playerY = Game.getPlayer().getY();
		return (Math.abs(me.getY() - playerY) < 64 &&
								dir * (playerX - me.getX()) > 0 &&
								Math.abs(playerX - me.getX()) < 640);
	}

	public void update(Thing me) {
		Sprite sprite = me.getSprite();

		boolean isOnGround = Game.getWorld().isOnGround(sprite);

		if (shoots && playerInSight(me))
			isFiring = true;

		int action = dir == -1 ? 0 : 1;
		if (sprite.getAction() != action)
			sprite.setFrame(action, 0);

		sprite.nextFrame();

		if (isFiring) {
			// Firing holds the robot still horizontally while keeping its vertical speed.
			sprite.setVelocity(0, sprite.getDY());

			// This runs only every FIRE_RATE ticks. A result of 0 shoots and 1 stops firing; any
			// other result keeps firing only while the player stays in sight.
			if (Game.getTick() % FIRE_RATE == 0)
			switch (NumUtil.rangedRandom(4)) {
			case 0: shoot(me); break;
			case 1: isFiring = false; break;
			default:
				if (!playerInSight(me))
					isFiring = false;
			}
		}
		else {
			if (isOnGround) {
				// The robot turns around when its bounds, moved one step ahead, would no longer be
				// on ground, so it does not walk off ledges.
				if (!Game.getWorld().isOnGround(Rectangle.translate(sprite.getBounds(), dir*SPEED, 0)))
					dir = -dir;
				sprite.setVelocity(dir * SPEED, sprite.getDY());
			}
		}

		for (Message m : me.messages()) {
			if (m.type == Rules.MSG_DIE || m.type == Rules.MSG_JUMPED_ON) {
				die(me);
				if (m.sender == Game.getPlayer())
					Rules.scoreBotKill();
				// The robot has left the world, so no further messages are handled.
				return;
			}
		}
	}

	public void die(Thing me) {
		Game.playSound("robot_breaks");
		SceneNode sprite = me.getSprite();
		int x = sprite.getX() + 32;
		int y = sprite.getY() + 32;
		for (int i = 0, t = NumUtil.rangedRandom(5, 15); i < t; i++) {
			int dx = NumUtil.rangedRandom(-1, 2);
			int dy = NumUtil.rangedRandom(-8, -2);
			Game.spawnParticle("smoke", 0, x, y, dx, dy, NumUtil.rangedRandom(18, 32), false);
		}

		Factory.spawn(me.getString("corpseFrameset"), me);
		me.removeFromWorld();
	}
}
