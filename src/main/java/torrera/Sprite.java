package torrera;

import java.awt.Graphics;

/**
 * An animated, moving picture drawn from a Frameset. The current frame is a step of an action.
 * Flags are bits of one int. Whenever the bounds may change, the SpatialIndex holding the sprite
 * is told, so drawing and collisions see where it is now.
 */
public class Sprite implements SceneNode {
    private Frameset frameset;
    private int action = 0, step = 0;
    private int x = 0, y = 0;
    private int dx = 0, dy = 0;
    private int flags = 0;
    private boolean visible = true;
    private Object data = null;
    private SceneNode parent = null;
    private SpatialIndex index = null;

    /** The current frame's bounds at the sprite's position. */
    protected Rectangle bounds;

    public Sprite(Frameset frameset) {
        this.frameset = frameset;
        boundsChanged();
    }

    /** A sprite without frames; a subclass sets bounds itself. */
    public Sprite() {
    }

    /** The current frame's own bounds, or its whole size when it keeps none. */
    private Rectangle frameBounds() {
        Drawable frame = frameset.getFrame(action, step);
        if (frame instanceof RectangleBounded) {
            return ((RectangleBounded) frame).getBounds();
        }
        return new Rectangle(new Point2(0, 0), frame.getSize());
    }

    private void boundsChanged() {
        if (frameset != null) {
            bounds = Rectangle.translate(frameBounds(), x, y);
        }
        if (index != null) {
            index.update(this);
        }
    }

    public Rectangle getBounds() { return bounds; }

    public int getTopX() { return frameBounds().getX(); }
    public int getTopY() { return frameBounds().getY(); }

    public int getCenterX() { return bounds.getX() + bounds.getWidth() / 2; }
    public int getCenterY() { return bounds.getY() + bounds.getHeight() / 2; }

    public void setIndex(SpatialIndex index) { this.index = index; }

    public void setFlag(int flag) { flags |= flag; }
    public boolean getFlag(int flag) { return (flags & flag) != 0; }

    public void setPos(int x, int y) {
        this.x = x;
        this.y = y;
        boundsChanged();
    }

    public int getX() { return x; }
    public int getY() { return y; }

    public void setVelocity(int dx, int dy) {
        this.dx = dx;
        this.dy = dy;
    }

    public void setVelocity(Point2 velocity) { setVelocity(velocity.getX(), velocity.getY()); }

    public void addVelocity(int ddx, int ddy) { setVelocity(dx + ddx, dy + ddy); }

    public int getDX() { return dx; }
    public int getDY() { return dy; }

    /** One step of the velocity. */
    public void moveAlongTrajectory() {
        setPos(x + dx, y + dy);
    }

    public void setFrame(int action, int step) {
        this.action = action;
        this.step = step;
        boundsChanged();
    }

    /** For a frameset without actions, action idx is frame idx. */
    public void setFrame(int idx) { setFrame(idx, 0); }

    /** The next step of the current action, wrapping to the first. */
    public void nextFrame() { setFrame(action, (step + 1) % getNumFrames(action)); }

    public int getAction() { return action; }
    public int getActionFrame() { return step; }
    public int getNumFrames(int action) { return frameset.getNumFrames(action); }

    /** Keeps the action and step, so a changed form goes on from the same pose. */
    public void setFrameset(Frameset frameset) {
        this.frameset = frameset;
        boundsChanged();
    }

    public void setVisible(boolean visible) { this.visible = visible; }

    public void draw(Graphics g, int x, int y) {
        if (visible) {
            frameset.getFrame(action, step).draw(g, x + this.x, y + this.y);
        }
    }

    public SceneNode getParent() { return parent; }
    public void setParent(SceneNode parent) { this.parent = parent; }

    public Object getData() { return data; }
    public void setData(Object data) { this.data = data; }
}
