/*
 * Moves a fired projectile until its life counter runs out or it hits the background, and kills
 * any enemy of its shooter that it touches.
 */
package ralnora;

import torrera.Point2;
import torrera.Sprite;

class BulletController implements Controller, CollisionHandler {

    public void onSpriteCollision(Sprite s1, Sprite s2) {
        Thing target = Thing.get(s2);
        Thing shooter = (Thing) Thing.get(s1).get("shooter");
        // A bullet passes through its own shooter and, since only enemies are handled, through
        // anyone else who is not an enemy.
        if (target == shooter) {
            return;
        }
        if (Rules.isEnemy(shooter, target)) {
            Game.getWorld().postMessage(Rules.MSG_DIE, null, shooter, target, 0);
            die(Thing.get(s1));
        }
    }

    public void onBackgroundCollision(Sprite s, Point2 p) {
        die(Thing.get(s));
    }

    public void update(Thing t) {
        if (t.changeInt("life", -1) < 0) {
            die(t);
        }
        if (Game.getTick() % 4 == 0) {
            t.getSprite().nextFrame();
        }
    }

    protected void die(Thing t) {
        t.removeFromWorld();
    }
}
