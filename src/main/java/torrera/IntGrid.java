/*
 * Fixed-size int grid stored row-major in one array at x + w * y; reads outside the bounds return
 * EXTERIOR_TILE and writes there are ignored.
 */
package torrera;

import java.io.Serializable;

/**
 * Grid of integers.
 */
public class IntGrid implements Serializable {

	protected int w, h;
	protected int[] tiles;

	public static int EXTERIOR_TILE = -1;

	public IntGrid(int w, int h) {
		setSize(w, h);
	}

	public IntGrid() {
	}

	public void setSize(int w, int h) {
		this.w = w;
		this.h = h;
		// Resizing discards all tile values and leaves them at 0.
		tiles = new int[w * h];
	}

	public int getWidth() {
		return w;
	}

	public int getHeight() {
		return h;
	}

	public boolean contains(int x, int y) {
		return ((x >= 0) && (y >= 0) && (x < w) && (y < h));
	}

	public int getTile(int x, int y) {
		if (contains(x, y)) {
			return tiles[x + w * y];
		} else {
			return EXTERIOR_TILE;
		}
	}

	public void setTile(int x, int y, int tile) {
		if (contains(x, y)) {
			tiles[x + w * y] = tile;
		}
	}
}
