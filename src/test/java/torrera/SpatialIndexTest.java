/*
 * Compares QuadTree and GridIndex with a brute-force intersection search over seeded random boxes
 * after adds, moves and removals, and checks that a query never yields one object twice. A second
 * test covers the quadtree alone with a long horizontal line, an object outside its area, and
 * update and remove calls made after the object's bounds have changed.
 */
package torrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.junit.Test;

public class SpatialIndexTest {
    /**
     * Bounds are a mutable field, so a test can move the box and only then tell the index.
     */
    static class Box implements RectangleBounded {
        Rectangle bounds;

        Box(int x, int y, int w, int h) {
            bounds = new Rectangle(x, y, w, h);
        }

        public Rectangle getBounds() {
            return bounds;
        }
    }

    /**
     * Collects a query's results and fails if intersecting yields the same object twice.
     */
    static Set<RectangleBounded> query(SpatialIndex index, Rectangle rect) {
        Set<RectangleBounded> out = new HashSet<RectangleBounded>();
        for (RectangleBounded found : index.intersecting(rect)) {
            assertTrue("found twice: " + found, out.add(found));
        }
        return out;
    }

    @Test
    public void quadTreeAndGridIndexAnswerAsABruteForceSearchAfterAddsMovesAndRemoves() {
        SpatialIndex[] indexes = { new QuadTree(new Rectangle(0, 0, 1024, 1024)), new GridIndex(64, 64) };
        // Seed 7 makes the boxes and queries the same on every run.
        Random random = new Random(7);
        List<Box> boxes = new ArrayList<Box>();
        for (int i = 0; i < 300; i++) {
            // Some lie outside the quadtree's bounds, some are lines of zero width or height.
            boxes.add(new Box(random.nextInt(1400) - 200, random.nextInt(1400) - 200,
                random.nextInt(64), random.nextInt(64)));
        }
        for (SpatialIndex index : indexes) {
            for (Box box : boxes) {
                index.add(box);
            }
        }
        for (Box box : boxes.subList(0, 150)) {
            // Each index's update is called only after the box has already moved.
            box.bounds = Rectangle.translate(box.bounds, random.nextInt(600) - 300, random.nextInt(600) - 300);
            for (SpatialIndex index : indexes) {
                index.update(box);
            }
        }
        // Boxes 100..149 were moved and are now removed too; kept holds boxes 0..99, which were
        // moved, and 200..299, which never moved.
        for (Box box : boxes.subList(100, 200)) {
            for (SpatialIndex index : indexes) {
                index.remove(box);
            }
        }
        List<Box> kept = new ArrayList<Box>(boxes.subList(0, 100));
        kept.addAll(boxes.subList(200, 300));

        for (int q = 0; q < 100; q++) {
            Rectangle rect = new Rectangle(random.nextInt(1400) - 200, random.nextInt(1400) - 200,
                random.nextInt(300), random.nextInt(300));
            Set<RectangleBounded> expected = new HashSet<RectangleBounded>();
            for (Box box : kept) {
                if (box.bounds.intersects(rect)) {
                    expected.add(box);
                }
            }
            for (SpatialIndex index : indexes) {
                // The message names the index class, so a failure shows which index disagreed.
                assertEquals(index.getClass().getSimpleName(), expected, query(index, rect));
            }
        }
    }

    @Test
    public void quadTreeKeepsLongWallLinesAndObjectsOutsideItsBounds() {
        // The tree's area starts at -10 and is 8192 wide and high, so the box at (9000,-500) lies
        // outside it on both axes.
        QuadTree tree = new QuadTree(new Rectangle(-10, -10, 8192, 8192));
        for (int i = 0; i < 200; i++) {
            // 200 boxes of 20 by 20, at x steps of 40 wrapped below 6400 and y steps of 7 wrapped
            // below 600.
            tree.add(new Box(i * 40 % 6400, i * 7 % 600, 20, 20));
        }
        LineSurface floor = new LineSurface(0, 640, 6400, 640);
        tree.add(floor);
        Box outside = new Box(9000, -500, 10, 10);
        tree.add(outside);

        // A feet strip covering rows 639 and 640 finds the floor; one ending above row 640 doesn't.
        assertTrue(query(tree, new Rectangle(5000, 639, 28, 2)).contains(floor));
        assertFalse(query(tree, new Rectangle(5000, 600, 28, 40)).contains(floor));
        assertTrue(query(tree, new Rectangle(8995, -505, 10, 10)).contains(outside));

        // Moved far away and back inside, it is found where it is now, then removed by identity.
        outside.bounds = new Rectangle(100, 100, 10, 10);
        tree.update(outside);
        assertTrue(query(tree, new Rectangle(95, 95, 10, 10)).contains(outside));
        assertFalse(query(tree, new Rectangle(8995, -505, 10, 10)).contains(outside));
        // The box moves again without update, so remove cannot go by its current bounds, and
        // neither the old place nor the new one reports it afterwards.
        outside.bounds = new Rectangle(3000, 3000, 10, 10);
        tree.remove(outside);
        assertFalse(query(tree, new Rectangle(95, 95, 10, 10)).contains(outside));
        assertFalse(query(tree, new Rectangle(2995, 2995, 20, 20)).contains(outside));
    }
}
