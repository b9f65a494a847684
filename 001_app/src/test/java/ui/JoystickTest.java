package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.scene.SceneNode;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.SupremeUI.ComponentExtras.SUIEventEntry;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIJoystick;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIRect;
import com.evnerio.granny7.Engines.Input.VOS.Axis;

import engine.ScreenInfo;
import input.InputHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A virtual joystick: a finger on its rect gives the offset from the rect's centre over the half
 * size, both to the script (getValue) and to the named input axis; lifting the finger centres it
 * and shows as one release (isUp).
 */
@RunWith(RobolectricTestRunner.class)
public class JoystickTest {
    @After
    public void clearPointers() {
        InputHandler.nodes.clear();
        InputHandler.axes.clear();
    }

    @Test
    public void fingerOffsetBecomesStickValue() {
        ScreenInfo.width = 1000;
        ScreenInfo.height = 1000;
        InputHandler.nodes.clear();
        Axis axis = InputHandler.getAxis("joystick");
        GameObject object = new GameObject("stick");
        SUIRect rect = new SUIRect();
        object.addComponent(rect);
        // 200 x 200 at (100, 100) from the bottom-left corner: centre (200, 200).
        rect.screenX = 100;
        rect.screenY = 100;
        rect.screenW = 200;
        rect.screenH = 200;
        SUIJoystick joystick = new SUIJoystick();
        joystick.setAxisName("joystick");
        joystick.eventEntry.inputMode = SUIEventEntry.InputMode.Ghost;
        object.addComponent(joystick);
        JAVARuntime.SUIJoystick script = (JAVARuntime.SUIJoystick) joystick.getRuntimeComponent();
        InputHandler.endFrame();

        // Screen y grows downwards: 750 down is 250 up, 50 above the centre.
        InputHandler.nodes.add(new SceneNode(0, 250, 750));
        joystick.update(object, false);
        assertEquals(0.5f, script.getValue().getX(), 1e-4f);
        assertEquals(0.5f, script.getValue().getY(), 1e-4f);
        assertEquals(0.5f, axis.getValue().x, 1e-4f);
        assertEquals(0.5f, axis.getValue().y, 1e-4f);
        InputHandler.endFrame();

        // Dragged far left and down: each side is clamped to -1.
        InputHandler.nodes.get(0).moveTo(0, 990);
        joystick.update(object, false);
        assertEquals(-1f, script.getValue().getX(), 1e-4f);
        assertEquals(-1f, script.getValue().getY(), 1e-4f);
        InputHandler.endFrame();

        InputHandler.nodes.get(0).phase = SceneNode.Phase.Released;
        joystick.update(object, false);
        assertEquals(0f, script.getValue().getX(), 1e-4f);
        assertEquals(0f, axis.getValue().y, 1e-4f);
        // The release shows in this frame's isUp only.
        assertTrue(joystick.isUp());
        InputHandler.endFrame();
        joystick.update(object, false);
        assertFalse(joystick.isUp());
    }
}
