/*
 * Tiles a repeating image over a screen-sized area, shifting the tile grid by the drawing offset.
 */
package torrera;

import java.awt.Graphics;
import java.awt.Image;

/**
 * Draws a background from an image.
 *
 * Image must tile in both directions.
 */
public class BackgroundImageDrawable extends ImageDrawable {

    public BackgroundImageDrawable(Image img, int w, int h) {
        super(img);
        screenW = w;
        screenH = h;

        imageW = img.getWidth(null);
        imageH = img.getHeight(null);
    }

    public void draw(Graphics g, int x, int y) {
        // One extra tile on each side covers partly visible tiles lost to integer division; with
        // y=-300, imageH=256 and screenH=480, rows 0 through 3 are drawn.
        for(int i = -y/imageH - 1; i < (-y + screenH)/imageH + 1; i++) {
            for(int j = -x/imageW - 1; j < (-x + screenW)/imageW + 1; j++) {
                g.drawImage(image, j*imageW+x, i*imageH+y, null);
            }
        }
    }

    int screenW, screenH;
    int imageW, imageH;
}
