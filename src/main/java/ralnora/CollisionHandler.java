/*
 * Callbacks a sprite's owner gets on touching the background at a point or another sprite.
 */
package ralnora;

import torrera.Point2;
import torrera.Sprite;

public interface CollisionHandler {
    void onBackgroundCollision(Sprite sprite, Point2 p);
    void onSpriteCollision(Sprite s1, Sprite s2);
}
