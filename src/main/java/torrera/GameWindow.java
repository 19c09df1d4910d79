/*
 * Opens a Swing window of the given size using the Metal look and feel and a border-layout content
 * pane, and gives it a two-buffer strategy each time it is resized; the process exits when the
 * window closes.
 */
package torrera;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class GameWindow extends JFrame
{
    /**
     * Window.createBufferStrategy throws IllegalStateException when the window is not displayable,
     * so resize events before that point are ignored here.
     */
    private void makeBuffer()
    {
        if (isDisplayable())
            createBufferStrategy(2);
    }

    public GameWindow(int width, int height)
    {
        try
        {
            UIManager.setLookAndFeel(new MetalLookAndFeel());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        addComponentListener(new ComponentAdapter()
        {
            @Override
            public void componentResized(ComponentEvent e)
            {
                makeBuffer();
            }
        });

        getContentPane().setLayout(new BorderLayout());
        setSize(new Dimension(width, height));

        setVisible(true);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }

    public static void main(String[] args)
    {
        new GameWindow(800, 600);
    }
}
