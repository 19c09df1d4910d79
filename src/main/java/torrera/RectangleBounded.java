package torrera;

/**
 * Anything that occupies a rectangle, so that a SpatialIndex can file it.
 */
public interface RectangleBounded {
    Rectangle getBounds();
}
