package torrera;

/**
 * Interface for listening for bounds changes on objects.
 *
 * Mostly used for building quadtrees.
 */
public interface BoundsListener {
    /**
     * Called when a child's bounds changes.
     *
     *@param child      child that changed bounds rectangle.
     */
    void BoundsChanged(RectangleBounded child);
}
