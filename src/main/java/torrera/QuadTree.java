package torrera;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A region quadtree. A node holding more than CAPACITY objects splits into four quarters, and
 * each object that fits wholly inside a quarter moves down into it. Objects that straddle a split
 * line stay in their node, and objects outside the root bounds are kept at the root. placements
 * records each object's node, so remove and update find it even after it moved.
 */
public class QuadTree implements SpatialIndex {
    private static final int CAPACITY = 8;
    private static final int MIN_SIZE = 32;

    private class Node {
        final Rectangle area;
        final List<RectangleBounded> objects = new ArrayList<RectangleBounded>();
        Node[] children = null;

        Node(Rectangle area) {
            this.area = area;
        }
    }

    private Node root;
    private Map<RectangleBounded, Node> placements = new IdentityHashMap<RectangleBounded, Node>();

    public QuadTree() {
        this(new Rectangle(0, 0, 8192, 8192));
    }

    public QuadTree(Rectangle bounds) {
        root = new Node(bounds);
    }

    /** True if the bounds lie wholly inside the area; a zero size counts as one, as in overlap. */
    private static boolean fits(Rectangle area, Rectangle bounds) {
        return bounds.getX() >= area.getX() && bounds.getY() >= area.getY()
            && bounds.getX() + Math.max(bounds.getWidth(), 1) <= area.getX() + area.getWidth()
            && bounds.getY() + Math.max(bounds.getHeight(), 1) <= area.getY() + area.getHeight();
    }

    private void insert(Node node, RectangleBounded object, Rectangle bounds) {
        while (node.children != null) {
            Node next = null;
            for (Node child : node.children) {
                if (fits(child.area, bounds)) {
                    next = child;
                }
            }
            if (next == null) {
                break;
            }
            node = next;
        }

        node.objects.add(object);
        placements.put(object, node);

        if (node.children == null && node.objects.size() > CAPACITY
            && node.area.getWidth() >= 2 * MIN_SIZE && node.area.getHeight() >= 2 * MIN_SIZE) {
            split(node);
        }
    }

    private void split(Node node) {
        Rectangle a = node.area;
        int w = a.getWidth() / 2;
        int h = a.getHeight() / 2;
        node.children = new Node[] {
            new Node(new Rectangle(a.getX(), a.getY(), w, h)),
            new Node(new Rectangle(a.getX() + w, a.getY(), a.getWidth() - w, h)),
            new Node(new Rectangle(a.getX(), a.getY() + h, w, a.getHeight() - h)),
            new Node(new Rectangle(a.getX() + w, a.getY() + h, a.getWidth() - w, a.getHeight() - h)) };

        List<RectangleBounded> old = new ArrayList<RectangleBounded>(node.objects);
        node.objects.clear();
        for (RectangleBounded object : old) {
            insert(node, object, object.getBounds());
        }
    }

    public void add(RectangleBounded object) {
        insert(root, object, object.getBounds());
    }

    /**
     * Removing an object that isn't present only prints to stderr.
     */
    public void remove(RectangleBounded object) {
        Node node = placements.remove(object);
        if (node == null) {
            System.err.println("Tried to remove " + object + " not in QuadTree");
            return;
        }
        node.objects.remove(object);
    }

    /**
     * Files the object again by its current bounds. An object never added is added.
     */
    public void update(RectangleBounded object) {
        Node node = placements.remove(object);
        if (node != null) {
            node.objects.remove(object);
        }
        insert(root, object, object.getBounds());
    }

    public Iterable<RectangleBounded> intersecting(Rectangle rect) {
        Collection<RectangleBounded> out = new ArrayList<RectangleBounded>();
        collect(root, rect, out);
        return out;
    }

    private void collect(Node node, Rectangle rect, Collection<RectangleBounded> out) {
        for (RectangleBounded object : node.objects) {
            if (object.getBounds().intersects(rect)) {
                out.add(object);
            }
        }
        if (node.children != null) {
            for (Node child : node.children) {
                if (child.area.intersects(rect)) {
                    collect(child, rect, out);
                }
            }
        }
    }
}
