/*
 * Gathers static drawing helpers: a sixteen-entry opaque palette with named aliases, outlined
 * text, integer line rasterizing, color scaling and drawing a single letter into a tile.
 */
package torrera;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

public class GraphicsUtil
{
    /**
     * Opaque ARGB colors indexed 0 to 15; the named constants below alias these entries.
     */
    public static final Color[] egaColors = new Color[]
    {
        new Color(0xFF000000),
        new Color(0xFF000080),
        new Color(0xFF006000),
        new Color(0xFF006080),
        new Color(0xFF600000),
        new Color(0xFF802080),
        new Color(0xFF804020),
        new Color(0xFFA0A0A0),
        new Color(0xFF606060),
        new Color(0xFF0060E0),
        new Color(0xFF00E000),
        new Color(0xFF00C0E0),
        new Color(0xFFE02040),
        new Color(0xFFC040E0),
        new Color(0xFFE0E000),
        new Color(0xFFE0E0E0),
    };

    public static final Color BLACK = egaColors[0];
    public static final Color BLUE = egaColors[1];
    public static final Color GREEN = egaColors[2];
    public static final Color CYAN = egaColors[3];
    public static final Color RED = egaColors[4];
    public static final Color MAGENTA = egaColors[5];
    public static final Color BROWN = egaColors[6];
    public static final Color LIGHT_GRAY = egaColors[7];
    public static final Color GRAY = egaColors[8];
    public static final Color LIGHT_BLUE = egaColors[9];
    public static final Color LIGHT_GREEN = egaColors[10];
    public static final Color LIGHT_CYAN = egaColors[11];
    public static final Color PINK = egaColors[12];
    public static final Color LIGHT_MAGENTA = egaColors[13];
    public static final Color YELLOW = egaColors[14];
    public static final Color WHITE = egaColors[15];
    
    /**
     * Draws the outline copy one pixel right, down and diagonally, then the body on top, and
     * restores the caller's color.
     */
    public static void drawOutlineString(Graphics g, Color body, Color outline, String str, int x, int y)
    {
        Color initialColor = g.getColor();
        
        g.setColor(outline);
        g.drawString(str, x + 1, y + 1);
        g.drawString(str, x + 1, y + 0);
        g.drawString(str, x + 0, y + 1);
        
        g.setColor(body);
        g.drawString(str, x, y);
        
        g.setColor(initialColor);
    }
    
    /**
     * Rasterizes the line with integer error stepping along the longer axis, with ties going to
     * the y axis. out[0] holds x and out[1] holds y, one point per step including both ends. For
     * (0, 0) to (4, 2): dx 4, dy 2, points (0, 0), (1, 1), (2, 1), (3, 2), (4, 2).
     */
    public static int[][] makeLinePoints(int x1, int y1, int x2, int y2)
    {
        int xi = x1, yi = y1;
        
        int dx = x2 - x1;
        int dy = y2 - y1;
        
        int moveXx;
        int moveYx;
        int moveXy;
        int moveYy;
        int udx;
        int udy;
        
        if (Math.abs(dx) > Math.abs(dy))
        {
            moveXx = NumUtil.sign(dx);
            moveYx = 0;
            moveXy = 0;
            moveYy = NumUtil.sign(dy);
            udx = Math.abs(dx);
            udy = Math.abs(dy);
        }
        else
        {
            moveXx = 0;
            moveYx = NumUtil.sign(dy);
            moveXy = NumUtil.sign(dx);
            moveYy = 0;
            udx = Math.abs(dy);
            udy = Math.abs(dx);
        }
        
        int[][] out = new int[2][udx + 1];
        int error = 0;
        
        for (int i = 0; i <= udx; i++)
        {
            out[0][i] = xi;
            out[1][i] = yi;
            
            // Steps the shorter axis once the accumulated minor error reaches half the major
            // length, which rounds to the nearest pixel.
            if (2*(error + udy) >= udx)
            {
                error -= udx;
                xi += moveXy;
                yi += moveYy;
            }
            
            error += udy;
            xi += moveXx;
            yi += moveYx;
        }
        
        return out;
    }
    
    /**
     * Multiplies each channel, truncates and clamps to 0..255, so 1.5 times red 200 gives 255;
     * alpha is not carried over and the result is opaque.
     */
    public static Color scaleColor(double multiplier, Color orig)
    {
        return new Color(
            NumUtil.clamp((int)(multiplier * orig.getRed()), 0, 255),
            NumUtil.clamp((int)(multiplier * orig.getGreen()), 0, 255),
            NumUtil.clamp((int)(multiplier * orig.getBlue()), 0, 255));
    }
    
    /**
     * Draws at baseline (3, 13) in the tile's coordinates; the Graphics keeps the given font
     * afterwards.
     */
    public static void drawLetterToTile(Graphics g, char letter, Font font)
    {
        g.setFont(font);
        g.drawString(""+letter, 3, 13);
    }

    public static void drawLetterToTile(Graphics g, char letter)
    {
        drawLetterToTile(g, letter, new Font("Monospaced", Font.BOLD, 15));
    }
}
