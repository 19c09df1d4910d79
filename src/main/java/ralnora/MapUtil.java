package ralnora;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import torrera.FileUtil;
import torrera.LineSurface;
import torrera.Rectangle;
import torrera.SpatialIndex;
import torrera.XmlUtil;

/**
 * Utility functions for loading Tiled levels.
 * @see <a href="http://www.mapeditor.org/">Tiled Map Editor</a>
 */
public class MapUtil {
	public enum TileType { EMPTY, PLATFORM, BLOCK, LEFT_SLOPE, RIGHT_SLOPE, DIRT, SHALLOW };
	public enum Tiletype { EMPTY, PLATFORM, BLOCK, LEFT_SLOPE, RIGHT_SLOPE, DIRT, LETHAL };
	
	public static final int MAX_LAYERS = 3;
	public static final int BACKGROUND_LAYER = 0;
	public static final int TERRAIN_LAYER = 1;
	public static final int ENTITY_LAYER = 2;

	/**
	 * Fills tiles row by row from the layer's own width and height attributes, so tiles must have
	 * at least that many rows and columns. The data must hold width * height ints. Base64 is
	 * decoded before gunzipping because the gzip stream is what was base64-encoded.
	 */
	private static void decodeLayer(Element layer, int tiles[][]) {
		Element dataNode = (Element)layer.getElementsByTagName("data").item(0);
		byte[] base64Data = FileUtil.decodeBase64Data(dataNode.getTextContent().trim());
		byte[] gzippedData = FileUtil.decodeGzippedData(base64Data);
		int[] intTiles = FileUtil.byteToIntArray(gzippedData);
		int width = Integer.parseInt(layer.getAttribute("width"));
		int height = Integer.parseInt(layer.getAttribute("height"));
		int i = 0;

		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				tiles[y][x] = intTiles[i++];
	}
	
	/**
	 * Load a map created in <a href="http://www.mapeditor.org/">Tiled Map
	 * Editor</a> as a 3D Integer array. Supports only base-64 encoding and
	 * gzipping of tile data at the moment.
	 * 
	 * Each map can have 3 layers, @see #BACKGROUND_LAYER,
	 * @see #TERRAIN_LAYER, @see #ENTITY_LAYER.
	 * 
	 * Currently expects the layers in order and without skipping any layers
	 * in between. A map with a single layer is loaded as the terrain layer.
	 * 
	 * @param filename The filename of the level to be loaded (e.g.
	 *        "levels/level1.tmx").
	 * @return The loaded Tiled-format level in a format suitable for the
	 *         TileMap constructor.
	 */
	public static int[][][] loadTiledMap(String filename) {
		Element map = XmlUtil.loadDocumentElement(filename);
		int width = Integer.parseInt(map.getAttribute("width"));
		int height = Integer.parseInt(map.getAttribute("height"));
		NodeList layers = map.getElementsByTagName("layer");
		int layerCount = layers.getLength();
		// Always MAX_LAYERS deep, so layers the file lacks stay all zeros.
		int tiles[][][] = new int[MAX_LAYERS][height][width];

		// Without this switch nothing about layer order would need be known.
		switch (layerCount) {
		// Catches every count other than 1 and 2 and decodes the first three layers. The warning
		// prints whenever the count isn't exactly three.
		default:
			if (layerCount != 3)
				System.err.println("More than 3 layers defined in '" +
						filename + "', only processing first 3.");
			decodeLayer((Element) layers.item(0), tiles[BACKGROUND_LAYER]);
			decodeLayer((Element) layers.item(1), tiles[TERRAIN_LAYER]);
			decodeLayer((Element) layers.item(2), tiles[ENTITY_LAYER]);
			break;

		case 2:
			decodeLayer((Element) layers.item(0), tiles[BACKGROUND_LAYER]);
			decodeLayer((Element) layers.item(1), tiles[TERRAIN_LAYER]);
			break;

		case 1:
			// A single layer is treated as terrain, leaving background and entity layers zeroed.
			decodeLayer((Element) layers.item(0), tiles[TERRAIN_LAYER]);
			break;
		}

		return tiles;
	}

	/**
	 * Right and bottom are x + width and y + height; for example, bounds at 0,0 sized 640x480 give
	 * edges at 640 and 480. The walls run in the opposite direction to the block walls in
	 * buildWalls.
	 */
	public static void buildBorderWalls(Rectangle bounds, SpatialIndex world) {
		int left = bounds.getX();
		int top = bounds.getY();
		int right = bounds.getX() + bounds.getWidth();
		int bottom = bounds.getY() + bounds.getHeight();
		world.add(new LineSurface(left, top, left, bottom));
		world.add(new LineSurface(left, bottom, right, bottom));
		world.add(new LineSurface(right, bottom, right, top));
		world.add(new LineSurface(right, top, left, top));
	}

	/**
	 * SHALLOW counts as blocky, so a shallow tile drops its side walls next to blocks and other
	 * shallow tiles.
	 */
	public static boolean isBlocky(TileType type) {
		return (type == TileType.BLOCK) || (type == TileType.SHALLOW);
	}

	/**
	 * Build a Spatial Index from given geometry expressed in tiletypes. The spatial index
	 * will be suitable for use with <code>Body</code>, <code>CollisionSystem</code>.
	 * @param terrain The geometry expressed in tiletypes, each element of which should
	 * correspond to a tile.
	 * @param spatialIndex A spatial index created with desired granularity and bounds.
	 */
	public static void buildWalls(TileType[][] terrain, SpatialIndex spatialIndex) {
		// Needs at least one row, and every row is assumed to be as long as the first.
		int rows = terrain.length;
		int cols = terrain[0].length;

		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {
				// Neighbours outside the grid count as EMPTY, so edge tiles always get their outer
				// walls.
				TileType top = ((row > 0) ? terrain[row - 1][col] : TileType.EMPTY);
				TileType bottom = ((row < (rows - 1)) ? terrain[row + 1][col] : TileType.EMPTY);
				TileType left = ((col > 0) ? terrain[row][col - 1] : TileType.EMPTY);
				TileType right = ((col < (cols - 1)) ? terrain[row][col + 1] : TileType.EMPTY);
				TileType current = terrain[row][col];

				// Tiles are 64 px square; row 2, col 3 spans x 192..256 and y 128..192. This slope
				// rises from bottom-left to top-right.
				if (current == TileType.LEFT_SLOPE)
					spatialIndex.add(new LineSurface(col * 64, row * 64 + 64, col * 64 + 64, row * 64));

				// Runs from top-left down to bottom-right.
				if (current == TileType.RIGHT_SLOPE)
					spatialIndex.add(new LineSurface(col * 64, row * 64, col * 64 + 64, row * 64 + 64));

				// The top sits at half height (+32), so the side walls cover only the lower half.
				if (current == TileType.SHALLOW) {
					spatialIndex.add(new LineSurface(col * 64, row * 64 + 32, col * 64 + 64, row * 64 + 32)); // top
					if (!isBlocky(right)) spatialIndex.add(new LineSurface(col * 64 + 64, row * 64 + 32, col * 64 + 64, row * 64 + 64)); // right
					if (!isBlocky(bottom)) spatialIndex.add(new LineSurface(col * 64 + 64, row * 64 + 64, col * 64, row * 64 + 64)); // bottom
					if (!isBlocky(left)) spatialIndex.add(new LineSurface(col * 64, row * 64 + 64, col * 64, row * 64 + 32)); // left
				}

				// A PLATFORM gets only this top surface, with no sides or bottom.
				if ((current == TileType.PLATFORM) || (current == TileType.BLOCK)) {
					spatialIndex.add(new LineSurface(col * 64, row * 64, col * 64 + 64, row * 64)); // top collision
					if (current == TileType.BLOCK) { // right, bottom and left collision for block-type
						// Block sides are skipped only against another BLOCK, unlike isBlocky, so
						// a block next to a shallow tile keeps its side wall.
						if (right != TileType.BLOCK) spatialIndex.add(new LineSurface(col * 64 + 64, row * 64, col * 64 + 64, row * 64 + 64)); // right
						if (bottom != TileType.BLOCK) spatialIndex.add(new LineSurface(col * 64 + 64, row * 64 + 64, col * 64, row * 64 + 64)); // bottom
						if (left != TileType.BLOCK) spatialIndex.add(new LineSurface(col * 64, row * 64 + 64, col * 64, row * 64)); // left
					}
				}
			}
		}
	}
}
