package ralnora;

import torrera.Message;
import torrera.Point2;
import torrera.Sprite;

/**
 * A barrel is worn down only by MSG_JUMPED_ON messages, since both collision callbacks are empty.
 * Eight such messages break it.
 */
public class BarrelController implements Controller, CollisionHandler {

    int structure = 8;

    public void onSpriteCollision(Sprite s1, Sprite s2) {
    }

    public void onBackgroundCollision(Sprite s, Point2 p) {
    }

    public void update(Thing me) {
        for (Message msg : me.messages()) {
            switch (msg.type) {
                case Rules.MSG_JUMPED_ON:
                    structure--;
                    // Tested for exactly zero, so die runs once. Further MSG_JUMPED_ON messages
                    // push structure below zero without calling it again.
                    if (structure == 0) {
                        die(me);
                    }
                    break;
            }
        }
    }

    public void die(Thing me) {
        World world = Game.getWorld();
        me.removeFromWorld();
        Game.addScore(Game.attrs.getInt("BarrelSpillScore"), true);
        Game.getWorld().postMessage(Rules.MSG_EVIL_DEED,
                20, null, Game.getPlayer(), 0);
        Game.playSound("barrel_broken");

        Sprite broken = new Sprite(Game.getFrameset("broken_barrel"));
        Sprite spill = new Sprite(Game.getFrameset("toxic_waste"));

        broken.setPos(me.getX(), me.getY());
        // The spill is placed 64 units below the barrel's position.
        spill.setPos(me.getX(), me.getY() + 64);
        world.addSprite(broken, World.TERRAIN_LAYER);
        world.addSprite(spill, World.TERRAIN_LAYER);

        Game.getWorld().attrs.changeInt("BarrelAmount", 1);
    }
}
