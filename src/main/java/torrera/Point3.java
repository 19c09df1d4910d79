/*
 * Immutable integer 3D point with public final fields holding the same values its getters return;
 * the static helpers return new points.
 */
package torrera;

import java.io.Serializable;

public final class Point3 implements Serializable {

	public final int x, y, z;

	public static Point3 plus(Point3 p1, Point3 p2) {
		return new Point3(p1.getX() + p2.getX(), p1.getY() + p2.getY(),
				p1.getZ() + p2.getZ());
	}

	public static Point3 plus(Point3 p, int dx, int dy, int dz) {
		return new Point3(p.getX() + dx, p.getY() + dy, p.getZ() + dz);
	}

	public static Point3 minus(Point3 p1, Point3 p2) {
		return new Point3(p1.getX() - p2.getX(), p1.getY() - p2.getY(),
				p1.getZ() - p2.getZ());
	}

	public static Point3 minus(Point3 p, int dx, int dy, int dz) {
		return new Point3(p.getX() - dx, p.getY() - dy, p.getZ() - dz);
	}

	/**
	 * The single-argument minus negates every coordinate.
	 */
	public static Point3 minus(Point3 p) {
		return new Point3(-p.getX(), -p.getY(), -p.getZ());
	}

	public Point3(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/** Copy constructor. */
	public Point3(Point3 p) {
		this.x = p.getX();
		this.y = p.getY();
		this.z = p.getZ();
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}

	public boolean equals(Object o) {
		return (o instanceof Point3) &&
				(x == ((Point3) o).getX()) &&
				(y == ((Point3) o).getY()) &&
				(z == ((Point3) o).getZ());
	}

	public int hashCode() {
		// Equal points give equal hashes; <0, 1, 0> and <0, 0, 31> both hash to 31.
		return (x * 31 + y) * 31 + z;
	}
}
