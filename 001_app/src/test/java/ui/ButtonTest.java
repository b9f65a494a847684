/*
 * Drives a script-side button through a touch: no finger, a finger landing, the finger held, then
 * released. update is called once per frame, with InputHandler.endFrame between frames. The rect
 * and screen sizes are set by hand so the hit test needs no layout pass.
 */
package ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.scene.SceneNode;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.SupremeUI.ComponentExtras.SUIEventEntry;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIButton;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIRect;

import engine.ScreenInfo;
import input.InputHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A script's button: isDown only on the frame a finger lands on it, isPressed while the finger
 * stays, and getObject is the button's own object (scripts show and hide it through that).
 */
@RunWith(RobolectricTestRunner.class)
public class ButtonTest {
    @After
    public void clearPointers() {
        // InputHandler.nodes is static, so the fingers are cleared after each test.
        InputHandler.nodes.clear();
    }

    @Test
    public void scriptSeesOnePressPerTouch() {
        // The rect covers 0..300 on both axes of a 1000 x 1000 screen.
        ScreenInfo.width = 1000;
        ScreenInfo.height = 1000;
        InputHandler.nodes.clear();
        GameObject object = new GameObject("start");
        SUIRect rect = new SUIRect();
        object.addComponent(rect);
        rect.screenX = 0;
        rect.screenY = 0;
        rect.screenW = 300;
        rect.screenH = 300;
        SUIButton button = new SUIButton();
        button.eventEntry.inputMode = SUIEventEntry.InputMode.Ghost;
        object.addComponent(button);
        JAVARuntime.SUIButton script = (JAVARuntime.SUIButton) button.getRuntimeComponent();
        assertSame(object.getSelf(), script.getObject());
        assertFalse(script.isDown());
        InputHandler.endFrame();

        // The finger at screen (100, 900) counts from the top; with the engine's y pointing up it
        // lies 100 from the bottom, inside the rect.
        SceneNode finger = new SceneNode(0, 100, 900);
        InputHandler.nodes.add(finger);
        button.update(object, false);
        assertTrue(script.isDown());
        assertTrue(script.isPressed());
        // Ending the frame is what lets isDown drop on the next update while isPressed stays.
        InputHandler.endFrame();

        button.update(object, false);
        assertFalse(script.isDown());
        assertTrue(script.isPressed());
        InputHandler.endFrame();

        finger.phase = SceneNode.Phase.Released;
        button.update(object, false);
        assertFalse(script.isDown());
        assertFalse(script.isPressed());
    }
}
