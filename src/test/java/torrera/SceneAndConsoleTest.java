/*
 * Tests scene grouping and the text console. Branch bounds are checked as the union of child
 * bounds, and drawing as the sum of offsets. Console output is read back through rows, which
 * records the white text the console paints. Input goes through type, which runs the blocking
 * readString on its own thread and feeds it one key each time the console repaints its parent.
 */
package torrera;

import static org.junit.Assert.assertEquals;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.swing.DebugGraphics;

import org.junit.Test;

public class SceneAndConsoleTest {
    /** A leaf that records where it was drawn. */
    static class Leaf extends Sprite {
        final List<String> drawnAt = new ArrayList<String>();

        Leaf(int x, int y, int w, int h) {
            bounds = new Rectangle(x, y, w, h);
        }

        public void draw(Graphics g, int x, int y) {
            drawnAt.add(x + "," + y);
        }
    }

    @Test
    public void branchBoundsAreTheUnionOfItsChildrenAndItDrawsThemAtItsOffset() {
        Branch root = new Branch(), branch = new Branch();
        Leaf a = new Leaf(10, 20, 30, 40), b = new Leaf(-5, 50, 10, 100);
        branch.addChild(a);
        branch.addChild(b);
        root.addChild(branch);
        Rectangle bounds = root.getBounds();
        // a spans x 10..40 and y 20..60, and b spans x -5..5 and y 50..150, so the union starts at
        // (-5,20) and is 45 by 130.
        assertEquals("-5 20 45 130", bounds.getX() + " " + bounds.getY() + " " + bounds.getWidth() + " " + bounds.getHeight());

        branch.setPos(100, 200);
        root.setPos(1, 2);
        // Each level adds its position: 1000+1+100 = 1101 and 2000+2+200 = 2202.
        root.draw(null, 1000, 2000);
        assertEquals("[1101,2202]", a.drawnAt.toString());

        branch.removeChild(b);
        assertEquals(a.getBounds(), branch.getBounds());
        assertEquals(null, b.getParent());
    }

    /** The console's rows as painted. */
    static List<String> rows(GraphicalConsole console) {
        final List<String> rows = new ArrayList<String>();
        // Keeps one trimmed entry per white drawChars call, so other colours are ignored and a
        // blank row shows as an empty string.
        Graphics g = new DebugGraphics(new BufferedImage(400, 100, BufferedImage.TYPE_INT_RGB).getGraphics()) {
            public void drawChars(char[] data, int offset, int length, int x, int y) {
                if (getColor().equals(Color.WHITE)) {
                    rows.add(new String(data, offset, length).trim());
                }
            }
        };
        console.paint(g);
        return rows;
    }

    @Test
    public void consoleWrapsWordsAtTheRowEndAndScrollsPastTheLastRow() {
        GraphicalConsole console = new GraphicalConsole(new Canvas(), 10, 3);
        // "aaa bbb " fills 8 of the 10 columns, so "cccc" moves down, and the final newline leaves
        // the third row empty.
        console.printUnbrokenln("aaa bbb cccc dd");
        assertEquals("[aaa bbb, cccc dd, ]", rows(console).toString());
        // Fourteen letters fill the last row's ten columns and wrap the rest, which scrolls the
        // first row away and leaves the cursor at column 4 of row 2.
        console.printUnbroken("abcdefghijklmn");
        assertEquals("[cccc dd, abcdefghij, klmn]", rows(console).toString());
        assertEquals(4, console.getCursorX());
        assertEquals(2, console.getCursorY());
        // The tab shows as ? rather than being expanded.
        console.print("\tx");
        assertEquals("klmn?x", rows(console).get(2));
    }

    /** A console on a parent whose repaint tells that readString waits for the next key. */
    final Semaphore waiting = new Semaphore(0);
    /**
     * Overrides only the no-argument repaint; the five-second tryAcquire fails the test if
     * readString never repaints.
     */
    final Component parent = new Canvas() {
        public void repaint() {
            waiting.release();
        }
    };

    String type(GraphicalConsole console, String keys, int maxLen) throws Exception {
        KeyReader reader = new KeyReader();
        // readString blocks until a newline arrives, so it runs on its own thread and its result
        // is awaited for at most five seconds.
        FutureTask<String> read = new FutureTask<String>(() -> console.readString(reader, maxLen));
        new Thread(read).start();
        for (char c : keys.toCharArray()) {
            assertEquals(true, waiting.tryAcquire(5, TimeUnit.SECONDS));
            reader.keyTyped(new KeyEvent(parent, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
        }
        return read.get(5, TimeUnit.SECONDS);
    }

    @Test
    public void readStringReturnsWhatWasTypedWithBackspacesApplied() throws Exception {
        GraphicalConsole console = new GraphicalConsole(parent, 20, 2);
        // With a five-character limit, abx and two backspaces leave a, then bcde reach the limit,
        // and f and g are dropped.
        assertEquals("abcde", type(console, "abx\b\bbcdefg\n", 5));
        assertEquals("abcde", rows(console).get(0));
    }

    @Test
    public void backspaceAfterTypingScrolledTheConsoleRemovesTheTypedCharacters() throws Exception {
        GraphicalConsole console = new GraphicalConsole(parent, 10, 2);
        console.moveCursor(8, 1);
        // From column 8 of the last row, a and b fill that row and c scrolls onto a new one; the
        // backspaces erase c, b and a back across the scroll, so xy lands at column 8 of the top
        // row.
        assertEquals("xy", type(console, "abc\b\b\bxy\n", 5));
        assertEquals("[xy, ]", rows(console).toString());
    }
}
