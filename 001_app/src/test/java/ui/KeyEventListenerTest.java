/*
 * Checks that an on-screen key component turns a finger over its rect into the state of a named
 * key in InputHandler, one frame at a time. Each frame the test calls the listener's update and
 * then InputHandler.endFrame, taking one finger through press, hold and release, then trying a
 * finger outside the rect. Fingers and keys live in static InputHandler collections, so every step
 * reads state that earlier frames left behind.
 */
package ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.scene.SceneNode;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.SupremeUI.ComponentExtras.SUIEventEntry;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIKeyEventListener;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIRect;

import engine.ScreenInfo;
import input.InputHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An on-screen key: a finger on its rect presses the named input key that scripts read through
 * Input.getKey, and lifting the finger lets it go.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyEventListenerTest {
    @After
    public void clearPointers() {
        // Fingers and keys are static, so a leftover finger or a still-pressed "jump" would carry
        // into later tests.
        InputHandler.nodes.clear();
        InputHandler.keys.clear();
    }

    @Test
    public void fingerOnRectPressesNamedKey() {
        ScreenInfo.width = 1000;
        ScreenInfo.height = 1000;
        InputHandler.nodes.clear();
        GameObject object = new GameObject("jump button");
        SUIRect rect = new SUIRect();
        object.addComponent(rect);
        // 200 x 100 at x 100, 100 up from the bottom edge: screen y (down) 800..900.
        rect.screenX = 100;
        rect.screenY = 100;
        rect.screenW = 200;
        rect.screenH = 100;
        SUIKeyEventListener listener = new SUIKeyEventListener("jump");
        listener.eventEntry.inputMode = SUIEventEntry.InputMode.Ghost;
        object.addComponent(listener);
        // Closes one frame before any finger exists, so the first update starts from a frame with
        // nothing pressed.
        InputHandler.endFrame();

        // Pointer 0 at screen (150, 850): x lies in 100..300 and y in 800..900, so it is on the
        // rect.
        SceneNode finger = new SceneNode(0, 150, 850);
        InputHandler.nodes.add(finger);
        listener.update(object, false);
        // In the first frame of a touch, both down and isPressed are true.
        assertTrue(InputHandler.getKey("jump").down);
        assertTrue(InputHandler.getKey("jump").isPressed());
        InputHandler.endFrame();

        // Same finger, next frame: isPressed stays true, but down is false because it marks only
        // the frame the press began.
        listener.update(object, false);
        assertFalse(InputHandler.getKey("jump").down);
        assertTrue(InputHandler.getKey("jump").isPressed());
        InputHandler.endFrame();

        // A released finger lets the key go; up reports that in this frame.
        finger.phase = SceneNode.Phase.Released;
        listener.update(object, false);
        assertFalse(InputHandler.getKey("jump").isPressed());
        assertTrue(InputHandler.getKey("jump").up);
        InputHandler.endFrame();

        // A finger outside the rect presses nothing.
        InputHandler.nodes.add(new SceneNode(1, 500, 850));
        // Pointer 1 at x 500 is past the rect's right edge at 100 + 200 = 300, so the key stays
        // released.
        listener.update(object, false);
        assertFalse(InputHandler.getKey("jump").isPressed());
    }
}
