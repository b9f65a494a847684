package com.evnerio.granny7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.evnerio.granny7.Activities.CompiledPlayer.CompiledPlayer;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.JavaComponent.JavaComponent;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIText;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;
import com.evnerio.granny7.Engines.Engine.World.World;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.scene2.EngineState;
import core.AssetRoot;

/**
 * The game's scripts on objects of world files, their inspector settings (package-private fields,
 * UI components by their object's guid, a physics body by @AutoWired) in the file, played through
 * the player. Buttons are in the default input mode; each is 100 pixels wide at the screen's
 * bottom, from its left margin.
 */
@RunWith(RobolectricTestRunner.class)
public class GameScriptsTest {
    CompiledPlayer player;
    World world;

    void play(String file) {
        player = (CompiledPlayer) Device.launch();
        Device.surface(player, 640, 480);
        world = AssetRoot.loadWorld("compiled/" + file, player);
        // The touch dispatcher waits out the program's first ten frames.
        Device.frames(player, 12, 1 / 60f);
    }

    static GameObject find(String guid) {
        return JavaComponent.find(guid);
    }

    /**
     * A finger on the button at the left margin for three frames (a button shown in the frame
     * before is laid out by then), then lifted for one.
     */
    void tap(int... leftMargins) {
        for (int left : leftMargins) {
            long now = SystemClock.uptimeMillis();
            player.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, left + 50, 430, 0));
            Device.frames(player, 3, 1 / 60f);
            player.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, left + 50, 430, 0));
            Device.frames(player, 1, 1 / 60f);
        }
    }

    /**
     * ItemPick sees the door ahead; its interact button opens it: the door spawns its open sound
     * object and turns to its open angle at the file's speed (the default overshoots).
     */
    @Test
    public void doorOpensToItsAngleAndSpawnsItsSound() {
        play("scr-door.world");
        tap(0);
        Device.frames(player, 60, 1 / 60f);
        assertEquals(90, world.objects.get(1).transform.getRotation().getYaw(), 0.5f);
        assertEquals("Crate", world.objects.get(world.objects.size() - 1).name);
    }

    /**
     * The keypad button shows the keys; 1111 and Enter is refused, Del, 1212 and Enter swings the
     * door.
     */
    @Test
    public void keypadRefusesAWrongCodeAndOpensOnTheRightOne() {
        play("scr-keypad.world");
        tap(0, 100, 100, 100, 100, 400);
        assertEquals("wrong password", ((SUIText) find("message").getComponent(1)).getText());
        assertEquals(0, find("door").transform.getRotation().getY(), 0);
        tap(300, 100, 200, 100, 200, 400);
        Device.frames(player, 10, 1 / 60f);
        assertEquals(0.5f, find("door").transform.getRotation().getY(), 0.01f);
    }

    /**
     * The menu's button (the game's ButtonLoadWorld) loads the pick world; gone with its world, it
     * takes no more touches from the pick world's button under it. The box leaves the world's roots
     * for the arm (a child of the camera), goes with it, and is dropped where it is; the box and the
     * camera come before the object holding pick, whose move reaches the box's body all the same.
     */
    @Test
    public void pickTakesTheBoxOntoTheArmAndDropsIt() {
        play("scr-menu.world");
        tap(0);
        Device.frames(player, 5, 1 / 60f);
        GameObject box = find("box"), arm = find("arm");
        tap(0);
        assertSame(arm, box.parent);
        assertFalse(EngineState.currentWorld.objects.contains(box));
        find("camera").transform.setPosition(new Vector3(2, 1, 0));
        Device.frames(player, 2, 1 / 60f);
        // Its static body leaves it on the arm.
        assertEquals(0, box.transform.getGlobalPosition().distance(arm.transform.getGlobalPosition()), 1e-5f);
        tap(100);
        assertTrue(EngineState.currentWorld.objects.contains(box));
        assertEquals(0, box.transform.getGlobalPosition().distance(new Vector3(2.5f, 0.5f, 0.5f)), 1e-5f);
    }

    /**
     * ItemPick's interact button takes the item ahead into the hand, where it sits.
     */
    @Test
    public void itemPickPutsTheItemInTheHand() {
        play("scr-item.world");
        tap(0);
        assertSame(find("hand"), find("item").parent);
        assertEquals(0, find("item").transform.getGlobalPosition().distance(new Vector3(60.6f, 0.6f, 0)), 1e-5f);
    }

    /**
     * pausar and MenuScript see once each press of a key widget on a canvas before their objects
     * (pausar, options) and of one on a canvas after them (continuar, start).
     */
    @Test
    public void keyWidgetsReachScriptsBeforeAndAfterThem() {
        play("scr-keys.world");
        tap(0, 100);
        assertTrue(find("menu").enabled);
        assertFalse(find("background").enabled);
        tap(200, 300);
        assertFalse(find("menu").enabled);
        assertTrue(find("background1").enabled);
    }

    /**
     * A finger held on the jump key widget: TPController asks its character body to jump every
     * frame, and the body, jumping only from the ground, rises once by jumpSpeed² / 2g.
     */
    @Test
    public void heldJumpKeyLiftsTheThirdPersonPlayerOnce() {
        play("scr-jump.world");
        GameObject character = find("player");
        long now = SystemClock.uptimeMillis();
        player.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 430, 0));
        float top = 0;
        for (int i = 0; i < 90; i++) {
            Device.frames(player, 1, 1 / 60f);
            top = Math.max(top, character.transform.getPosition().getY());
        }
        player.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, 430, 0));
        Device.frames(player, 1, 1 / 60f);
        assertEquals(0.9f + 5 * 5 / (2 * 9.81f), top, 0.05f);
    }

    @Test
    public void enemySeesThePlayerSaysSoAndChases() {
        play("scr-enemy.world");
        Device.frames(player, 30, 1 / 30f);
        assertEquals("He see's you", ((SUIText) find("label").getComponent(0)).getText());
        // Two units a second toward the player, from sqrt(45) away, for the 12 frames of play and a
        // second.
        double left = find("player").transform.getPosition().distance(world.objects.get(0).transform.getPosition());
        assertEquals(Math.hypot(3, 6) - 2 * (1 + 12 / 60f), left, 0.2);
    }

    /**
     * CollisionSound reads its @AutoWired rigid body's velocity while falling and spawns one of its
     * sounds when the body lands.
     */
    @Test
    public void collisionSoundSpawnsASoundWhenABodyLands() {
        play("scr-fall.world");
        Device.frames(player, 90, 1 / 60f);
        assertNotNull(world.objects.stream().filter(o -> o.name.equals("Crate")).findFirst().orElse(null));
    }
}
