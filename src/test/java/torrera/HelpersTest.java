/*
 * Checks the engine's helper classes against fixed inputs and hand-worked results. Random helpers
 * are run 2000 times to check their ranges. The tests also cover point arithmetic and equality,
 * IntGrid bounds, Attributes counters and flags, the combined and filtering iterators, line
 * stepping, colour scaling, outlined text, and how a LineSurface pushes a rectangle out along its
 * normal.
 */
package torrera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class HelpersTest {
    @Test
    public void numUtilChoicesStayInTheirRanges() {
        for (int i = 0; i < 2000; i++) {
            // The upper bound is exclusive, so the result stays between 3 and 5.
            int r = NumUtil.rangedRandom(3, 6);
            assertTrue(r >= 3 && r < 6);
            int p = NumUtil.randomPercent();
            assertTrue(p >= 1 && p <= 100);
            assertFalse(NumUtil.percentChance(0));
            assertTrue(NumUtil.percentChance(150));
            assertFalse(NumUtil.fractionChance(0, 0));
            // Only an index with non-zero weight may be picked. The all-zero case after the loop
            // must give the last index, 2.
            assertEquals(1, NumUtil.weightedRandomSelection(new int[] { 0, 3, 0 }, new Object[3]));
            // Here the LineSurface serves as a box from (10, 20) to (15, 30). Points must fall
            // inside it, with the far edges excluded.
            Point2 inside = NumUtil.randomPoint(new LineSurface(10, 20, 15, 30));
            assertTrue(inside.getX() >= 10 && inside.getX() < 15 && inside.getY() >= 20 && inside.getY() < 30);
        }
        assertEquals(2, NumUtil.weightedRandomSelection(new int[] { 0, 0, 0 }, new Object[3]));
        assertEquals(5, NumUtil.rangedRandom(5, 5));
        // Angle 0 points up, to (0, -10), and π/2 points right, to (10, 0). Angles therefore turn
        // clockwise on a screen whose y grows downward.
        assertEquals(new Point2(10, 0), NumUtil.circlePoint(Math.PI / 2, 10));
        assertEquals(new Point2(0, -10), NumUtil.circlePoint(0, 10));
        // The offsets 3 and 4 give a distance of 5.
        assertEquals(5, NumUtil.distance(new Point2(1, 1), new Point2(4, 5)));
        // The result is cut to the range 1 to 100. 0.001 still gives 1, 0.999 gives 99 because
        // 99.9 is truncated, and 2 gives 100.
        assertEquals(1, NumUtil.toPercent(0.001));
        assertEquals(99, NumUtil.toPercent(0.999));
        assertEquals(100, NumUtil.toPercent(2));
        assertEquals(-1, NumUtil.sign(-7));
        assertEquals(9, NumUtil.clamp(12, 0, 9));
    }

    @Test
    public void pointsGridsAndAttributesKeepTheirRules() {
        // times multiplies component by component, so (2·4, 3·5) is (8, 15).
        assertEquals(new Point2(8, 15), Point2.times(new Point2(2, 3), new Point2(4, 5)));
        assertEquals(new Point2(-1, 3), new Point2(1, 1).minus(new Point2(2, -2)));
        assertEquals(new Point3(-1, 2, -3), Point3.minus(new Point3(1, -2, 3)));
        assertEquals(new Point3(5, 7, 9), Point3.plus(new Point3(1, 2, 3), 4, 5, 6));
        // Point3 has to agree between equals and hashCode for a HashSet lookup to find an equal
        // copy.
        assertTrue(new HashSet<Point3>(Arrays.asList(new Point3(1, 2, 3))).contains(new Point3(1, 2, 3)));

        IntGrid grid = new IntGrid(2, 2);
        // A write outside the 2 by 2 grid is dropped. Reading there gives EXTERIOR_TILE.
        grid.setTile(5, 5, 3);
        grid.setTile(1, 1, 4);
        assertEquals(IntGrid.EXTERIOR_TILE, grid.getTile(5, 5));
        assertEquals(4, grid.getTile(1, 1));

        Attributes attributes = new Attributes();
        // A missing integer counts as 0. changeInt returns the new value, 3 and then 3 - 2 = 1.
        assertEquals(3, attributes.changeInt("count", 3));
        assertEquals(1, attributes.changeInt("count", -2));
        // Setting the value Boolean.TRUE does not count as a flag. Only setFlag makes hasFlag
        // true.
        attributes.set("flag", Boolean.TRUE);
        assertFalse(attributes.hasFlag("flag"));
        attributes.setFlag("flag");
        assertTrue(attributes.hasFlag("flag"));
        attributes.unsetFlag("flag");
        assertFalse(attributes.attrEquals("flag", "true"));
    }

    @Test
    public void iteratorsYieldTheRightElementsAndRemoveFromTheRightList() {
        List<Integer> first = new ArrayList<Integer>(Arrays.asList(1, 2)), second = new ArrayList<Integer>(Arrays.asList(3, 4));
        // remove() acts on the list the last element came from. Removing 2 leaves first as [1],
        // and removing 3 leaves second as [4].
        Iterator<Integer> both = AlgoUtil.combinedIterator(first.iterator(), second.iterator());
        List<Integer> seen = new ArrayList<Integer>();
        while (both.hasNext()) {
            int value = both.next();
            seen.add(value);
            if (value == 2 || value == 3) {
                both.remove();
            }
        }
        assertEquals(Arrays.asList(1, 2, 3, 4), seen);
        assertEquals(Arrays.asList(1), first);
        assertEquals(Arrays.asList(4), second);

        Iterator<Integer> evens = new PredicateIterator<Integer>(Arrays.asList(1, 2, 3, 4, 5).iterator(), a -> a % 2 == 0);
        seen.clear();
        while (evens.hasNext()) {
            seen.add(evens.next());
        }
        assertEquals(Arrays.asList(2, 4), seen);
        // A filter that matches nothing must report no elements straight away.
        assertFalse(new PredicateIterator<Integer>(Arrays.asList(1, 3).iterator(), a -> a % 2 == 0).hasNext());
    }

    @Test
    public void graphicsUtilStepsLinesScalesColoursAndOutlinesText() {
        // The result is [xs, ys], with one point per unit step along the longer axis and both ends
        // included. Going from (0, 0) to (4, 2) makes 5 points.
        int[][] line = GraphicsUtil.makeLinePoints(0, 0, 4, 2);
        assertArrayEquals(new int[] { 0, 1, 2, 3, 4 }, line[0]);
        assertArrayEquals(new int[] { 0, 1, 1, 2, 2 }, line[1]);
        // Here y is the longer axis, running from 3 down to -1, so it steps by one while x moves
        // from 3 to 1.
        int[][] steep = GraphicsUtil.makeLinePoints(3, 3, 1, -1);
        assertArrayEquals(new int[] { 3, 2, 2, 1, 1 }, steep[0]);
        assertArrayEquals(new int[] { 3, 2, 1, 0, -1 }, steep[1]);
        assertEquals(1, GraphicsUtil.makeLinePoints(2, 2, 2, 2)[0].length);

        // Each channel is multiplied by 1.5 and capped at 255, so 200, 34 and 0 become 255, 51 and
        // 0.
        assertEquals(new Color(255, 51, 0), GraphicsUtil.scaleColor(1.5, new Color(200, 34, 0)));

        BufferedImage image = new BufferedImage(60, 30, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(Color.BLUE);
        GraphicsUtil.drawOutlineString(g, Color.WHITE, Color.RED, "ll", 10, 20);
        // Drawing the outlined text must leave the caller's colour on the Graphics as it was.
        assertEquals(Color.BLUE, g.getColor());
        boolean white = false, red = false;
        for (int y = 0; y < 30; y++) {
            for (int x = 0; x < 60; x++) {
                white |= image.getRGB(x, y) == Color.WHITE.getRGB();
                red |= image.getRGB(x, y) == Color.RED.getRGB();
            }
        }
        assertTrue(white && red);
    }

    @Test
    public void lineSurfacesPushCornersBackAlongTheirNormal() {
        // The ceiling runs from right to left, which reverses its facing compared with the floor.
        LineSurface floor = new LineSurface(0, 100, 64, 100), ceiling = new LineSurface(64, 0, 0, 0);
        // The bottom of this rectangle is 60 + 43 = 103, so it sits 3 px into the floor at y 100
        // and is pushed up by 3.
        Rectangle sunk = new Rectangle(10, 60, 20, 43);
        assertEquals(new Point2(0, -3), floor.getDisplacementVector(sunk));
        assertFalse(floor.isBelow(sunk));
        // A bottom edge exactly at y 100 still counts as above the floor.
        assertTrue(floor.isBelow(new Rectangle(10, 60, 20, 40)));
        // Moving down, with dy 5, runs against the floor, while moving up does not.
        assertTrue(floor.isMovingAgainst(0, 5));
        assertFalse(floor.isMovingAgainst(0, -5));
        // The top is at -4, 4 px above the ceiling line at y 0, so it is pushed down by 4.
        assertEquals(new Point2(0, 4), ceiling.getDisplacementVector(new Rectangle(10, -4, 10, 10)));
        assertTrue(floor.compareTo(new LineSurface(0, 0, 0, 10)) < 0);
        // The floor spans x 0 to 64. A rectangle starting at 60 overlaps it, but one starting at
        // 64 only touches the end and does not intersect.
        assertTrue(floor.intersects(new Rectangle(60, 99, 10, 2)));
        assertFalse(floor.intersects(new Rectangle(64, 99, 10, 2)));
    }
}
