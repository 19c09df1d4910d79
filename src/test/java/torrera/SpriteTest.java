/*
 * Builds a sprite from two frames with different bounds and puts it in a QuadTree layer. Checks
 * that movement, frame changes and setPos keep both its bounds and its place in the layer current.
 */
package torrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class SpriteTest {
    static ImageDrawable frame(Rectangle bounds) {
        ImageDrawable frame = new ImageDrawable(new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB));
        frame.setBounds(bounds);
        return frame;
    }

    static boolean found(SpatialIndex index, Rectangle rect, Sprite sprite) {
        for (RectangleBounded object : index.intersecting(rect)) {
            if (object == sprite) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void spriteMovesAndAnimatesWithItsLayerKeptCurrent() {
        // One action, {0,1,1}: frames 0, 1 and 1 in turn.
        Frameset frameset = new Frameset(
            new Drawable[] { frame(new Rectangle(16, 8, 32, 56)), frame(new Rectangle(0, 0, 64, 64)) },
            new int[][] { { 0, 1, 1 } });
        Sprite sprite = new Sprite(frameset);
        sprite.setPos(100, 100);
        QuadTree layer = new QuadTree();
        layer.add(sprite);
        sprite.setIndex(layer);

        sprite.setVelocity(5, -3);
        sprite.moveAlongTrajectory();
        sprite.moveAlongTrajectory();
        // Two steps of (5,-3) from (100,100) give (110,94); the bounds add frame 0's offset (16,8)
        // to give (126,102).
        assertEquals(110, sprite.getX());
        assertEquals(94, sprite.getY());
        Rectangle bounds = sprite.getBounds();
        assertEquals(126, bounds.getX());
        assertEquals(102, bounds.getY());
        assertEquals(16, sprite.getTopX());

        sprite.nextFrame();
        assertEquals(64, sprite.getBounds().getWidth());
        sprite.nextFrame();
        sprite.nextFrame();
        // The third step wraps the action back to frame 0, whose width is 32.
        assertEquals(0, sprite.getActionFrame());
        assertEquals(32, sprite.getBounds().getWidth());

        // With no update call, the layer finds the sprite only at its new position plus the frame
        // offset, (5016,5008).
        sprite.setPos(5000, 5000);
        assertFalse(found(layer, new Rectangle(100, 90, 64, 64), sprite));
        assertTrue(found(layer, new Rectangle(5016, 5008, 1, 1), sprite));
    }
}
