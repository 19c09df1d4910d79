/*
 * Draws its inherited image shifted by a fixed offset from the position the caller passes to draw.
 */
package torrera;

import java.awt.Graphics;
import java.awt.Image;

public class OffsetImageDrawable extends ImageDrawable {

	private int offX = 0;
	private int offY = 0;

	public OffsetImageDrawable(Image image, int offX, int offY) {
		super(image);
		this.offX = offX;
		this.offY = offY;
	}

	public void draw(Graphics g, int x, int y) {
		g.drawImage(image, x + offX, y + offY, null);
	}
}
