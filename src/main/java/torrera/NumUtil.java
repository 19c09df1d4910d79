/*
 * Static helpers for integer sign, clamping, random ranges and chances built on Math.random,
 * circle points and distances.
 */
package torrera;

public class NumUtil {
    public static int sign(int x) {
        if (x > 0) {
            return 1;
        } else if (x < 0) {
            return -1;
        } else {
            return 0;
        }
    }

    public static int rangedRandom(int low, int high) { // High is not included
        assert low <= high;
        // The result is in [low, high), and when low equals high it returns low.
        return low + (int) (Math.random() * (high - low));
    }

    public static int rangedRandom(int high) { // High is not included
        return rangedRandom(0, high);
    }

    public static int clamp(int x, int low, int hi) {
        return Math.max(low, Math.min(hi, x));
    }

    public static int randomPercent() { // Min and max are both included
        return rangedRandom(100) + 1; // 0 -> 1 ... 99 -> 100
    }

    public static boolean percentChance(int percent) {
        // Clamping makes 0 never succeed and 100 always succeed, since randomPercent gives 1 to
        // 100.
        percent = clamp(percent, 0, 100);
        // min and max deterministic
        int a = randomPercent();
        return (a <= percent);
    }

    public static boolean fractionChance(int successes, int total) {
        assert successes >= 0 && total >= 0 && successes <= total;
        // With total 0, rand is 0 and successes must be 0, so the result is false.
        int rand = rangedRandom(total);
        return rand < successes;
    }

    public static boolean realChance(double probability) {
        return Math.random() < probability;
    }

    public static boolean coinflip() {
        return percentChance(50);
    }

    public static double degToRad(double degrees) {
        return degrees * 2 * Math.PI / 360;
    }

    public static double randomAngle() {
        return Math.random() * 2 * Math.PI;
    }

    public static int circlePointX(double angle, int radius) {
        // Angle 0 points up (y negative) and angles grow clockwise on a y-down screen, so π/2
        // gives (radius, 0).
        return (int) Math.round(Math.sin(angle) * radius);
    }

    public static int circlePointY(double angle, int radius) {
        return -(int) Math.round(Math.cos(angle) * radius);
    }

    public static Point2 circlePoint(double angle, int radius) {
        return new Point2(circlePointX(angle, radius), circlePointY(angle, radius));
    }

    public static Point2 randomPoint(RectangleBounded area) {
        Rectangle b = area.getBounds();
        return new Point2(rangedRandom(b.getX(), b.getX() + b.getWidth()),
                rangedRandom(b.getY(), b.getY() + b.getHeight()));
    }

    public static int weightedRandomSelection(int[] weights, Object[] objects) {
        int total = 0;
        for (int i = 0; i < weights.length; i++) {
            total += weights[i];
        }

        // Picks by cumulative weight: weights {1, 3} give a total of 4, rand 0 selects index 0,
        // and 1 to 3 select index 1.
        int rand = rangedRandom(total);
        int current = 0;
        int i = 0;
        while (i < objects.length) {
            current += weights[i];
            if (rand < current) {
                return i;
            }
            i++;
        }

        // Reached when no cumulative weight exceeds rand, for example when all weights are 0.
        return objects.length - 1;
    }

    public static int distance(Point2 p1, Point2 p2) {
        int dx = p2.getX() - p1.getX();
        int dy = p2.getY() - p1.getY();
        // The result is truncated: points 1 apart on both axes give sqrt(2), returned as 1.
        return (int) Math.sqrt(dx * dx + dy * dy);
    }

    public static int toPercent(double proportion) {
        if (proportion <= 0) {
            return 0;
        } else if (proportion >= 1) {
            return 100;
        } else {
            // Keeps any proportion strictly between 0 and 1 off the ends, so 0.001 gives 1 and
            // 0.999 gives 99.
            return clamp((int) (100 * proportion), 1, 99);
        }
    }
}
