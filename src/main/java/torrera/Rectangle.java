package torrera;

/**
 * Immutable integer rectangle covering x..x+width-1 and y..y+height-1. A zero width or height (a
 * wall line) counts as one pixel thick when testing overlap, so lines can be hit.
 */
public final class Rectangle {
    private final int x, y, width, height;

    public Rectangle(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public Rectangle(Point2 pos, Point2 size) {
        this(pos.getX(), pos.getY(), size.getX(), size.getY());
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }

    /** Half-open spans a..a+aLength and b..b+bLength overlap, a zero length counting as one. */
    private static boolean overlaps(int a, int aLength, int b, int bLength) {
        return a < b + Math.max(bLength, 1) && b < a + Math.max(aLength, 1);
    }

    public boolean intersects(Rectangle other) {
        return overlaps(x, width, other.x, other.width) && overlaps(y, height, other.y, other.height);
    }

    public boolean contains(int px, int py) {
        return px >= x && px < x + width && py >= y && py < y + height;
    }

    /** The four corners, the right and bottom ones on the far edges. */
    public Point2[] getPoints() {
        return new Point2[] { new Point2(x, y), new Point2(x + width, y),
            new Point2(x, y + height), new Point2(x + width, y + height) };
    }

    public static Rectangle makeUnion(Rectangle a, Rectangle b) {
        int left = Math.min(a.x, b.x);
        int top = Math.min(a.y, b.y);
        int right = Math.max(a.x + a.width, b.x + b.width);
        int bottom = Math.max(a.y + a.height, b.y + b.height);
        return new Rectangle(left, top, right - left, bottom - top);
    }

    public static Rectangle translate(Rectangle r, int dx, int dy) {
        return new Rectangle(r.x + dx, r.y + dy, r.width, r.height);
    }

    /** Position and size are all multiplied: (1, 2, 3, 4) scaled by 2, 2 is (2, 4, 6, 8). */
    public Rectangle scale(int sx, int sy) {
        return new Rectangle(x * sx, y * sy, width * sx, height * sy);
    }

    /** Reads four whole numbers, x y width height, separated by spaces or commas. */
    public static Rectangle parseRectangle(String text) {
        String[] parts = text.trim().split("[\\s,]+");
        return new Rectangle(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
            Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
    }
}
