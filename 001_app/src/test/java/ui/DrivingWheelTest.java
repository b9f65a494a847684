package ui;

import static org.junit.Assert.assertEquals;

import app.scene.SceneNode;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.Quaternion.Quaternion;
import com.evnerio.granny7.Engines.Engine.SupremeUI.ComponentExtras.SUIEventEntry;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIDrivingWheel;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIRect;
import com.evnerio.granny7.Engines.Input.VOS.Axis;

import core.Time;
import engine.ScreenInfo;
import input.InputHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A steering wheel: turning a finger around the wheel's centre turns the wheel, eased towards the
 * finger's angle; the pivot child shows the turn and the axis gets it as a share of maxAngle. Let
 * go, it eases back to the middle.
 */
@RunWith(RobolectricTestRunner.class)
public class DrivingWheelTest {
    @After
    public void clearPointers() {
        InputHandler.nodes.clear();
        InputHandler.axes.clear();
        Time.delta = 0;
    }

    @Test
    public void fingerTurnSteers() {
        ScreenInfo.width = 1000;
        ScreenInfo.height = 1000;
        Time.delta = 0.1f;
        InputHandler.nodes.clear();
        Axis axis = InputHandler.getAxis("wheel");
        GameObject object = new GameObject("wheel");
        SUIRect rect = new SUIRect();
        object.addComponent(rect);
        // 400 x 400 at the bottom-left corner: centre (200, 200), y up.
        rect.screenW = 400;
        rect.screenH = 400;
        GameObject pivot = new GameObject("pivot");
        SUIRect pivotRect = new SUIRect();
        pivot.addComponent(pivotRect);
        object.addChild(pivot);
        SUIDrivingWheel wheel = new SUIDrivingWheel();
        wheel.setAxisName("wheel");
        wheel.eventEntry.inputMode = SUIEventEntry.InputMode.Ghost;
        object.addComponent(wheel);
        InputHandler.endFrame();

        // Right of the centre (angle 0): the first touching frame only records the angle.
        SceneNode finger = new SceneNode(0, 300, 800);
        InputHandler.nodes.add(finger);
        wheel.update(object, false);
        assertEquals(0f, axis.getValue().x, 1e-5f);
        InputHandler.endFrame();

        // A quarter turn counter-clockwise, to above the centre: the wheel aims at -90 degrees and
        // moves 8 * 0.1 * 90 = 72 of them this frame.
        finger.moveTo(200, 700);
        wheel.update(object, false);
        assertEquals(-72f / 360f, axis.getValue().x, 1e-4f);
        Quaternion expected = new Quaternion().setFromEuler(0, 0, -72f);
        assertEquals(expected.getZ(), pivotRect.getRotation().getZ(), 1e-4f);
        assertEquals(expected.getW(), pivotRect.getRotation().getW(), 1e-4f);
        InputHandler.endFrame();

        // Held there: 8 * 0.1 * 18 = 14.4 more.
        wheel.update(object, false);
        assertEquals(-86.4f / 360f, axis.getValue().x, 1e-4f);
        InputHandler.endFrame();

        // Let go: back towards 0 by 8 * 0.1 * 86.4 = 69.12.
        finger.phase = SceneNode.Phase.Released;
        wheel.update(object, false);
        assertEquals(-17.28f / 360f, axis.getValue().x, 1e-4f);
    }
}
