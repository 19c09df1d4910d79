/*
 * Buckets each object into one grid cell chosen by the center of its bounds, with placements
 * recording that cell so remove and update need no search. Objects must be no larger than a cell,
 * so a query scans the cells its rectangle covers plus a margin and keeps only objects whose
 * bounds actually intersect. After an object's bounds change, update moves it to its new cell.
 */
package torrera;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class GridIndex implements SpatialIndex
{
    private Map<Point2, Collection<RectangleBounded>> grid
        = new HashMap<Point2, Collection<RectangleBounded>>();
    private Map<RectangleBounded, Point2> placements
        = new HashMap<RectangleBounded, Point2>();
    private int cellWidth, cellHeight;

    public GridIndex(int cellWidth, int cellHeight)
    {
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
    }

    /**
     * Maps a pixel position to cell coordinates by integer division, e.g. 32-pixel cells put (48,
     * 18) in cell (1, 0).
     */
    private Point2 makePoint(int x, int y)
    {
        return new Point2(x / cellWidth, y / cellHeight);
    }

    /**
     * Uses the rectangle's center, e.g. x 40, y 10, width 16, height 16 centers at (48, 18).
     */
    private Point2 makePoint(Rectangle rect)
    {
        return makePoint(rect.getX() + rect.getWidth() / 2,
                         rect.getY() + rect.getHeight() / 2);
    }

    public void add(RectangleBounded object)
    {
        Rectangle bounds = object.getBounds();
        // This size check runs only with assertions enabled.
        assert(bounds.getWidth() <= cellWidth &&
               bounds.getHeight() <= cellHeight)
            : "Only objects smaller than cell size should be put in GridIndex.";

        Point2 point = makePoint(bounds);

        if (!grid.containsKey(point))
        {
            grid.put(point, new ArrayList<RectangleBounded>());
        }

        grid.get(point).add(object);
        
        if (grid.get(point).size() > 100)
            Debug.printStackTrace();

        placements.put(object, point);
    }

    public void remove(RectangleBounded other)
    {
        if (placements.containsKey(other))
        {
            Point2 point = placements.get(other);
            Collection<RectangleBounded> place = grid.get(point);
            place.remove(other);

            // Empty cells are dropped so grid holds only occupied cells.
            if (place.isEmpty())
            {
                grid.remove(point);
            }

            placements.remove(other);
        }
        else
        {
            System.err.println("Tried to remove " + other + " not in GridIndex");
        }
    }

    /**
     * Rehashes only when the center moved into another cell; an object never added goes through
     * remove's error message and is then added.
     */
    public void update(RectangleBounded other)
    {
        Point2 point = placements.get(other);

        if (!makePoint(other.getBounds()).equals(point))
        {
            remove(other);
            add(other);
        }
    }

    /**
     * An object reaches at most half a cell beyond its center, so the extra ring of cells around
     * the covered range holds every center that could overlap; the exact intersects test then
     * filters the candidates.
     */
    public Iterable<RectangleBounded> intersecting(Rectangle rect)
    {
        int x1 = rect.getX()/cellWidth;
        int x2 = (rect.getX()+rect.getWidth())/cellWidth;

        int y1 = rect.getY()/cellHeight;
        int y2 = (rect.getY()+rect.getHeight())/cellHeight;

        Collection<RectangleBounded> inRange = new ArrayList<RectangleBounded>();

        for (int y = y1 - 1; y <= y2 + 1; y++)
            for (int x = x1 - 2; x <= x2 + 1; x++)
            {
                Point2 point = new Point2(x, y);

                if (grid.containsKey(point))
                    for (RectangleBounded other : grid.get(point))
                    {
                        Rectangle otherBounds = other.getBounds();

                        if (otherBounds.intersects(rect))
                            inRange.add(other);
                    }
            }

        return inRange;
    }

    public Iterable<RectangleBounded> intersecting(Rectangle rect,
                                                   boolean real)
    {
        return intersecting(rect);
    }

    /**
     * Returns a fresh list of every indexed object, so the index can be changed while iterating
     * it.
     */
    public Iterable<RectangleBounded> all()
    {
        Collection<RectangleBounded> out = new ArrayList<RectangleBounded>();

        for (RectangleBounded object : placements.keySet())
        {
            out.add(object);
        }

        return out;
    }
}
