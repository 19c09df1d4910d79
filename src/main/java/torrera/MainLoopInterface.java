/*
 * Callbacks that MainLoopUtil.runLoop drives each tick and for FPS reports.
 */
package torrera;

public interface MainLoopInterface {

	public void paint();

	public void update();

	public boolean isRunning();

	public void setFps(double fps);
}
