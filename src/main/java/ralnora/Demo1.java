/*
 * Hosts the game as an applet that also runs standalone. The constructor sets up the game, its key
 * input and the first level, and start launches one loop thread. run hands this object to
 * MainLoopUtil.runLoop with the configured tick duration, and the process exits when that loop
 * returns. Each frame is drawn into an off-screen buffer under repaintLock and then shown with
 * repaint.
 */
package ralnora;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import torrera.AppFrame;
import torrera.Debug;
import torrera.DoubleBufferCanvas;
import torrera.MainLoopInterface;
import torrera.MainLoopUtil;

public class Demo1 extends Applet implements Runnable, MainLoopInterface {

    private GameView gameView;
    private Thread loop;

    class GameView extends DoubleBufferCanvas {

        public GameView() {
            setBackground(Color.BLACK);
        }

        protected void paintBuffer() {
            try {
                repaintLock.acquire();
                Graphics g = getDrawGraphics();
                g.clearRect(0, 0, Game.SCREEN_W, Game.SCREEN_H);
                Game.draw(g);
                repaintLock.release();
            } catch (InterruptedException e) {
            }
        }

    }

    public Demo1() {
        setLayout(new BorderLayout());
        gameView = new GameView();
        add(gameView, BorderLayout.CENTER);
        Debug.startTime();
        Game.initGame();
        gameView.addKeyListener(Game.getKeyListener());
        Game.restartLevel();
    }

    public void paint() {
        Debug.startTime("paint");
        gameView.paintBuffer();
        gameView.repaint();
        Debug.endTime("paint");
    }

    public void update() {
        Debug.startTime("update world");
        Game.update();
        Debug.endTime("update world");
    }

    public boolean isRunning() {
        return Game.isRunning();
    }

    public void setFps(double fps) {
        Game.fps = fps;
    }

    public void run() {
        int duration = Game.attrs.getInt("tickDurationMs");
        gameView.requestFocus();
        MainLoopUtil.runLoop(this, duration);
        // Once runLoop returns the process ends, whether it was started from main or by an applet
        // host.
        System.exit(0);
    }

    public Dimension getPreferredSize() {
        return new Dimension(Game.SCREEN_W, Game.SCREEN_H);
    }

    public void start() {
        super.init();
        super.start();
        // A browser calls start again when the page is revisited; the loop started first goes on.
        if (loop == null) {
            loop = new Thread(this);
            loop.start();
        }
    }

    public static void main(String args[]) {
        // Sound is on by default in standalone runs; -nosound anywhere in the arguments turns it
        // off.
        Game.USE_SOUND = true;
        for (String arg : args) {
            if (arg.equals("-nosound")) {
                Game.USE_SOUND = false;
                System.out.println("Sound disabled");
            }
        }
        Applet content = new Demo1();
        AppFrame frame = new AppFrame("BALAGORANG", content);
        frame.addWindowListener(new WindowAdapter() {

            // Closing the window only prints the timing collected by Debug.
            public void windowClosing(WindowEvent e) {
                Debug.dumpTime();
            }
        });
        // main calls start itself, since no applet host does so in a standalone run.
        content.start();
    }
}
