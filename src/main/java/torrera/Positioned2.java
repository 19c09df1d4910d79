package torrera;

/**
 * Object that has an (X, Y) position.
 */
public interface Positioned2 {

	/**
	 * Implemented by objects that report an X and Y position.
	 */
	public Point2 getPos();

	public int getX();

	public int getY();
}
