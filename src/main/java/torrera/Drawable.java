package torrera;

import java.awt.Graphics;

/**
 * Defines an object with an overall size which can draw itself.
 */
public interface Drawable {
    /**
     * Returns the size of the drawable.
     */
    Point2 getSize();

    /**
     * Draws the object at the given coordinates.
     */
    void draw(Graphics g, int x, int y);
}
