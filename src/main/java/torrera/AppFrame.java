package torrera;

import java.applet.Applet;

import javax.swing.JFrame;

/**
 * A window hosting an applet at its preferred size. Closing it ends the program once the window's
 * listeners have run.
 */
public class AppFrame extends JFrame {
    public AppFrame(String title, Applet content) {
        super(title);
        getContentPane().add(content);
        pack();
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setVisible(true);
    }
}
