package torrera;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

/**
 * Branch is a SceneNode with children.  Each branch will compute a bounds
 * rectangle that contains all of its children.
 */
public class Branch implements SceneNode {
    /** The nodes attached to this Branch. */
    private List<SceneNode> children = new ArrayList<SceneNode>();
    /** Set whenever a node is added or removed from this branch. */
    private boolean boundsInvalid = true;
    /**
     * The bounds of the children.  This cache is invalidated whenever
     * a child is added or removed.
     */
    private Rectangle bounds = null;
    /** The parent of this node, if any. */
    private SceneNode parent = null;
    /** x coordinate of this branch. */
    private int x = 0;
    /** y coordinate of this branch. */
    private int y = 0;
    /** Data associated with this branch. */
    private Object data = null;

    /**
     * An empty branch has null bounds.
     */
    public Rectangle getBounds() {
        if(boundsInvalid) {
            calculateBounds();
        }

        return bounds;
    }

    /** Updates bounds cache. */
    private void calculateBounds() {
        // Child bounds are combined as each child reports them; this branch's own x and y are not
        // added. With one child, bounds is that child's own Rectangle object.
        bounds = null;
        for(SceneNode child : children) {
            Rectangle childBounds = child.getBounds();
            if(bounds == null) {
                bounds = childBounds;
            } else {
                bounds = Rectangle.makeUnion(bounds, childBounds);
            }
        }
        boundsInvalid = false;
    }

    public SceneNode getParent() {
        return parent;
    }

    public void addChild(SceneNode child) {
        // A node can have only one parent at a time.
        assert(child.getParent() == null) :
            "Tried to add attached child to new SceneNode";

        children.add(child);
        child.setParent(this);
        boundsInvalid = true;
    }

    public void removeChild(SceneNode child) {
        assert (child.getParent() == this) :
            "Tried to remove child not attached to this SceneNode.";

        children.remove(child);
        child.setParent(null);
        boundsInvalid = true;
    }

    public void setParent(SceneNode parent) {
        this.parent = parent;
    }

    public void childMoved(SceneNode child) {
        // Only this branch's cache is marked; the parent is not told.
        boundsInvalid = true;
    }

    public void clear() {
        children.clear();
        boundsInvalid = true;
    }

    /**
     * Set the coordinates of this branch.  The coordinates of this branch
     * are added to calculate the absolute drawing position of all its
     * children.
     *
     *@param x New x coordinate.
     *@param y New y coordinate.
     */
    public void setPos(int x, int y) {
        // Moving the branch does not invalidate the bounds cache, because the cached bounds ignore
        // the branch offset.
        this.x = x;
        this.y = y;
    }

    public int getX() { return x; }
    public int getY() { return y; }

    public void draw(Graphics g, int x, int y) {
        for(SceneNode child : children) {
            // Child coordinates are relative, so each level adds its own offset.
            child.draw(g, x + this.x, y + this.y);
        }
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
