/*
 * Starts the game in a child JVM and checks what that JVM prints and how it exits. The child runs
 * main, which prints one line per window with its content size, the tick count, whether the intro
 * text is shown and how many threads are inside Demo1.run, then closes the window. The
 * @BeforeClass method runs the child once, and both tests read the shared printed text and exit
 * code.
 */
package ralnora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameStartTest {
    static String printed;
    static int exitCode;

    /**
     * Run in a child JVM: starts the game as a player does, the event thread busy while its window
     * opens, then closes its window.
     */
    public static void main(String[] args) throws Exception {
        EventQueue.invokeLater(() -> {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
            }
        });
        Demo1.main(args);
        Thread.sleep(1500);
        for (Frame frame : Frame.getFrames()) {
            // Each window is taken to be a JFrame whose first content component is the applet.
            // Stopping and starting it again before counting threads checks that a restart leaves
            // exactly one loop running.
            Applet applet = (Applet) ((JFrame) frame).getContentPane().getComponent(0);
            applet.stop();
            applet.start();
            Thread.sleep(200);
            long loops = Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(call -> call.getClassName().equals(Demo1.class.getName()) && call.getMethodName().equals("run"))).count();
            System.out.println("window " + ((JFrame) frame).getContentPane().getSize() + " ticks " + Game.getTick()
                + " intro " + Game.stringStore.get("intro").equals(Game.getScreenText()) + " loops " + loops);
            // Closing through a WINDOW_CLOSING event makes the child end on its own, so its
            // profiling output and exit code can be checked.
            frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        }
    }

    @BeforeClass
    public static void playAndClose() throws Exception {
        // The child uses the same java binary and classpath and gets -nosound. stderr is merged
        // into stdout, so messages printed to either stream end up in printed.
        Process child = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"), GameStartTest.class.getName(), "-nosound")
            .redirectErrorStream(true).start();
        // Using the start-of-input anchor as the delimiter reads everything the child writes, up
        // to the point where it closes its output, as one token.
        printed = new Scanner(child.getInputStream(), StandardCharsets.UTF_8).useDelimiter("\\A").next();
        exitCode = child.waitFor();
    }

    @Test
    public void demoHostsTheGameInAWindowAndRunsItsLoop() {
        // The groups are the content width and height as printed by Dimension, the tick count, the
        // intro flag and the number of threads inside Demo1.run.
        Matcher window = Pattern.compile("window .*width=(\\d+),height=(\\d+).* ticks (\\d+) intro (\\w+) loops (\\d+)").matcher(printed);
        assertTrue(printed, window.find());
        assertEquals("800", window.group(1));
        assertEquals("600", window.group(2));
        assertTrue(Integer.parseInt(window.group(3)) > 30);
        assertEquals("true", window.group(4));
        assertEquals("1", window.group(5));
        // The -nosound argument passed to the child must produce this message.
        assertTrue(printed.contains("Sound disabled"));
        assertFalse(printed.contains("stand-in audio"));
    }

    @Test
    public void closingTheWindowPrintsTheProfilingTimesAndEndsTheProgram() {
        // These lines follow the "name: total" format of Debug.dumpTime, so they show that closing
        // the window printed the profiling times before the exit.
        assertTrue(printed, printed.contains("update world: total"));
        assertTrue(printed, printed.contains("paint: total"));
        assertEquals(0, exitCode);
    }
}
