/*
 * Tests World on its own, without a loaded level. A delivered message must not keep its receiver
 * reachable. A falling body must land on a floor built from a tile grid and stop against a wall
 * while walking. A body pushed in one tick by more than its own width must still stop at the
 * border wall. body() builds the shared test collider from one 64 by 64 frame.
 */
package ralnora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.lang.ref.WeakReference;

import org.junit.Test;

import torrera.Frameset;
import torrera.ImageDrawable;
import torrera.MessageReceiver;
import torrera.Rectangle;
import torrera.Sprite;

public class WorldPhysicsTest {
    static final MapUtil.TileType E = MapUtil.TileType.EMPTY, B = MapUtil.TileType.BLOCK;

    /** A mobile collider 32 px wide, 16 px right of its position, not yet in the world. */
    static Sprite body() {
        // With bounds 16, 8, 32, 56, the collider covers x+16 to x+48 and y+8 to y+64 of its
        // position.
        ImageDrawable frame = new ImageDrawable(new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB));
        frame.setBounds(new Rectangle(16, 8, 32, 56));
        Sprite sprite = new Sprite(new Frameset(frame));
        sprite.setFlag(Game.SPRITE_MOBILE | Game.SPRITE_COLLIDER);
        return sprite;
    }

    @Test
    public void aWorldLetsGoOfTheMessagesItHasDelivered() throws Exception {
        World world = new World();
        world.setBounds(new Rectangle(0, 0, 512, 192));
        int[] received = { 0 };
        // The lambda captures only the array, so after the local is cleared below, the world is
        // the only thing that could still reach the receiver.
        MessageReceiver receiver = message -> received[0]++;
        WeakReference<MessageReceiver> held = new WeakReference<MessageReceiver>(receiver);
        // The message is posted with a last argument of 1. Over two updates it must be delivered
        // exactly once.
        world.postMessage(Rules.MSG_DIE, null, null, receiver, 1);
        receiver = null;
        world.update();
        world.update();
        assertEquals(1, received[0]);
        // GC is asked for up to 20 times, 10 ms apart. A collection is not guaranteed on the first
        // request.
        for (int i = 0; i < 20 && held.get() != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        assertNull(held.get());
    }

    @Test
    public void aFallingBodyRestsOnTheFloorAndAWallStopsItsWalk() {
        World world = new World();
        // Three rows over a height of 192 make each tile 64 px high. That gives the floor top at
        // 128 and the block's left face at 5 × 64 = 320.
        world.setBounds(new Rectangle(0, 0, 512, 192));
        // Floor along row 2 (top at y 128) and one block at row 1, column 5 (its left face at x 320).
        MapUtil.buildWalls(new MapUtil.TileType[][] {
            { E, E, E, E, E, E, E, E }, { E, E, E, E, E, B, E, E }, { B, B, B, B, B, B, B, B } },
            world.getBodies());

        Sprite sprite = body();
        sprite.setFlag(Game.SPRITE_GRAVITY);
        new Thing(sprite).addToWorld(world, 64, 0);

        for (int i = 0; i < 40; i++) {
            world.update();
        }
        // After 40 updates the body must be resting with its bottom exactly on the floor top.
        assertEquals(128, sprite.getBounds().getY() + sprite.getBounds().getHeight());
        assertTrue(world.isOnGround(sprite));

        for (int i = 0; i < 60; i++) {
            // The walking speed is set again on every tick. Only the horizontal part is forced, so
            // gravity keeps acting on the vertical speed.
            sprite.setVelocity(8, sprite.getDY());
            world.update();
        }
        // The body's right edge must stop exactly at the block's left face, without climbing it.
        assertEquals(320, sprite.getBounds().getX() + sprite.getBounds().getWidth());
        assertEquals(128, sprite.getBounds().getY() + sprite.getBounds().getHeight());
    }

    @Test
    public void aPushWiderThanTheBodyStopsAtTheWallItWouldJumpOver() {
        World world = new World();
        world.setBounds(new Rectangle(0, 0, 512, 192));
        MapUtil.buildBorderWalls(world.getBounds(), world.getBodies());
        Sprite left = body(), right = body();
        new Thing(left).addToWorld(world, 0, 0);
        new Thing(right).addToWorld(world, 0, 0);
        // A position of -16 puts the left edge at 0, and 464 puts the right edge at 512. The push
        // of 48 px is more than the body's 32 px width, which could carry it past a thin wall in
        // one step.
        left.setPos(-16, 100);
        left.setVelocity(-48, 0);
        right.setPos(464, 100);
        right.setVelocity(48, 0);
        world.update();
        assertEquals(0, left.getBounds().getX());
        assertEquals(512, right.getBounds().getX() + right.getBounds().getWidth());
    }
}
