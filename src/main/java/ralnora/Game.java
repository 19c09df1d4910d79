/*
 * Keeps the whole game's shared state in static fields: asset stores loaded from a settings XML
 * file, a chain of game states, key flags, score and karma with start-of-level snapshots, and a
 * tick counter. initGame resets that state, loads the settings, links the states in file order and
 * enters the first one. Each update advances the tick, updates the current state and passes the
 * transition it reports to setGamestate. setGamestate exits the old state, enters the new one,
 * starts its music and updates once, or stops the game when given null. Key events are recorded
 * and forwarded to the current state.
 */
package ralnora;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.sound.sampled.Clip;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import torrera.Attributes;
import torrera.Frameset;
import torrera.Gamestate;
import torrera.ImageUtil;
import torrera.NumUtil;
import torrera.Rectangle;
import torrera.SoundException;
import torrera.SoundPlayer;
import torrera.SoundUtil;
import torrera.StringUtil;
import torrera.TextBoxDrawable;
import torrera.XmlUtil;

public class Game
{
	/* Unique identifier. The next number to be granted out */
	private static long     globalUniqueIdentifier = 0;
	
	/**
	 * Framesets by name, filled from the settings file's framesets sections and read through
	 * getFrameset.
	 */
	private static Map<String, Frameset> frameStore  = new HashMap<String, Frameset>();
	/**
	 * Sound clips keyed by each clip element's name attribute; filled only when USE_SOUND is on
	 * while the settings load.
	 */
	private static Map<String, Clip>     soundStore = new HashMap<String, Clip>();
	/**
	 * Text from the settings file's strings sections, keyed by each element's name attribute with
	 * whitespace trimmed; setNextScreenText looks up its keys here.
	 */
	public static Map<String, String>    stringStore = new HashMap<String, String>();

	/**
	 * Game states in the order their level and screen elements appear in the settings file;
	 * initGame chains them with setNextState.
	 */
	private static List<Gamestate> states = new Vector<Gamestate>();
	/**
	 * Count of finished levels that setNextScreenText uses to choose the next screen text;
	 * nextLevel raises it only when leaving a state that has a world.
	 */
	private static int currentLevel = 0;

	/********************** CONSTANTS **********************/

	/** Screen width for the game. */
	public static final int SCREEN_W = 800;
	
	/** Screen height for the game. */
	public static final int SCREEN_H = 600;
	
	/** Pixel width. */
	public static final int PIXEL_W = 2;

	/** Pixel height. */
	public static final int PIXEL_H = 2;

	/** Tile width for tiled maps. */
	public static final int TILE_W = 32 * Game.PIXEL_W;
	
	/** Tile height for tiled maps. */
	public static final int TILE_H = 32 * Game.PIXEL_H;

	/** Should we play sound or not? */
	public static boolean  USE_SOUND = false;
	
	/* Sprite attributes */
	public static final int SPRITE_MOBILE = 1 << 1;
	/**
	 * Each flag is its own bit, so flags combine with bitwise OR; the lowest bit is not used.
	 */
	public static final int SPRITE_COLLIDER = 1 << 2;
	public static final int SPRITE_COLLIDEE = 1 << 3;
	public static final int SPRITE_GRAVITY = 1 << 4;
	
	/** Keeps track of which keys are pressed and which are not */
	private static boolean[] keysPressed = new boolean[1024];

	/** Keeps track of the number of game ticks (updates) performed */
	private static long tick = 0;
	
	/** State of the game */
	private static Gamestate gamestate = null;

	/**
	 * Settings attributes; this class reads KarmaAbsMax and one music entry per state name from
	 * it.
	 */
	public static Attributes attrs = new Attributes();
	
	/**
	 * Font for the level text drawn by LevelGamestate.
	 */
	public static final Font font = new Font("Arial", Font.BOLD, 20);
	
	private static int score = 0;
	/**
	 * Snapshots of score and karma taken by nextLevel; restartLevel restores them so a retried
	 * level starts from the same totals.
	 */
	private static int startOfLevelScore = 0;
	private static int startOfLevelKarma = 0;
	private static int karma = 0;
	/**
	 * Set by initGame and cleared by quit, including when setGamestate is given a null state.
	 */
	private static boolean isRunning = false;
	/**
	 * Tracks whether background music was started, so a null music name only stops playback that
	 * is actually running.
	 */
	private static boolean musicPlaying = false;
	/**
	 * Read by LevelGamestate's display; nothing in this class writes it.
	 */
	public static double fps = 0;
	
	/**
	 * Score summary of the last finished level, shown by the next ImageGamestate; null when the
	 * last state that ended had no world.
	 */
	public static String[] scoreLines = null;
	public static String screenText = null;

	/*************************************************************
	 *                             KEYS
	 *************************************************************/

	private static KeyListener listener = new KeyAdapter() {
		// Codes outside the 1024-entry array are logged and dropped, so a code such as 1500 never
		// indexes out of range.
		private void noteKey(int keyCode, boolean pressed) {
			if (keyCode < 0 || keyCode >= keysPressed.length) {
				System.out.println("Invalid keycode: " + keyCode);
				return;
			}
			keysPressed[keyCode] = pressed;
		}

		// The flag is stored before forwarding, so the state's handler already sees the key as
		// pressed through isKeyPressed.
		public void keyPressed(KeyEvent ev)
		{
			noteKey(ev.getKeyCode(), true);
			if (gamestate != null) {
				gamestate.keyPressed(ev);
			}
		}
		
		public void keyReleased(KeyEvent ev)
		{
			noteKey(ev.getKeyCode(), false);
			if (gamestate != null) {
				gamestate.keyReleased(ev);
			}
		}
		// Typed events are only forwarded and never change keysPressed.
		public void keyTyped(KeyEvent ev)
		{
			if (gamestate != null) {
				gamestate.keyTyped(ev);
			}
		}
	};

	public static KeyListener getKeyListener() { return listener; }
	
	/**
	 * Unlike noteKey this does no bounds check; keyCode must lie in 0 to 1023.
	 */
	public static boolean isKeyPressed(int keyCode) {
		return keysPressed[keyCode];
	}

	public static void initGame()
	{
		// Reset score, karma, states, attributes and the story position before loadSettings runs,
		// because loading appends to states and fills attrs.
		resetScore();
		resetKarma();
		states = new Vector<Gamestate>();
		attrs = new Attributes();
		tick = 0;
		currentLevel = 0;
		scoreLines = null;
		isRunning = true;
		
		loadSettings("data/settings.xml");

		// Requires at least one level or screen in the settings file, or get(0) throws.
		Gamestate first = states.get(0);
		Gamestate last = first;
		// With states A, B and C this sets A's next state to B and B's to C; C gets no next state
		// here.
		for (int i = 1; i < states.size(); ++i) {
			Gamestate gs= states.get(i);
			last.setNextState(gs);
			last = gs;
		}
		// currentLevel is 0 here, so the intro text is ready before the first state enters.
		setNextScreenText();
		
		setGamestate(first);
	}

	
	/** Returns the map associated with the game state. Null if there is no map */ 			
	public static World getWorld() {
		// Only level states own a world; screens and a null state give null.
		if (gamestate instanceof LevelGamestate) {
			return ((LevelGamestate)gamestate).getWorld();
		} else {
			return null;
		}
	}
	
	/*************************************************************
	 *                        INITIALIZATION
	 *************************************************************/

	public static Image loadImage(String filename) {
		return ImageUtil.addAlphaComponent(ImageUtil.loadImage(filename), 0xff00ff);
	}
	
	/**
	 * Reads the strings, levels, attributes, framesets and sounds sections in that order, adding
	 * to the stores and to states.
	 */
	private static void loadSettings(String settingFile)
	{
		System.err.println("Started loading settings");
		Element elem = XmlUtil.loadDocumentElement(settingFile);
		List<Node> fsets, levels, attribList, soundList, stringsList;
		 
		stringsList = XmlUtil.nodes(elem, "strings");
		for (Object obj : stringsList) {
			for (Node child : XmlUtil.nodes((Element) obj)) {
				if (child instanceof Element) {
					Element e = (Element) child;
					stringStore.put(e.getAttribute("name"), StringUtil.trimWhitespace(e.getTextContent(), true));
				}
			}
		}
		
		levels = XmlUtil.nodes(elem, "levels");
		for (Object obj : levels) {
			for (Node child : XmlUtil.nodes((Element) obj)) {
				String name = child.getNodeName();
				// Children other than level and screen elements, such as whitespace text nodes,
				// are skipped.
				if (name.equals("level")) {
					Element e = (Element) child;
					Gamestate gs = new LevelGamestate(e.getAttribute("src"));
					gs.setName(e.getAttribute("name"));
					states.add(gs);
				} else if (name.equals("screen")) {
					Element e = (Element) child;
					// The box is given in unscaled pixels and multiplied by the pixel size, so a
					// width of 100 becomes 200.
					Rectangle textRect = Rectangle.parseRectangle(e.getAttribute("box")).scale(Game.PIXEL_W, Game.PIXEL_H);
					String text = StringUtil.trimWhitespace(e.getTextContent(), true);
					Gamestate gs = new ImageGamestate(e.getAttribute("src"), new TextBoxDrawable(text, textRect));
					gs.setName(e.getAttribute("name"));
					states.add(gs);
				}
			}
		}

		attribList = XmlUtil.nodes(elem, "attributes");
		for (Node a : attribList) {
			XmlUtil.readIntoAttributes(a, attrs);
		}
		
		fsets = XmlUtil.nodes(elem, "framesets");
		for (Object obj : fsets) {
			for (Frameset fs : Frameset.loadFramesets((Element) obj)) {
				frameStore.put(fs.getName(), fs);
			}
		}

		// Sounds are loaded only when sound is on at load time.
		if (USE_SOUND) {
			soundList = XmlUtil.nodes(elem, "sounds");
			for (Object obj : soundList) {
				for (Node child : XmlUtil.nodes((Element) obj, "clip")) {
					Element clip = (Element) child;
					// Checked again for each clip because soundError turns USE_SOUND off, which
					// stops loading the remaining clips after the first failure.
					if (USE_SOUND) {
						try {
							String filename = clip.getAttribute("src");
							Clip sound = SoundUtil.loadWav(filename);
							if (sound == null) {
								System.err.println("Couldn't load sound " + filename);
								soundError();
							}
							soundStore.put(clip.getAttribute("name"), sound);
						} catch (SoundException e) {
							soundError();
						}
					}
				}
			}
		}

		System.err.println("Finished loading settings");
	}
	
	/**
	 * Turns sound off for the rest of the run, after which playSound and playMusic return at once;
	 * the assertion is checked only when assertions are enabled.
	 */
	public static void soundError() {
		assert USE_SOUND : "Sound error reported even though USE_SOUND was false.";
		System.err.println("Sounds do not seem to work.");
		USE_SOUND = false;
	}

	/**
	 * Logs a missing name and then returns null from the map.
	 */
	public static Frameset getFrameset(String name) {
		if (!frameStore.containsKey(name)) {
			System.err.println("Can't find frameset " + name);
		}
		return frameStore.get(name);
	}
	
	/**
	 * Does nothing when sound is off; an unknown name is logged instead of played.
	 */
	public static void playSound(String name) {
		if (USE_SOUND) {
			Clip clip = soundStore.get(name);
			if (clip == null) {
				System.err.println("Sound not found: " + name);			
			} else {
				SoundUtil.play(clip);
			}
		}
	}

	/*************************************************************
	 *                             DRAW
	 *************************************************************/

	public static void draw(Graphics g)
	{
		if (gamestate != null) {
			gamestate.draw(g);
		}
	}

	/*************************************************************
	 *                            UPDATE
	 *************************************************************/
	
	public static void update()
	{
		// Counts every update, including the one setGamestate runs right after entering a state.
		tick += 1;

		if (gamestate != null) {
			gamestate.update();
			// A transition to the same state returns early in setGamestate; null ends the game.
			setGamestate(gamestate.getStateTransition());
		}

	}

	/*************************************************************
	 *                             TICK 
	 *************************************************************/
	
	/** Returns the current tick (game instant) */
	public static long getTick() { return tick; }
	
	/*************************************************************
	 *                           SPAWNING
	 *************************************************************/
	
	public static void spawnParticle(String name, int frame, int x, int y, int vx, int vy, int lifetime, boolean gravity)
	{
		// Uses the current world, which is null unless a level state is active.
		Factory.makeParticle(vx, vy, name, frame, lifetime, gravity).addToWorld(Game.getWorld(), x, y);
	}

	/*************************************************************
	 *                       UNIQUE IDENTIFIER
	 *************************************************************/

	/** Returns a unique identifier that is guaranteed to be different from all others. 
	 *  The first identifier to be returned is 0 and the second 1.
	 */
	public static long getGuid() { return globalUniqueIdentifier++; }

	/*************************************************************
	 *                         LEVEL CONTROL
	 *************************************************************/

	public static void setGamestate(Gamestate gs)
	{
		// Guards the update call below: when the entered state reports itself as its transition,
		// the recursion stops here.
		if (gamestate == gs) {
			return;
		}
		if (gamestate != null) {
			gamestate.exit();
		}
		
		gamestate = gs;
		if (gamestate != null) {
			gamestate.enter();
			// When the lookup yields null, playMusic stops any music that was playing.
			playMusic(Game.gamestateMusicFilename());
			// Updating at once lets a state that transitions immediately be followed within the
			// same call.
			update();
		} else {
			quit();
		}
	}
	
	/**
	 * Calls exit and enter on the same state without the identity check in setGamestate; for a
	 * level, enter rebuilds the world from its map.
	 */
	public static void resetGamestate()
	{
		gamestate.exit();
		gamestate.enter();
		playMusic(Game.gamestateMusicFilename());
	}
	
	/*************************************************************
	 *                         PLAYER
	 *************************************************************/
	
	public static Thing getPlayer() { return getWorld().getPlayer(); }
	
	/**
	 * Restores the snapshots from the last nextLevel, or zero after resetScore, before re-entering
	 * the state.
	 */
	public static void restartLevel() {
		karma = startOfLevelKarma;
		score = startOfLevelScore;
		resetGamestate();
	}
	
	/**
	 * Picks a strings key from currentLevel and, for some levels, from karma and Rules counts.
	 * With currentLevel 3, karma 120, 13 sprouts and 11 garbage give level04g, while karma 120
	 * with 5 sprouts falls to level04n. With currentLevel 5, karma -250 and 8 tourists killed give
	 * level06ee. Levels past 5 use intro.
	 */
	public static void setNextScreenText()
	{
		String key;
		switch(currentLevel) {
			case 0:
				key = "intro";
				break;
			case 1:
				key = "level02";
				break;
			case 2:
				if (Rules.touristsKilled() > 10) {
					key = "level03e";
				} else if (Rules.garbageCollected() >= 30 && Rules.touristsKilled() <= 2) {
					key = "level03g";
				} else {
					key = "level03n";
				}
				break;
			case 3:
				if (karma > 100 && Rules.sproutsPlanted() > 12 && Rules.garbageCollected() > 10) {
					key = "level04g";
				} else if (karma > -50) {
					key = "level04n";
				} else {
					key = "level04e";
				}
				break;
			case 4:
				key = "level05";
				break;
			case 5:
				if (karma > 150 && score > 3500) {
					key = "level06gg";
				} else if (karma > 50){
					key = "level06g";
				} else if (karma > -50) {
					key = "level06n";
				} else {
					if (karma <= -200 && Rules.touristsKilled() >= 8) {
						key = "level06ee";
					} else {
						key = "level06e";
					}
				}
				break;
			default:
				key = "intro";
		}
		
		// A key missing from stringStore leaves screenText null.
		screenText = stringStore.get(key);
	}
	
	public static String getScreenText()
	{
		return screenText;
	}
	
	/**
	 * Does nothing when the current state has no next state. Score lines and the level count
	 * change only when leaving a state with a world, so screens are not counted; finishing the
	 * first level makes currentLevel 1 and picks level02.
	 */
	public static void nextLevel() {
		if (gamestate.getNextState() != null) {
			gamestate.die();
			if (Game.getWorld() != null) {
				scoreLines = Rules.makeScoreLines(Game.getWorld());
				++currentLevel;
				setNextScreenText();
			} else {
				scoreLines = null;
			}
			// Snapshots are taken on every advance, so restartLevel returns to the totals at this
			// point.
			startOfLevelScore = score;
			startOfLevelKarma = karma;
		}
	}
	
	public static int getCurrentLevel() {
		return currentLevel;
	}
	
	public static String[] getLastScoreLines() {
		return scoreLines;
	}
	
	/**
	 * Score always grows by amount; with karmaToo, karma grows by the same amount and is then
	 * clamped by setKarma.
	 */
	public static void addScore(int amount, boolean karmaToo)
	{
		score += amount;
		setKarma(karma + (karmaToo ? amount : 0));
	}
	
	public static void addScore(int amount)
	{
		addScore(amount, false);
	}

	public static int getScore()
	{
		return score;
	}
	
	/**
	 * Also clears karma and both snapshots.
	 */
	public static void resetScore()
	{
		score = 0;
		startOfLevelScore = 0;
		karma = 0;
		startOfLevelKarma = 0;
	}
	
	public static void restart()
	{
		initGame();
	}
	
	public static void quit()
	{
		isRunning = false;
	}
	
	public static boolean isRunning()
	{
		return isRunning;
	}
	
	public static int getKarma() { return karma; }
	public static void resetKarma() { karma = 0; startOfLevelKarma = 0; }
	public static void setKarma(int newKarma)
	{
		// Clamps to plus or minus KarmaAbsMax; with a limit of 300, 350 becomes 300 and -400
		// becomes -300.
		karma = NumUtil.clamp(newKarma, -attrs.getInt("KarmaAbsMax"), attrs.getInt("KarmaAbsMax"));
	}
	
	/**
	 * A null filename stops background music if it was started; any other name starts it.
	 */
	public static void playMusic(String filename)
	{
		if (!USE_SOUND) {
			return;
		}

		if (filename == null) {
			if (musicPlaying) {
				SoundPlayer.backgroundStop();
				musicPlaying = false;
			}
		} else {
			SoundPlayer.backgroundPlay(filename);
			musicPlaying = true;
		}
	}
	
	public static String gamestateMusicFilename()
	{
		// Looks up the attribute named after the state plus _music, so a state named intro uses
		// intro_music.
		return gamestate == null ? null : attrs.getString(gamestate.getName() + "_music");
	}
}
