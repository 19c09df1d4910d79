/*
 * Runs the player character once per tick: it decays zen and checks it to power up or down, picks
 * a NORMAL, LIGHT or DARK state from karma, reads the keyboard for jumping, walking and shooting
 * or planting, and then handles queued messages such as collected items and death. As a collision
 * handler it turns contact with enemies into a jump attack or damage, and posts a hit message for
 * every thing touched. The fields hold state shared between update, the input code and hurt.
 * update sets onGround before handleInput, so jump and walk logic sees this tick's ground contact.
 */
package ralnora;

import java.awt.event.KeyEvent;

import torrera.Command;
import torrera.Message;
import torrera.NumUtil;
import torrera.Point2;
import torrera.Sprite;

public class PlayerController implements Controller, CollisionHandler {
	boolean onGround     = false;
	boolean isWalking    = false;
	boolean shield       = false;
	boolean invulnerable = false;
	boolean isDead       = false;

	/**
	 * Has three phases: 0 means ready to fire, negative counts ticks the shoot key has been held
	 * after a shot, and positive is a cooldown after release that handleInput counts down to 0.
	 */
	int gunCounter       = 0;
	int jumpCounter      = 0;
	int jumpThreshold    = 2;
	
	final int WALK_SPEED = 8;
	final int FIRE_RATE  = 6;
	/**
	 * Also used as the horizontal knife speed in shoot(Thing), so changing it changes both range
	 * and lifetime.
	 */
	final int BULLET_LIFE = 20;
	final int SUPER_FIRE_TIME = 40;
	final int ZEN_DECAY_RATE = 40;
	
	/**
	 * Chosen from karma by preferredState; it picks the jump height, zen decay interval and
	 * frameset, and what the shoot key does.
	 */
	enum State { NORMAL, LIGHT, DARK };
	boolean poweredUp    = false;
	boolean hasExitedLevel = false;
	State state = State.NORMAL;
	
	public PlayerController() {
	}
	
	public void onBackgroundCollision(Sprite subject, Point2 delta) {
	}
	
	public boolean isFalling(Sprite subject) {
		// Positive DY is downward, since jump sets a negative DY.
		return (onGround == false) && (subject.getDY() > 0);
	}

	public boolean isRising(Sprite subject) {
		return (onGround == false) && (subject.getDY() < 0);
	}

	/**
	 * The else binds to the inner if, so an enemy that can't be jump-attacked hurts only when
	 * Rules.hurtsPlayer says so. MSG_PLAYER_HIT is posted in every case, even after a jump attack
	 * or hurt.
	 */
	public void onSpriteCollision(Sprite subject, Sprite object) {
		Thing subjectThing = Thing.get(subject);
		Thing objectThing = Thing.get(object);
		
		// PLAYER - ENEMY collisions.
		if (objectThing != null && Rules.isEnemy(objectThing))
			if (Rules.canJumpAttack(subjectThing, objectThing)) { 
				Game.getWorld().postMessage(Rules.MSG_JUMPED_ON, null, subjectThing, objectThing, 0L); 
				jump(subject, 0); 
			}
			else if (Rules.hurtsPlayer(objectThing))
				hurt(subjectThing);
		// Send a collision message to every collided thing.
		// Includes food items in addition to projectiles, enemies, etc.
		Game.getWorld().postMessage(Rules.MSG_PLAYER_HIT, null, subjectThing, objectThing, 0L);
	}
	
	/**
	 * The powered jump height depends on state; an unpowered player always uses NormalJumpHeight.
	 * A negative DY sends the sprite upward.
	 */
	private void jump(Sprite sprite, int walkSpeed) {
		int jumpHeight;
		if (poweredUp) {
			switch (state) {
			case DARK:
				jumpHeight = Game.attrs.getInt("DarkJumpHeight");
				break;
			case LIGHT:
				jumpHeight = Game.attrs.getInt("LightJumpHeight");
				break;
			case NORMAL:
			default:
				jumpHeight = Game.attrs.getInt("NormalJumpHeight");
				break;
			}
		} else {
			jumpHeight = Game.attrs.getInt("NormalJumpHeight");
		}
		sprite.setVelocity(sprite.getDX(), -jumpHeight);
		Game.playSound("jump");
		jumpCounter++;
	}
	
	private void slowFall(Sprite sprite) {
		if (sprite.getDY() > 1) {
			// Cuts downward speed by 4 per call, never below 1, which gives a glide: DY 10 becomes
			// 6, DY 3 becomes 1, and DY 1 is left alone.
			int newDY = Math.max(1, sprite.getDY() - 4);
			sprite.setVelocity(sprite.getDX(), newDY);
		}
	}
	
	private void walk(Sprite sprite, int direction) {
		// Action 0 walks left and 1 walks right; 6 and 7 are the shielded versions, which keep the
		// same parity so getFacing still works.
		int action = (direction == -1 ? 0 : 1);
		if (shield) 
			action = action + 6; 
		
		// Don't reset action if we're already going that way.
		if (sprite.getAction() != action)
			sprite.setFrame(action, 0);
		// Slowly advance walking frames.
		if (Game.getTick() % 4 == 0)
			sprite.nextFrame();
		// Accelerate based on the velocity of the previous step.
		int newDX = direction * Math.min(WALK_SPEED, sprite.getDX() * direction + 2);
		sprite.setVelocity(newDX, sprite.getDY());
		
		isWalking = true;
	}
	
	private int getFacing(Sprite sprite) {
		// Even actions (0, 6) face left, odd ones face right.
		return (sprite.getAction() % 2 == 0 ? -1 : 1);		
	}
	
	private void resetZen(Thing thing) {
		thing.set("zen", 0);
	}
	
	/**
	 * Powering up and powering down use separate zen thresholds, read from attrs each tick.
	 */
	private void checkZen(Thing thing) {
		int zen = Rules.getZen();
		if (poweredUp == false && zen >= Game.attrs.getInt("ZenForPowerup"))
			powerUp(thing);
		if (poweredUp == true && zen < Game.attrs.getInt("ZenForPowerdown"))
			powerDown(thing);
	}
	
	private Point2 fireOrigin(Thing thing) {
		return new Point2(thing.getX() + 16, thing.getY() + 16);
	}
	
	/**
	 * Fires only when gunCounter is exactly 0; setting it to -1 starts counting how long the key
	 * is held.
	 */
	private boolean tryToShoot(Thing thing) {
		if (gunCounter != 0) {
			return false;
		} else {
			shoot(thing);
			gunCounter = -1;
			Game.playSound("throw");
			return true;
		}
	}

	private void shoot(Thing thing, int dx, int dy) {
		Rules.shoot(thing, "knife", thing.getCenterPos(),
				new Point2(dx, dy), BULLET_LIFE);
	}
	
	private void shoot(Thing thing) {
		int facing = getFacing(thing.getSprite());
		// Sends the knife horizontally at ±BULLET_LIFE (for example -20 when facing left), with a
		// random vertical spread from NumUtil.rangedRandom(-3, 3).
		shoot(thing, facing * BULLET_LIFE, NumUtil.rangedRandom(-3, 3));
	}
	
	private void superShoot(Thing thing) {
		// Shoot knives in a full circle.
		int speed = 9;
		// Eight knives at 45-degree steps, each moving at speed 9.
		for (int angle = 0; angle < 360; angle += 45) {
			double radians = NumUtil.degToRad(angle);
			shoot(thing, NumUtil.circlePointX(radians, speed), NumUtil.circlePointY(radians, speed));
		}
	}
	
	private void stopWalking(Sprite sprite) {
		// Horizontal speed in the air is not zeroed here; it is bled off one unit per tick in
		// handleInput instead.
		if (onGround) {
			sprite.setVelocity(0, sprite.getDY());
		}
	}
	
	private void handleInput(Thing thing) {
		Sprite sprite = thing.getSprite();
		
		// Simulate different jump heights by jumping less when jump key released.
		boolean holdingJump = Game.isKeyPressed(KeyEvent.VK_UP);
		// A jump starts only on the ground. Letting go of the key while rising halves the upward
		// speed each tick (-16, -8, -4), so short taps give lower jumps.
		if (holdingJump == true) {
			if (onGround == true)
				jump(sprite, 0);
		}
		else {
			if (isRising(sprite))
				sprite.setVelocity(sprite.getDX(), sprite.getDY() / 2);
		}

		// Left/arrow to walk.
		if (Game.isKeyPressed(KeyEvent.VK_LEFT))
			walk(sprite, -1);
		else if (Game.isKeyPressed(KeyEvent.VK_RIGHT))
			walk(sprite, 1);
		// Stop walking.
		else {
			if (isWalking) stopWalking(sprite);
			// With no direction key held in the air, DX moves one step toward zero each tick, for
			// example 5 to 4.
			if (onGround == false)
				sprite.setVelocity(sprite.getDX() - NumUtil.sign(sprite.getDX()), 
					sprite.getDY());
		}
		
		// Jumping frame.
		if (onGround == false)
			sprite.setFrame(sprite.getAction(), 2);
		
		boolean holdingShoot = Game.isKeyPressed(KeyEvent.VK_SPACE);
		// In DARK a totem plant comes first, and a shot is tried only if that fails and the player
		// is powered. Other states try a sprout first, then a LIGHT powered player glides.
		if (holdingShoot) {
			if (gunCounter < 0)
				gunCounter = gunCounter - 1;
			switch (state) {
			case DARK:
				if (!Rules.tryToPlantTotem(Game.getWorld(), sprite.getCenterX(), sprite.getCenterY()))
					if (gunCounter <= 0 && poweredUp)
						tryToShoot(thing);
				break;
			default:
				if (!Rules.tryToPlantSprout(Game.getWorld(), sprite.getCenterX(), sprite.getCenterY()))
					if (state == State.LIGHT && poweredUp)
						slowFall(sprite);
				break;
			}
		} else {
			// On release, a hold of at least SUPER_FIRE_TIME ticks fires the knife ring. Either
			// way the cooldown restarts at FIRE_RATE. For example, after tryToShoot sets -1, 39
			// more held ticks reach -40.
			if (gunCounter < 0) {
				if (gunCounter <= -SUPER_FIRE_TIME)
					superShoot(thing);				
				gunCounter = FIRE_RATE;
			}
		}
		
		// Q skips the level; 1, 2 and 3 set karma to twice the evil threshold, zero, or twice the
		// good threshold; Z adds 100 zen.
		if (Game.isKeyPressed(KeyEvent.VK_Q))
			Game.nextLevel();
		if (Game.isKeyPressed(KeyEvent.VK_1))
			Game.setKarma(2 * Game.attrs.getInt("KarmaForEvil"));
		if (Game.isKeyPressed(KeyEvent.VK_2))
			Game.setKarma(0);
		if (Game.isKeyPressed(KeyEvent.VK_3))
			Game.setKarma(2 * Game.attrs.getInt("KarmaForGood"));
		if (Game.isKeyPressed(KeyEvent.VK_Z))
			Rules.changeZen(100);
		
		// Decay shooting counter.
		if (gunCounter > 0)
			gunCounter--;
	}
	
	/**
	 * Drops zen by one point on ticks that are a multiple of the state's interval; with an
	 * interval of 40, that is one point every 40 ticks.
	 */
	public void zenDecay() {
		int decayTime;
		switch(state) {
		case NORMAL:
		default:
			decayTime = Game.attrs.getInt("NormalZenDecayInterval");
			break;
		case LIGHT:
			decayTime = Game.attrs.getInt("LightZenDecayInterval");
			break;
		case DARK:
			decayTime = Game.attrs.getInt("DarkZenDecayInterval");
			break;
		}			
		if (Game.getTick() % decayTime == 0)
			Rules.changeZen(-1);
	}
	
	public void update(Thing thing) {
		zenDecay();
		
		World world = Game.getWorld();
		Sprite sprite = thing.getSprite();
		
		checkZen(thing);
		
		// While invulnerable the sprite blinks, shown for 3 ticks and hidden for 3.
		if (invulnerable == true)
			sprite.setVisible(((Game.getTick() / 3) % 2) == 0);
		else sprite.setVisible(true);
		
		// Puffs smoke at random while the shot is charged past SUPER_FIRE_TIME.
		if (gunCounter <= -SUPER_FIRE_TIME && NumUtil.rangedRandom(3) == 0)
			Game.spawnParticle("smoke", 0, thing.getX() + 32, thing.getY() + 8, 
					NumUtil.rangedRandom(-1, 2), -8, 10, false);
		
		// Update sprite.
		if (preferredState() != state) {
			setState(thing, preferredState());
		}
		
		// Clamp player speed to sensible values.
		sprite.setVelocity(NumUtil.clamp(sprite.getDX(), -8, 8), sprite.getDY());
		// Check if we are on the ground.
		
		if (world.isOnGround(sprite)) {
			onGround = true;
			jumpCounter = 0;
		} else onGround = false;

		handleInput(thing);
		
		// hasExitedLevel stops the next-level event from being posted again on later ticks in the
		// zone; it runs 5 ticks later.
		if (world.isInExitZone(sprite) && !hasExitedLevel) {
			world.postEvent(new Command() {
				public void apply() {
					Game.playSound("level_cleared");
					Game.nextLevel();
				}}, 5L);
			hasExitedLevel = true;
		}
		
		// Off the map => instant death, and the removed player handles no more messages.
		if (thing.getY() < -20) {
			die(thing);
			return;
		}

		// Handle messages.
		for (Message message: thing.messages()) {
			switch(message.type) {
				case Rules.MSG_DIE:
					// Death messages go through hurt, so a shield or a power-down can take the
					// hit. The loop stops once the player has been removed.
					hurt(thing);
					if (isDead)
						return;
					break;
				case Rules.MSG_COLLECTED_ITEM:
					// Handle picked-up items.
					Rules.Type type = (Rules.Type)message.data;
					switch (type) {
						case MUSHROOM:
							mushroomFx();
							Game.addScore(Game.attrs.getInt("MushroomScore"));
							Game.playSound ("collected_item");
							break;
						case GARBAGE:
							Game.addScore(Game.attrs.getInt("GarbageScore"), true);
							Game.playSound("collected_garbage");
							Game.getWorld().attrs.changeInt("GarbageAmount", 1);
							break;
						case ZENBALL:
							Game.addScore(Game.attrs.getInt("ZenballScore"), false);
							Rules.changeZen(Game.attrs.getInt("ZenballScore"));
							Game.playSound("collected_item");
							Game.getWorld().attrs.changeInt("ZenballAmount", 1);
							break;
						case SUPERZENBALL:
							Game.addScore(Game.attrs.getInt("SuperZenballScore"), false);
							Rules.changeZen(Game.attrs.getInt("SuperZenballScore"));
							shieldUp();
							Game.playSound("collected_item");
							break;
					}
					break;
				case Rules.MSG_EVIL_DEED:
					// Gained zen only counts in the dark state.
					if (state == State.DARK)
						Rules.changeZen((Integer)message.data);
			}
		}
	}
	
	/**
	 * The order is: first the shield is lost; else a powered player who is not DARK powers down,
	 * loses all zen and is invulnerable for 60 ticks; else the player dies, and that includes a
	 * powered DARK player.
	 */
	public void hurt(Thing thing) {
		if (invulnerable) return;
		
		// First, remove shield (if any). 
		if (shield) 
			shieldDown(thing);
		// Next, consider transforming back to a "lesser" transformation.
		else if (state != State.DARK && poweredUp) {
			powerDown(thing);
			resetZen(thing);
			invulnerabilityUp(60);
		}
		// If the player has no shield nor lower level form, she dies.
		else die(thing);
	}
	
	/**
	 * The death particle uses action 4 when facing left and 5 when facing right. The level
	 * restarts 30 ticks later, and isDead stops update from handling more messages.
	 */
	public void die(Thing thing) {
		Sprite sprite = thing.getSprite();
		int facing = getFacing(sprite);
		// Display death animation particle.
		Game.spawnParticle(framesetName(state), 4 + (facing == 1 ? 1 : 0), sprite.getX(), 
				sprite.getY(), 0, -10, 40, true);
		
		Game.getWorld().postEvent(new Command() {			
			public void apply() {
				Game.restartLevel();
			}},
		30);			
		thing.removeFromWorld();		
		isDead = true;
		// Play kaboom sound.
		Game.playSound("player_dies");
	}
	
	public void shieldUp() {
		if (shield == false) 
			Game.playSound("shield_up");
		
		shield = true;
	}
	
	public void shieldDown(Thing thing) {
		shield = false;
		
		Sprite sprite = thing.getSprite();
		// Moves shielded actions 6 and 7 back to 0 and 1, keeping the current frame.
		if (sprite.getAction() >= 6) {
			sprite.setFrame(sprite.getAction() - 6, sprite.getActionFrame());
		}
		
		invulnerabilityUp(60);
	}
	
	/**
	 * Invulnerability ends when the posted command runs, duration ticks later.
	 */
	public void invulnerabilityUp(int duration) {
		invulnerable = true;
		Game.getWorld().postEvent(new Command() {
			public void apply() {
				invulnerabilityDown();
			}}, duration);
	}
	
	public void invulnerabilityDown() {
		invulnerable = false;
	}
	
	/**
	 * poweredUp is set before framesetName, so the name gets the "_powered" suffix.
	 */
	public void powerUp(Thing thing) {
		poweredUp = true;
		setSprite(thing, framesetName(state));
		transformFx(thing, state);
	}
	
	public void powerDown(Thing thing) {
		poweredUp = false;
		setSprite(thing, framesetName(state));
	}
	
	public void mushroomFx() {
	}
	
	/**
	 * gunCounter goes back to 0, which cancels any charge or cooldown. The frameset is built from
	 * the new state before the field is assigned.
	 */
	public void setState(Thing thing, State state) {
		if (this.state == state) return;
		
		gunCounter = 0;
		setSprite(thing, framesetName(state));
		this.state = state;
	}
	
	private void transformFx(Thing thing, State newState) {
		int radialSpeed = 9;
		switch(newState) {
		case NORMAL:
			Game.playSound("normal_transform");
			break;
		case LIGHT:
			Game.playSound("light_transform");
			int shotx = thing.getX() + 32;
			int shoty = thing.getY() + 32;
			// Wave of sparkles.
			for (int angle = 0; angle < 360; angle += 10) {
				double radians = NumUtil.degToRad(angle);
				Game.spawnParticle("star", 0, shotx, shoty, 
						NumUtil.circlePointX(radians, radialSpeed), 
						NumUtil.circlePointY(radians, radialSpeed), 26, false);
			}			
			break;
		case DARK:
			Game.playSound("dark_transform");
			superShoot(thing);
			break;
			
		}
	}
	
	/**
	 * The suffix comes from the current poweredUp field: LIGHT while powered gives
	 * "kangaroo_light_powered".
	 */
	public String framesetName(State level) {
		String framesetName = "kangaroo";
		switch(level) {
		case NORMAL: default:
			break;
		case LIGHT:
			framesetName = "kangaroo_light";
			break;
		case DARK:
			framesetName = "kangaroo_dark";
			break;
		}
		if (poweredUp) framesetName += "_powered";
		return framesetName;
	}
	
	/**
	 * Retrieve player state based on karma.
	 */
	public State preferredState() {
		// Evil is checked first, so if the thresholds overlap, DARK wins.
		int karma = Game.getKarma();
		if (karma <= Game.attrs.getInt("KarmaForEvil"))
			return State.DARK;
		if (karma >= Game.attrs.getInt("KarmaForGood"))
			return State.LIGHT;
		else
			return State.NORMAL;
	}
	
	/**
	 * Set the appropriate state appearance.
	 * @param frameset The name of the frameset to use.
	 */
	public void setSprite(Thing thing, String frameset) {
		thing.getSprite().setFrameset(Game.getFrameset(frameset));
	}
}
