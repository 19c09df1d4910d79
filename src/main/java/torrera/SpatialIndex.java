package torrera;

/**
 * A store of bounded objects that can be queried by area. Call update after an object's bounds
 * change.
 */
public interface SpatialIndex {
    void add(RectangleBounded object);

    void remove(RectangleBounded object);

    void update(RectangleBounded object);

    Iterable<RectangleBounded> intersecting(Rectangle rect);
}
