/*
 * Checks ImageUtil and the image drawables on small images built pixel by pixel. The tests cover
 * loading, colour keying, scaling, rotation, grey and colourized copies, cutting sheets into
 * tiles, reading a palette grid, loading framesets from settings.xml, and where tiled backgrounds
 * and offset images put their pixels. Pixels are read back through pixel(), which copies any Image
 * into a BufferedImage first.
 */
package torrera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class ImagesTest {
    /**
     * Pixels are filled in row order from argb. Any pixel left over stays transparent 0.
     */
    static BufferedImage image(int w, int h, int... argb) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < argb.length; i++) {
            image.setRGB(i % w, i / w, argb[i]);
        }
        return image;
    }

    static int pixel(Image image, int x, int y) {
        return ImageUtil.createCopy(image).getRGB(x, y);
    }

    @Test
    public void imagesLoadAndGetKeyedScaledRotatedGrayedAndColourized() {
        // The path is given without a file extension. A missing picture gives null rather than an
        // exception.
        Image loaded = ImageUtil.loadImage("data/gfx/zenball");
        assertEquals(32, loaded.getWidth(null));
        assertNull(ImageUtil.loadImage("data/gfx/no_such_picture"));

        BufferedImage source = image(2, 1, 0xFFFF00FF, 0xFFFF0000);
        Image keyed = ImageUtil.addAlphaComponent(source, 0xFF00FF);
        // The keyed colour becomes fully transparent. Other pixels keep their colour and full
        // alpha.
        assertEquals(0, pixel(keyed, 0, 0) >>> 24);
        assertEquals(0xFFFF0000, pixel(keyed, 1, 0));
        assertTrue(ImageUtil.containsAlpha(keyed));
        // The source has an alpha channel, yet it does not count as containing alpha because every
        // pixel in it is opaque.
        assertFalse(ImageUtil.containsAlpha(source));

        // Both ways of scaling turn the 2 by 1 source into 4 by 3. Pixel (1, 2) still comes from
        // source column 0, and pixel (2, 0) from source column 1.
        for (Image scaled : new Image[] { ImageUtil.createScaledCopy(source, 2, 3), ImageUtil.createPixelScaledCopy(source, 2, 3) }) {
            assertEquals(4, scaled.getWidth(null));
            assertEquals(3, scaled.getHeight(null));
            assertEquals(0xFFFF00FF, pixel(scaled, 1, 2));
            assertEquals(0xFFFF0000, pixel(scaled, 2, 0));
        }

        BufferedImage corner = image(4, 4, 0xFF00FF00);
        // Only pixel (0, 0) is set. A half turn must move it to the opposite corner, (3, 3).
        assertEquals(0xFF00FF00, pixel(ImageUtil.createRotatedCopy(corner, Math.PI), 3, 3));

        Image gray = ImageUtil.createGrayscaleCopy(new ImageDrawable(source), 1.0);
        assertEquals(0xFF4C4C4C, pixel(gray, 1, 0));
        Image colourized = ImageUtil.createColorizedCopy(source, new Color(128, 0, 0));
        assertEquals(0xFF7F0000, pixel(colourized, 1, 0));
    }

    @Test
    public void sheetsCutIntoTilesKeepingTranslucencyAndLetterTilesFillTheirBackground() {
        // 100 / 16 gives 6 columns and 40 / 16 gives 2 rows, so 12 tiles. The leftover edge pixels
        // are dropped, and the 0x80 alpha is kept.
        Image[] tiles = ImageUtil.createImageArray(image(100, 40, 0x80FF0000), new Point2(16, 16));
        assertEquals(12, tiles.length);
        assertEquals(0x80FF0000, ((BufferedImage) tiles[0]).getRGB(0, 0));
        assertEquals(12, ImageUtil.imageArraySize(image(100, 40), new Point2(16, 16)));
        Image tile = ImageUtil.makeLetterTile('A', new Color(250, 100, 50));
        assertEquals(0xFF32140A, pixel(tile, 0, 0));
        Image sprite = ImageUtil.makeLetterSprite('A', Color.WHITE);
        // The letter sprite's corner is transparent, and the pixel one step in is opaque black.
        assertEquals(0, pixel(sprite, 0, 0));
        assertEquals(0xFF000000, pixel(sprite, 1, 1));
    }

    @Test
    public void lutImageMapsColoursBelowThePaletteToTheirIndices() {
        // The top row is the palette, so a, b and c map to 0, 1 and 2. a maps to 0 even though it
        // also sits at column 3. The colour unknown, which is not in the palette, maps to 0. Only
        // the rows below the palette become grid rows, which is why there are 2.
        int a = 0xFF000001, b = 0xFF000002, c = 0xFF000003, unknown = 0xFF123456;
        BufferedImage lut = image(4, 3,
            a, b, c, a,
            c, b, a, unknown,
            b, b, c, c);
        int[][] grid = ImageUtil.makeArrayFromLutImage(new ImageDrawable(lut));
        assertEquals(2, grid.length);
        assertArrayEquals(new int[] { 2, 1, 0, 0 }, grid[0]);
        assertArrayEquals(new int[] { 1, 1, 2, 2 }, grid[1]);
    }

    @Test
    public void framesetsLoadWithDoubledBoundsAndTheirActions() {
        Frameset kangaroo = null, tiles = null;
        for (Frameset frameset : Frameset.loadFramesets("data/settings.xml")) {
            if (frameset.getName().equals("kangaroo")) {
                kangaroo = frameset;
            } else if (frameset.getName().equals("tiles")) {
                tiles = frameset;
            }
        }
        // Frame counts are per action. The kangaroo has 3 frames in action 0 and 1 frame in action
        // 4.
        assertEquals(3, kangaroo.getNumFrames(0));
        assertEquals(1, kangaroo.getNumFrames(4));
        ImageDrawable frame = (ImageDrawable) kangaroo.getFrame(7, 2);
        // A 64 by 64 frame carries bounds 16, 8, 32, 56. The kangaroo tests in ralnora rely on
        // that 16 px left offset.
        assertEquals(new Point2(64, 64), frame.getSize());
        Rectangle bounds = frame.getBounds();
        assertEquals("16 8 32 56", bounds.getX() + " " + bounds.getY() + " " + bounds.getWidth() + " " + bounds.getHeight());

        assertEquals(112, tiles.getNumFrames());
        assertEquals(17, tiles.getFrameIndex(17, 0));
        // A missing framesets file gives null rather than an empty list.
        assertNull(Frameset.loadFramesets("no/such/framesets.xml"));
    }

    @Test
    public void backgroundTilesTheViewAndOffsetImagesShiftTheirDrawing() {
        BufferedImage tile = image(10, 10);
        tile.setRGB(0, 0, 0xFFFF0000);
        BufferedImage view = image(35, 25);
        // With offset (-3, 4), each copy of the tile's corner pixel lands where x + 3 and y - 4
        // are multiples of 10, for example at (7, 4). Every other pixel must stay untouched.
        new BackgroundImageDrawable(tile, 35, 25).draw(view.getGraphics(), -3, 4);
        for (int y = 0; y < 25; y++) {
            for (int x = 0; x < 35; x++) {
                boolean tileCorner = (x + 3) % 10 == 0 && (y - 4 + 10) % 10 == 0;
                assertEquals(x + "," + y, tileCorner ? 0xFFFF0000 : 0, view.getRGB(x, y));
            }
        }

        BufferedImage shifted = image(20, 20);
        new OffsetImageDrawable(tile, 2, 3).draw(shifted.getGraphics(), 5, 5);
        // The offset (2, 3) is added to the draw position (5, 5), so the red corner pixel lands at
        // (7, 8).
        assertEquals(0xFFFF0000, shifted.getRGB(7, 8));
    }
}
