/*
 * Keeps a fixed grid of characters, width columns by height rows, in one row-major array with a
 * single cursor index, and paints it as white outlined text. print writes at the cursor and
 * advances it; moving past the last cell scrolls the rows up so the cursor returns to the bottom
 * row. The printUnbroken methods wrap on word boundaries, readString echoes keyboard input through
 * print, and paint draws whatever the array holds.
 */
package torrera;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.util.Arrays;

public class GraphicalConsole
{
    /**
     * Index into text; the column is cursorPos % width and the row is cursorPos / width.
     */
    private int cursorPos = 0;

    private char[] text;
    private int width, height;

    private int yOffset = 0;
    private int xOffset = 0;
    private int lineHeight = 16;

    private Font font = new Font("Monospaced", Font.BOLD, 12);

    private Component parent;

    public GraphicalConsole(Component parent, int width, int height)
    {
        this.parent = parent;
        this.width = width;
        this.height = height;
        text = new char[width*height];
        Arrays.fill(text, ' ');
    }

    public void setOffset(int xOffset, int yOffset)
    {
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    /**
     * Scrolls just enough rows to bring the cursor back onto the grid, e.g. width 10, height 5 and
     * position 50 scroll 50 / 10 - 5 + 1 = 1 row and leave the cursor at 40.
     */
    private void setCursorPos(int newCursorPos)
    {
        cursorPos = newCursorPos;

        if (cursorPos >= text.length)
            scroll(cursorPos / width - height + 1);
    }

    /**
     * Clamps to the grid instead of scrolling; an x past the row end lands on a later row.
     */
    public void moveCursor(int x, int y)
    {
        cursorPos = NumUtil.clamp(y*width + x, 0, text.length - 1);
    }

    public int getCursorX()
    {
        return cursorPos % width;
    }

    public int getCursorY()
    {
        return cursorPos / width;
    }

    /**
     * Shifts rows up by numLines, blanks the freed bottom rows and moves the cursor up by the same
     * amount.
     */
    public void scroll(int numLines)
    {
        System.arraycopy(text, numLines * width, text, 0, text.length - numLines*width);
        Arrays.fill(text, text.length - numLines*width, text.length, ' ');

        cursorPos -= width * numLines;
    }

    public void clear()
    {
        Arrays.fill(text, 0, text.length, ' ');
        cursorPos = 0;
    }

    public void print(char c)
    {
        // Only character codes 32 through 127 are stored; any other character except newline is
        // shown as '?'.
        if (c >= 32 && c < 128)
        {
            text[cursorPos] = c;
            setCursorPos(cursorPos + 1);
        }
        else if (c == '\n')
        {
            newLine();
        }
        else
        {
            print('?');
        }
    }

    public void print(String str)
    {
        for (int i = 0; i < str.length(); i++)
            print(str.charAt(i));
    }

    private int spaceLeftOnRow()
    {
        return width - cursorPos % width;
    }

    private boolean atLineBeginning()
    {
        return cursorPos % width == 0;
    }

    /**
     * A word longer than a whole row is split where the current row ends and both parts go through
     * again, e.g. width 10 at column 4 puts 6 characters of a 15-character word on this row and 9
     * on the next. A word that fits a row but not the remaining space starts a new line.
     */
    public void printUnbrokenWord(String str)
    {
        int spaceLeftOnRow = spaceLeftOnRow();

        if (str.length() > width)
        {
            printUnbrokenWord(str.substring(0, spaceLeftOnRow));
            printUnbrokenWord(str.substring(spaceLeftOnRow));
            return;
        }

        if (str.length() > spaceLeftOnRow)
        {
            newLine();
        }

        print(str);
    }

    public void printUnbrokenWords(String[] words)
    {
        if (words.length == 0)
            return;

        printUnbrokenWord(words[0]);

        // Later words need room for the word plus a separating space, otherwise they start a new
        // line; no space is printed at a line start.
        for (int w = 1; w < words.length; w++)
        {
            if (spaceLeftOnRow() >= words[w].length() + 1)
            {
                if (!atLineBeginning())
                    print(' ');
            }
            else
            {
                newLine();
            }

            print(words[w]);
        }
    }

    public void printUnbroken(String text)
    {
        printUnbrokenWords(text.split("\\s+"));
    }

    public void printUnbrokenln(String text)
    {
        printUnbroken(text);
        newLine();
    }

    public void println(String str)
    {
        print(str);
        newLine();
    }

    private void repaint()
    {
        parent.repaint();
    }

    /**
     * Blocks until Enter, echoing typed characters. Backspace only removes input typed in this
     * call, one cell per character, even after a scroll. It blanks the last cell and steps the
     * cursor back.
     */
    public String readString(KeyReader reader, int maxLen)
    {
        StringBuffer built = new StringBuffer();

        while (true)
        {
            repaint();

            KeyEvent event = reader.getTyped();

            char c = event.getKeyChar();

            if (c == '\n')
                return built.toString();

            if (c == '\b')
            {
                if (built.length() > 0)
                {
                    built.deleteCharAt(built.length() - 1);
                    // Steps back over the last echoed cell, blanks it with print, which advances
                    // again, then steps back once more.
                    cursorPos -= 1;
                    print(' ');
                    cursorPos -= 1;
                }

                continue;
            }

            // Action keys such as arrows are ignored, and characters beyond maxLen are dropped.
            if (!event.isActionKey() && built.length() < maxLen)
            {
                print(c);
                built.append(c);
            }
        }
    }
    
    /**
     * Writes straight into the array from column x of row y, leaving the cursor alone and never
     * scrolling; text past the row end continues on the next row.
     */
    public void putString(String str, int x, int y)
    {
        int index = x + y*width;
        
        for (int i = 0; i < str.length(); i++)
        {
            text[i+index] = str.charAt(i);
        }
    }

    /**
     * Jumps to column 0 of the next row, e.g. width 10 and cursor 23 give 30, scrolling if that is
     * past the end.
     */
    public void newLine()
    {
        setCursorPos(cursorPos - cursorPos % width + width);
    }

    public void paint(Graphics g)
    {
        g.setFont(font);

        int offset = 0;

        // Each row is drawn four times in black, one pixel right, down, left and up, then in white
        // on top, giving an outline; rows sit lineHeight pixels apart starting from the baseline
        // at yOffset.
        for (int y = 0; y < height; y++)
        {
            int y2 = yOffset + y*lineHeight;

            g.setColor(Color.BLACK);
            g.drawChars(text, offset, width, xOffset + 1, y2 + 0);
            g.drawChars(text, offset, width, xOffset + 0, y2 + 1);
            g.drawChars(text, offset, width, xOffset - 1, y2 + 0);
            g.drawChars(text, offset, width, xOffset + 0, y2 - 1);

            g.setColor(Color.WHITE);
            g.drawChars(text, offset, width, xOffset + 0, y2);

            offset += width;
        }
    }
}
