/*
 * Plays one level. On enter it builds a World from a tiled map, spawning things for marker tile
 * indices and turning the remaining indices into terrain types, trigger areas, planting zones and
 * tile sprites through the terrainProperties attribute string. Each update advances the world
 * unless paused, and draw renders the world with score, karma and frame-rate text. Keys toggle
 * pause and the frame-rate display or quit the game.
 */
package ralnora;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.KeyEvent;

import torrera.Command;
import torrera.Gamestate;
import torrera.GraphicsUtil;
import torrera.Rectangle;
import torrera.Sprite;
import torrera.StringUtil;

public class LevelGamestate extends Gamestate
{
	private World world = null;
	private String levelName;
	private boolean paused = false;
	private boolean showFps = true;

	/*************************************************************
	 *                        INITIALIZATION
	 *************************************************************/

	private void buildWorld()
	{
		world = new World();
		buildScene(world);
	}
	
	private void buildScene(World world)
	{
		int[][][] mapLayers = MapUtil.loadTiledMap(levelName);
		
		// Sizes come from layer 0; every layer up to MAX_LAYERS is read with the same rows and
		// columns.
		int rows = mapLayers[0].length;
		int cols = mapLayers[0][0].length;

		MapUtil.TileType[][] types = new MapUtil.TileType[rows][cols];
		
		// With 20 columns the world is 20 times 64, or 1280, pixels wide.
		world.setBounds(new Rectangle(0, 0, cols * Game.TILE_W, rows * Game.TILE_H));

		// Holds one terrain character per tile index; whitespace is stripped so the string can be
		// wrapped in the settings file.
		String terrainProperties = StringUtil.stripWhitespace(Game.attrs.getString("terrainProperties"));

		for (int lay = 0; lay < MapUtil.MAX_LAYERS; ++lay) {
			for (int r = 0; r < rows; ++r) {
				for (int c = 0; c < cols; ++c) {
					// Map values are one above the tile index, with 0 for no tile; both 0 and 1
					// end up as index 0.
					int idx = mapLayers[lay][r][c] - 1;
					if (idx < 0) {
						idx = 0;
					}
					
					MapUtil.TileType tileType = MapUtil.TileType.EMPTY;

					// These indices mark objects. Matching cases spawn a thing at the tile's
					// corner and add to a total in world.attrs. Every marker, even one without a
					// case such as 13, is then cleared to index 0, so no tile sprite is drawn for
					// it.
					if ((idx >= 8 && idx < 16) || (idx >= 48 && idx < 64) || (idx == 104)) {
						int tileX = c * Game.TILE_W;
						int tileY = r * Game.TILE_H;
						switch(idx) {
						// Items
						case 8:
						case 9:
							Factory.spawn("mushroom", world, tileX, tileY);
							break;
						case 10:
						case 11:
							Factory.spawn("zenball", world, tileX, tileY);
							world.attrs.changeInt("ZenballTotal", 1);
							break;
						case 12:
							Factory.spawn("shield", world, tileX, tileY);
							break; 
						
						// Bots
						case 62: {
							// The player also gets a scrolling controller; if a map has several of
							// these markers, the last one read becomes the player.
							Thing player = Factory.spawn("kangaroo", world, tileX, tileY);
							player.addController(new ScrollController(player, 80, 60));
							world.setPlayer(player);
							break; }
						case 63:
							Factory.spawn("vertical_flybot", world, tileX, tileY);
							world.attrs.changeInt("BotTotal", 1);
							break;
						case 61:
							Factory.spawn("flybot", world, tileX, tileY);
							world.attrs.changeInt("BotTotal", 1);
							break;
						case 60:
							Factory.spawn("harvestbot", world, tileX, tileY);
							world.attrs.changeInt("BotTotal", 1);
							break;
						case 59:
							Factory.spawn("axebot", world, tileX, tileY);
							world.attrs.changeInt("BotTotal", 1);
							break;
						case 104:
							Factory.spawn("bossbot", world, tileX, tileY);
							world.attrs.changeInt("BotTotal", 1);
							break;
							
						// Crap
						case 53:
							Factory.spawn("barrel", world, tileX, tileY);
							world.attrs.changeInt("BarrelTotal", 1);
							break;
						case 50:
						case 51:
							Factory.spawn("garbage", world, tileX, tileY);
							world.attrs.changeInt("GarbageTotal", 1);
							break;
						// People
						case 56:
							Factory.spawn("tourist01", world, tileX, tileY);
							world.attrs.changeInt("TouristTotal", 1);
							break;
						case 57:
							Factory.spawn("tourist02", world, tileX, tileY);
							world.attrs.changeInt("TouristTotal", 1);
							break;
							
						default:
							break;
						}
						idx = 0;
					}
					// Indices past the end of the property string are logged and read as index 0.
					if (idx >= terrainProperties.length()) {
						System.err.printf("Idx %d out of range at %d, %d\n", idx, c, r);
						idx = 0;
					}
					char c2 = terrainProperties.charAt(idx);
					switch(c2) {
					// These tiles register a trigger over the tile whose command posts
					// Rules.MSG_DIE to the player; a caret is also a platform, an asterisk is
					// shallow and an exclamation mark stays empty.
					case '!':
					case '^':
					case '*':
						world.addPlayerTrigger(new Command() {
							public void apply() {
								Game.getWorld().postMessage(Rules.MSG_DIE, 666, null, Game.getPlayer(), -1);
							}
						}, new Rectangle(c * Game.TILE_W, r * Game.TILE_H, Game.TILE_W, Game.TILE_H));
						tileType = MapUtil.TileType.EMPTY;
						if (c2 == '*') {
							tileType = MapUtil.TileType.SHALLOW;
						} else if (c2 == '^') {
							tileType = MapUtil.TileType.PLATFORM;
						}
						break;
						
					case '.':
						tileType = MapUtil.TileType.EMPTY;
						break;
					case '=':
						tileType = MapUtil.TileType.PLATFORM;
						break;
					case '/':
						tileType = MapUtil.TileType.LEFT_SLOPE;
						break;
					case '\\':
						tileType = MapUtil.TileType.RIGHT_SLOPE;
						break;
					case '#':
						// Zone on the tile above this one
						world.addZone(new Rectangle(c * Game.TILE_W, (r - 1) * Game.TILE_H, Game.TILE_W, Game.TILE_H),
							Rules.ZONE_PLANTING);
						tileType = MapUtil.TileType.BLOCK;
						world.attrs.changeInt("SproutTotal", 1);
						break;
					case 'b':
						tileType = MapUtil.TileType.BLOCK;
						break;
					case '_':
						tileType = MapUtil.TileType.SHALLOW;
						break;
					// Unknown characters are logged and the tile stays EMPTY.
					default:
						System.err.println("Unknown tile type: " + idx + ": " + terrainProperties.charAt(idx));
						break;
					}
					
					types[r][c] = tileType;
					
					// Index 0 draws nothing; other tiles become sprites showing frame idx of the
					// tiles frameset on the current layer.
					if (idx != 0) {
						Sprite sprite = new Sprite(Game.getFrameset("tiles"));
						sprite.setPos(c * Game.TILE_W, r * Game.TILE_H);
						sprite.setFrame(idx);
						world.addSprite(sprite, lay);
					}
				}
			}
			// types is rewritten for every cell on each layer, so at this point it holds just the
			// terrain layer's classification.
			if (lay == MapUtil.TERRAIN_LAYER) {
				MapUtil.buildWalls(types, world.getBodies());
			}
		}
		
		MapUtil.buildBorderWalls(world.getBounds(), world.getBodies());
	}

	public LevelGamestate(String mapToLoad)
	{
		levelName = mapToLoad;
	}

	/**
	 * A fresh world is built on each entry, so resetGamestate restarts the level from its map.
	 */
	public void enter() {
		buildWorld();
		update();
	}

	public void exit()
	{
		world = null;
	}

	/** Returns the world simulated by this game state */
	public World getWorld() { return world; }
	
	/*************************************************************
	 *                            UPDATE
	 *************************************************************/

	public void update()
	{
		// A paused world is still drawn but not advanced.
		if (!paused) {
			world.update();
		}
	}

	/*************************************************************
	 *                              DRAW
	 *************************************************************/

	public void draw(Graphics g)
	{
		world.draw(g);
		g.setFont(Game.font);
		// Needs a player in the world, since the zen value is read from it.
		GraphicsUtil.drawOutlineString(g, Color.WHITE, Color.BLACK, "Score: " + Game.getScore() + " (" + Game.getPlayer().getInt("zen")+ ")", 10, 28);
		if (showFps) {
			GraphicsUtil.drawOutlineString(g, Color.WHITE, Color.BLACK, "FPS: " + Game.fps, 10, 48);
			GraphicsUtil.drawOutlineString(g, Color.WHITE, Color.BLACK, "Karma: " + Game.getKarma(), 10, 68);
		}
		if (paused) 
			GraphicsUtil.drawOutlineString(g, Color.WHITE, Color.BLACK, "Paused : Press esc to quit", 300, 280);
	}

	/*************************************************************
	 *                           KEY EVENTS
	 *************************************************************/

	public void keyPressed(KeyEvent evt)
	{
		// Escape pauses first and quits only when already paused; any key other than P and F
		// unpauses.
		switch (evt.getKeyCode()){
		case KeyEvent.VK_ESCAPE:
			if(!paused) {
				paused = true;
			}
			else {
				Game.quit();
			}
			break;
		case KeyEvent.VK_P:
			paused = !paused;
			break;
		case KeyEvent.VK_F:
			showFps = !showFps;
			break;
		default:
			if (paused) {
				paused = false;
			}
		break;
		}
	}

	public void die()
	{
		super.die();
	}
}
