/*
 * Makes the camera follow a Thing with a dead zone. The camera position tracks the Thing plus
 * fixed offsets, but it moves only by how far the Thing has strayed beyond xLimit or yLimit.
 */
package ralnora;

import torrera.Rectangle;

public class ScrollController implements Controller {
	int xOff, yOff;

	int x, y;
	int xLimit, yLimit;

	public ScrollController(Thing t, int xLimit, int yLimit) {
		Rectangle bounds = t.getSprite().getBounds();
		xOff = bounds.getWidth() / 2 - 400;
		yOff = bounds.getHeight() / 2 - 300;
		this.xLimit = xLimit;
		this.yLimit = yLimit;
		center(t);
	}

	public void center(Thing me) {
		x = me.getX() + xOff;
		y = me.getY() + yOff;
		Game.getWorld().setCameraPos(x, y);
	}

	public void update(Thing me) {
		int xSpeed = 0, ySpeed = 0;
		int dx = x - (me.getX() + xOff);
		if (dx < -xLimit)
			xSpeed = -dx - xLimit;
		else if (dx > xLimit)
			xSpeed = -dx + xLimit;

		int dy = y - (me.getY() + yOff);
		if (dy < -yLimit)
			ySpeed = -dy - yLimit;
		else if (dy > yLimit)
			ySpeed = -dy + yLimit;

		if (xSpeed != 0 || ySpeed != 0) {
			x += xSpeed;
			y += ySpeed;
			Game.getWorld().setCameraPos(x, y);
		}
	}
}
