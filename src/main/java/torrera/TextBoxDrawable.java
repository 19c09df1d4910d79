/*
 * Draws lines of white text outlined in black, starting at the box's top-left corner shifted by
 * the draw offset. The text is either given already split into lines or wrapped greedily to the
 * box width. Wrapping and drawing share one fixed font, and its metrics come from a 1x1 off-screen
 * image, so measuring needs no on-screen component.
 */
package torrera;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * Lines of outlined text inside a box.
 */
public class TextBoxDrawable implements Drawable {
    private static final Font FONT = new Font("SansSerif", Font.BOLD, 16);
    private static final FontMetrics METRICS
        = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).getGraphics().getFontMetrics(FONT);

    private String[] lines;
    private Rectangle box;

    /** One line each. */
    public TextBoxDrawable(String[] lines, Rectangle box) {
        this.lines = lines;
        this.box = box;
    }

    /** Words are wrapped to the box width; the text's own line breaks are kept. */
    public TextBoxDrawable(String text, Rectangle box) {
        this(wrap(text, box.getWidth()), box);
    }

    private static String[] wrap(String text, int width) {
        List<String> out = new ArrayList<String>();
        for (String paragraph : text.split("\n")) {
            String line = "";
            for (String word : paragraph.trim().split("\\s+")) {
                String longer = line.isEmpty() ? word : line + " " + word;
                // A word starts a new line only when the current line already holds text, so a
                // word wider than the box sits alone on its own line instead of leaving an empty
                // line before it.
                if (!line.isEmpty() && METRICS.stringWidth(longer) > width) {
                    out.add(line);
                    line = word;
                } else {
                    line = longer;
                }
            }
            // An empty paragraph splits to a single empty word, so blank lines in the text come
            // out as empty lines.
            out.add(line);
        }
        return out.toArray(new String[out.size()]);
    }

    public Point2 getSize() {
        return new Point2(box.getWidth(), box.getHeight());
    }

    public void draw(Graphics g, int x, int y) {
        g.setFont(FONT);
        // Adding the ascent puts the top of the first line at the box's top edge; each following
        // line moves down by the font's full line height.
        int baseline = box.getY() + y + METRICS.getAscent();
        for (String line : lines) {
            GraphicsUtil.drawOutlineString(g, Color.WHITE, Color.BLACK, line, box.getX() + x, baseline);
            baseline += METRICS.getHeight();
        }
    }
}
