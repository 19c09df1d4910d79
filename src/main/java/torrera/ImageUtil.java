/*
 * Loads images from resource paths and derives new images from them: tiles, scaled, rotated,
 * grayscale and tinted copies, letter tiles, and a palette-indexed int array. Loading goes
 * findImageResource, then ImageIcon, then registration with the shared MediaTracker, then a copy
 * into a screen-compatible translucent image. The static loadDir and mediaTracker are shared by
 * all callers, and a tracker must be set before loading for waitUntilImagesLoaded to wait on
 * anything. Most transforms first copy into an ARGB BufferedImage through createCopy and then edit
 * pixels with getRGB and setRGB.
 */
package torrera;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 A class which manipulates images loaded from the hard disk.
 */
public class ImageUtil {

	/**
	 * Tried in order, so an exact path is found before any suffixed one.
	 */
	private static String[] extensions = new String[] { "", ".png", ".gif", ".jpg", ".jpeg", ".tga" };

	/** The default path for loading images, e.g. "/images/". */
	public static String loadDir = "";

	private static MediaTracker mediaTracker = null;

	public static void setMediaTracker(MediaTracker mediaTracker) { ImageUtil.mediaTracker = mediaTracker; }

	public static void setMediaTracker(Component c) { ImageUtil.mediaTracker = new MediaTracker(c); }

	public static void setLoadDir(String newLoadDir) { loadDir = newLoadDir; }

	/**
	 * Returns the first URL FileUtil yields for loadDir + path + suffix, so "hero" tries "hero",
	 * then "hero.png", and so on; returns null when none resolves.
	 */
	public static URL findImageResource(String path) {
		for (int i = 0; i < extensions.length; i++) {
			URL result = FileUtil.getFileUrl(loadDir + path + extensions[i]);
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	public static Image loadImage(String path) {
		URL url = findImageResource(path);
		if (url != null) {
			Image img = new ImageIcon(url).getImage();
			if (img == null) {
				System.out.println("Couldn't load image " + url);
				return null;
			}
			// Tracked before the copy so waitUntilImagesLoaded can block on this image; with no
			// tracker set the registration is skipped.
			trackImage(img);
			return createVolatileImage(img);
		} else {
			System.out.println("Couldn't find image file " + path);
			return null;
		}
	}

	private static void trackImage(Image image) {
		if (mediaTracker != null) {
			// Every image gets ID 1, so all tracked images form one group.
			mediaTracker.addImage(image, 1);
		}
	}

	public static void waitUntilImagesLoaded() {
		if (mediaTracker != null) {
			// Wait for the image to load
			try {
				mediaTracker.waitForAll();
			} catch (Exception e) {
				System.out.println("MediaTracker exception: " + e);
			}
			// See if it loaded alright
			if (mediaTracker.isErrorAny()) {
				Object[] list = mediaTracker.getErrorsAny();
				for (int i = 0; i < list.length; i++) {
					System.out.println("Tracking error with " + list[i]);
					mediaTracker.removeImage((Image) list[i]);
				}
			}
		} else {
			System.out.println("No MediaTracker!");
		}
	}

	public static BufferedImage createImage(Point2 size) {
		return new BufferedImage(size.getX(), size.getY(), BufferedImage.TYPE_INT_ARGB);
	}

	public static BufferedImage createCopy(Image image) {
		// getWidth(null) is -1 while an image is still loading, so the source should be fully
		// loaded first.
		int w = image.getWidth(null);
		int h = image.getHeight(null);
		BufferedImage result = createImage(new Point2(w, h));
		result.getGraphics().drawImage(image, 0, 0, null);
		return result;
	}

	public static BufferedImage createCopy(Drawable dw) {
		BufferedImage result = createImage(dw.getSize());
		dw.draw(result.getGraphics(), 0, 0);
		return result;
	}

	public static Image[] createImageArray(Image source, Point2 tileSize) {
		// Integer division drops partial tiles: a 100x40 source with 16x16 tiles gives 6 columns
		// and 2 rows, so 12 tiles, stored row-major at x + y * columns.
		int columns = source.getWidth(null) / tileSize.getX();
		int rows = source.getHeight(null) / tileSize.getY();
		Image[] result = new Image[columns * rows];
		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < columns; x++) {
				BufferedImage tile = createImage(tileSize);
				// Drawing the source at a negative offset moves tile (x, y) to the origin, and the
				// rest falls outside the tile image.
				tile.getGraphics().drawImage(source, -x * tileSize.getX(), -y * tileSize.getY(), null);
				result[x + y * columns] = createVolatileImage(tile);
			}
		}

		return result;
	}

	public static int imageArraySize(Image source, Point2 tileSize) {
		// Gives the same count createImageArray produces, without drawing anything.
		return source.getWidth(null) / tileSize.getX() *
				(source.getHeight(null) / tileSize.getY());
	}

	public static Image createGraphicsScaledCopy(Image source, double xScale, double yScale) {
		int w = source.getWidth(null);
		int h = source.getHeight(null);
		// The target size is truncated: a width of 10 at scale 1.5 gives 15, and at 0.33 gives 3.
		Image result = createImage(new Point2((int) (xScale * w), (int) (yScale * h)));
		Graphics2D g = ((Graphics2D) result.getGraphics());
		g.scale(xScale, yScale);
		g.drawImage(source, 0, 0, null);
		return result;
	}

	public static Image createPixelScaledCopy(Image source, int xScale, int yScale) {
		BufferedImage input = createCopy(source);
		int w = input.getWidth(null);
		int h = input.getHeight(null);
		BufferedImage output = createImage(new Point2(w * xScale, h * yScale));
		// Each source pixel becomes an xScale by yScale block with no blending, so a 2x1 image
		// scaled by 3 and 2 becomes 6x2.
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				for (int yy = 0; yy < yScale; yy++) {
					for (int xx = 0; xx < xScale; xx++) {
						output.setRGB(x * xScale + xx, y * yScale + yy, input.getRGB(x, y));
					}
				}
			}
		}

		return output;
	}

	public static Image createScaledCopy(Image source, int xScale, int yScale) {
		// The int factors widen to double, so this takes the Graphics2D scaling path rather than
		// pixel replication.
		return createGraphicsScaledCopy(source, xScale, yScale);
	}

	public static Image createRotatedCopy(Image source, double angleInRadians) {
		// Waiting first makes getWidth and getHeight report real sizes for freshly loaded sources.
		waitUntilImagesLoaded();
		int w = source.getWidth(null);
		int h = source.getHeight(null);
		Image result = createImage(new Point2(w, h));
		Graphics2D g = ((Graphics2D) result.getGraphics());
		// Rotates about the center into a canvas of the same size, so corners that rotate outside
		// it are clipped.
		g.translate(w / 2, h / 2);
		g.rotate(angleInRadians);
		g.drawImage(source, -(w / 2), -(h / 2), null);
		return result;
	}

	public static Image createGrayscaleCopy(Drawable source, double correction) {
		BufferedImage result = createCopy(source);
		for (int y = 0; y != result.getHeight(null); y++) {
			for (int x = 0; x != result.getWidth(null); x++) {
				int rgb = result.getRGB(x, y);
				int a = rgb & 0xFF000000;
				int r = (rgb & 0x00FF0000) >> 16;
				int g = (rgb & 0x0000FF00) >> 8;
				int b = (rgb & 0x000000FF);
				// The weights sum to 1.0, so equal channels of 100 stay 100 at correction 1;
				// correction scales the weighted sum.
				int gray = (int) (correction * ((0.3 * r) + (0.59 * g) + (0.11 * b)));
				result.setRGB(x, y, a | (gray << 16) | (gray << 8) | gray);
			}
		}
		return result;
	}

	public static Image createColorizedCopy(Image source, Color newColor) {
		BufferedImage result = createCopy(source);
		// Dividing by 256 maps a channel of 255 to just under 1, so a source red of 200 with a new
		// red of 128 becomes 100.
		double newR = newColor.getRed() / 256.0;
		double newG = newColor.getGreen() / 256.0;
		double newB = newColor.getBlue() / 256.0;

		for (int y = 0; y != result.getHeight(null); y++) {
			for (int x = 0; x != result.getWidth(null); x++) {
				int rgb = result.getRGB(x, y);
				int a = rgb & 0xFF000000;
				int r = (int) (newR * ((rgb & 0x00FF0000) >> 16));
				int g = (int) (newG * ((rgb & 0x0000FF00) >> 8));
				int b = (int) (newB * (rgb & 0x000000FF));

				result.setRGB(x, y, a | (r << 16) | (g << 8) | b);
			}
		}
		return result;
	}

	public static boolean containsAlpha(Image image) {
		BufferedImage copy = createCopy(image);
		for (int y = 0; y != image.getHeight(null); y++) {
			for (int x = 0; x != image.getWidth(null); x++) {
				int rgb = copy.getRGB(x, y);
				int a = rgb & 0xFF000000;
				// Returns true on the first pixel whose alpha byte is zero, that is, fully
				// transparent; partly transparent pixels do not count.
				if (a == 0) {
					return true;
				}
			}
		}
		return false;
	}

	public static BufferedImage createVolatileImage(Image source) {
		// Copies the source into a translucent image compatible with the default screen device's
		// configuration.
		BufferedImage img = GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getDefaultScreenDevice().getDefaultConfiguration().createCompatibleImage(
						source.getWidth(null),
						source.getHeight(null),
						Transparency.TRANSLUCENT);
		img.getGraphics().drawImage(source, 0, 0, null);
		return img;
	}

	public static Image makeLetterSprite(char c, Color color) {
		Image result = createImage(new Point2(16, 16));
		Graphics g = result.getGraphics();
		g.setColor(GraphicsUtil.BLACK);
		// Leaves the top row and left column transparent around a black 15x15 square.
		g.fillRect(1, 1, 15, 15);
		g.setColor(color);
		GraphicsUtil.drawLetterToTile(g, c);
		return result;
	}

	public static Image makeLetterTile(char c, Color color) {
		Image result = createImage(new Point2(16, 16));
		Graphics g = result.getGraphics();
		// The background is the letter color passed through GraphicsUtil.scaleColor with factor
		// 0.2, filling all 16x16 pixels.
		g.setColor(GraphicsUtil.scaleColor(0.2, color));
		g.fillRect(0, 0, 16, 16);
		g.setColor(color);
		GraphicsUtil.drawLetterToTile(g, c);
		return result;
	}

	/**
	 * Reads a palette from the top rows of the image and returns, for the rows below it, each
	 * pixel's palette index.
	 */
	public static int[][] makeArrayFromLutImage(Drawable input) {
		BufferedImage img = ImageUtil.createImage(input.getSize());
		int w = img.getWidth(null);
		int h = img.getHeight(null);
		input.draw(img.getGraphics(), 0, 0);

		// The palette row starts at the top left and ends where its first color repeats
		Map<Integer, Integer> map = new HashMap<Integer, Integer>();
		// Walks pixels row-major from (0, 0), recording each color's index, until the top-left
		// color appears again; the image must contain it again, as the walk has no other stop.
		int i = 0;
		int rgb = img.getRGB(0, 0);
		map.put(rgb, 0);
		do {
			i++;
			rgb = img.getRGB(i % w, i / w);
			if (rgb != img.getRGB(0, 0)) {
				map.put(rgb, i);
			}
		} while (rgb != img.getRGB(0, 0));

		// i now indexes the last palette entry: with width 4, six colors at indices 0 to 5 and the
		// repeat at 6, i becomes 5 and the palette spans 1 + 5 / 4 = 2 rows.
		i--;

		h = h - (1 + i / w);
		// With height 10 in that example, h becomes 8 and yoff 2, so the palette rows are skipped.
		int yoff = img.getHeight(null) - h;

		int[][] result = new int[h][w];

		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				Integer key = img.getRGB(x, y + yoff);
				if (map.containsKey(key)) {
					result[y][x] = map.get(key);
				} else {
					// Colors not in the palette get 0, the same index as the first palette color.
					result[y][x] = 0;
				}
			}
		}

		return result;
	}

	public static Image addAlphaComponent(Image input, int alphaKey) {
		BufferedImage output = createCopy(input);
		for (int y = 0; y != output.getHeight(null); y++) {
			for (int x = 0; x != output.getWidth(null); x++) {
				int rgb = output.getRGB(x, y);
				// Only RGB is compared; matching pixels keep their color but get alpha 0, and all
				// other pixels are unchanged.
				if ((rgb & 0x00FFFFFF) == (alphaKey & 0x00FFFFFF)) {
					output.setRGB(x, y, rgb & 0x00FFFFFF);
				}
			}
		}
		return output;
	}
}
