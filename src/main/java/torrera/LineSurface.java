/*
 * Models a wall surface as a segment whose normal marks the open side, and computes how far a
 * rectangle must be pushed out of it. getDistanceFrom gives a signed distance along the normal,
 * and getDisplacementVector takes the deepest rectangle point and pushes back by that much.
 * isBelow and isMovingAgainst build on the same normal.
 */
package torrera;

/**
 A line segment that represents the surface of a wall.
 */
public class LineSurface implements RectangleBounded, Comparable<LineSurface> {

	private int x0, y0;
	private int x1, y1;
	private Rectangle bounds;

	public LineSurface(int x0, int y0, int x1, int y1) {
		assert x1 - x0 != 0 || y1 - y0 != 0;

		this.x0 = x0;
		this.x1 = x1;
		this.y0 = y0;
		this.y1 = y1;

		bounds = new Rectangle(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0));
	}

	public Rectangle getBounds() {
		return bounds;
	}

	/**
	 * The normal is the direction (dx, dy) turned to (dy, -dx), so a segment from (0, 0) to (10,
	 * 0) has normal (0, -10).
	 */
	public int normalX() { return y1 - y0; }

	public int normalY() { return x0 - x1; }

	public int getDistanceFrom(Point2 p) {
		int normalX = normalX();
		int normalY = normalY();
		// The distance is signed and positive on the normal's side; for that segment, a point at y
		// = 3 gives (3 * -10) / 10 = -3.
		return (int) (((p.getX() - x0) * normalX + (p.getY() - y0) * normalY) / Math.sqrt(normalX * normalX + normalY * normalY));
	}

	private Point2 getDisplacementFor(int distance) { // Distance is >= 0
		int normalX = y1 - y0;
		int normalY = x0 - x1;
		double norm = Math.sqrt(normalX * normalX + normalY * normalY);
		// At distance 0 the scale is infinite and the vector comes out (0, 0); distance 3 on a
		// normal of length 10 gives (0, -3).
		double scale = norm / distance;
		return new Point2((int) (normalX / scale), (int) (normalY / scale));
	}

	public Point2 getDisplacementVector(Rectangle r) {
		Point2[] points = r.getPoints();
		int worst = getDistanceFrom(points[0]);
		for (int i = 1; i < points.length; i++) {
			int val = getDistanceFrom(points[i]);
			if (val < worst) {
				worst = val;
			}
		}
		if (worst <= 0) {
			return getDisplacementFor(-worst);
		} else {
			return new Point2(0, 0);
		}
	}

	public Point2 getDisplacementVector(RectangleBounded r) {
		return getDisplacementVector(r.getBounds());
	}

	public boolean isMovingAgainst(int dx, int dy) {
		return (normalX() * dx + normalY() * dy) < 0;
	}

	public boolean isBelow(Rectangle r) {
		return getDisplacementVector(r).equals(new Point2(0, 0));
	}

	public boolean intersects(Rectangle r) {
		return getBounds().intersects(r);
	}

	public String toString() {
		return "<" + x0 + ", " + y0 + " - " + x1 + ", " + y1 + ">";
	}

	public double getAngle() {
		// Angle of the line direction, measured clockwise from the upward direction
		return Math.atan2(x1 - x0, y0 - y1);
	}

	public int compareTo(LineSurface other) {
		// Orders by absolute angle, so lines leaning left and right by the same amount compare
		// equal.
		double a = Math.abs(this.getAngle()) - Math.abs(other.getAngle());
		return a < 0 ? -1 : (a > 0 ? 1 : 0);
	}
}
