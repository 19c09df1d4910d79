package torrera;

import java.awt.Graphics;

/**
 * A node of the scene graph: it draws itself at an offset and may carry data.
 */
public interface SceneNode extends RectangleBounded {
    SceneNode getParent();

    void setParent(SceneNode parent);

    void draw(Graphics g, int x, int y);

    Object getData();

    void setData(Object data);

    int getX();

    int getY();
}
