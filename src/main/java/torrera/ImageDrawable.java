/*
 * Draws an AWT image at a given position and carries a rectangle bound that starts at (0, 0) with
 * the image's size and can be replaced by setBounds.
 */
package torrera;

import java.awt.Graphics;
import java.awt.Image;

public class ImageDrawable implements Drawable, RectangleBounded
{
    protected Image image;
    protected Rectangle bounds;

    public ImageDrawable(Image image)
    {
        this.image = image;
        resetBounds();
    }

    /**
     * Image.getWidth and getHeight return -1 while the size is not yet known.
     */
    public Point2 getSize()
    {
        return new Point2(image.getWidth(null), image.getHeight(null));
    }

    public Rectangle getBounds()
    {
        return bounds;
    }

    public void resetBounds()
    {
        bounds = new Rectangle(new Point2(0, 0), getSize());
    }

    public void setBounds(Rectangle newBounds)
    {
        bounds = newBounds;
    }

    public void draw(Graphics g, int x, int y)
    {
        g.drawImage(image, x, y, null);
    }

    public Image getImage()
    {
        return image;
    }

    @Override
    public String toString()
    {
        return "ImageDrawable: " + image.toString();
    }
}
