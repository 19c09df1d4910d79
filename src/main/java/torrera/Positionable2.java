package torrera;

/**
 * Object whose (X, Y) position can be set.
 */
public interface Positionable2 {

	/**
	 * Implemented by objects whose X and Y position can be assigned.
	 */
	public void setPos(Point2 pos);
}
