/*
 * Immutable integer 2D point. Every arithmetic helper, static or instance, returns a new Point2,
 * and equals and hashCode compare both coordinates so points work as map keys.
 */
package torrera;

import java.io.Serializable;

/**
 * 2D integer point, immutable.
 */
public final class Point2 implements Serializable {

	private final int x;
	private final int y;

	public static Point2 plus(Point2 p1, Point2 p2) {
		return new Point2(p1.getX() + p2.getX(), p1.getY() + p2.getY());
	}

	public static Point2 plus(Point2 p, int dx, int dy) {
		return new Point2(p.getX() + dx, p.getY() + dy);
	}

	public static Point2 minus(Point2 p1, Point2 p2) {
		return new Point2(p1.getX() - p2.getX(), p1.getY() - p2.getY());
	}

	public static Point2 minus(Point2 p, int dx, int dy) {
		return new Point2(p.getX() - dx, p.getY() - dy);
	}

	public static Point2 negate(Point2 p) {
		return new Point2(-p.getX(), -p.getY());
	}

	public static Point2 times(Point2 p1, Point2 p2) {
		// Component-wise product, so <2, 3> times <4, 5> gives <8, 15>.
		return new Point2(p1.getX() * p2.getX(), p1.getY() * p2.getY());
	}

	public Point2(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/** Copy constructor. */
	public Point2(Point2 p) {
		this.x = p.getX();
		this.y = p.getY();
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public Point2 plus(Point2 p) {
		return plus(this, p);
	}

	public Point2 minus(Point2 p) {
		return minus(this, p);
	}

	public boolean equals(Object o) {
		return (o instanceof Point2) &&
				x == ((Point2) o).getX() && y == ((Point2) o).getY();
	}

	public int hashCode() {
		// Equal points give equal hashes, but distinct points can collide: <20981, 0> and <0, 1>
		// both hash to 20981.
		return x + 20981 * y;
	}

	public String toString() {
		return "<" + x + ", " + y + ">";
	}
}
