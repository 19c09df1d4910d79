package torrera;

import java.applet.Applet;
import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JFrame;

/**
 * A window hosting an applet at its preferred size. Closing it ends the program once the window's
 * listeners have run. Built outside the event thread, it returns only once the events of its
 * showing, such as the applet's first resize, have been handled.
 */
public class AppFrame extends JFrame {
    public AppFrame(String title, Applet content) {
        super(title);
        getContentPane().add(content);
        pack();
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setVisible(true);
        try {
            if (!EventQueue.isDispatchThread()) EventQueue.invokeAndWait(() -> {});
        } catch (InterruptedException | InvocationTargetException e) {
        }
    }
}
