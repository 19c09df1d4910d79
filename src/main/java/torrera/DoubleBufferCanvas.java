package torrera;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferStrategy;
import java.util.concurrent.Semaphore;

/**
 * A specialized canvas for use when the update() and paint() methods
 * are not needed, but a render() method is used.
 *
 * No updates are performed in the paint method. Instead use repaintLock
 * semaphore in a loop for repainting.
 */
public class DoubleBufferCanvas extends Canvas {
    /**
     * The single permit serializes buffer flips with the render loop, which holds the permit while
     * it draws.
     */
    protected Semaphore repaintLock = new Semaphore(1); // lock on show()

    public DoubleBufferCanvas() {
        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                // A buffer is created only once the canvas is displayable and has positive size.
                // Until then getBufferStrategy has nothing to return.
                makeBuffer();
            }
        });
    }

    /**
     * Overrides to perform explicit double buffering.
     *
     * Does not call super.
     */
    public final void paint(Graphics g) {
        try {
            // If interrupted while waiting, or before the canvas has a buffer, nothing is shown for
            // this paint.
            repaintLock.acquire();
            BufferStrategy strat = getBufferStrategy();
            if (strat != null)
                strat.show();

            repaintLock.release();
        } catch(InterruptedException ie) {
        }
    }

    private void makeBuffer() {
        if(isDisplayable() && validDimensions()) {
            createBufferStrategy(2);
        }
    }

    private boolean validDimensions() {
        return getHeight() > 0 && getWidth() > 0;
    }

    public Graphics getDrawGraphics() {
        BufferStrategy strat = getBufferStrategy();
        return strat.getDrawGraphics();
    }

    public final void update(Graphics g) {
        // This skips Component.update's background clear, which would cause flicker.
        paint(g);
    }
}
