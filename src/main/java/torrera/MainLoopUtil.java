/*
 * Runs a busy-waiting fixed-step loop: once updateFrequency milliseconds pass, it paints once and
 * then calls update once per elapsed step to catch up.
 */
package torrera;

public class MainLoopUtil {

	public static void runLoop(MainLoopInterface loop, long updateFrequency) {

		long lastUpdate = System.currentTimeMillis();
		long fpsTime = System.currentTimeMillis();
		int frames = 0;

		while (loop.isRunning()) {
			if (System.currentTimeMillis() - lastUpdate >= updateFrequency) {
				loop.paint();
				frames++;

				long now = System.currentTimeMillis();
				while (now - lastUpdate >= updateFrequency) {
					loop.update();
					lastUpdate += updateFrequency;
				}
				long offset = System.currentTimeMillis() - fpsTime;
				if (offset >= 2000) {
					// Frames per second over at least two seconds, so 120 frames in 2000 ms
					// reports 60.
					loop.setFps(Math.round(frames / (double) offset * 1000.0));
					frames = 0;
					fpsTime += offset;
				}
			}
		}
	}
}
