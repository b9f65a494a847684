package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import JAVARuntime.Presses;

import android.opengl.GLES20;
import android.os.SystemClock;
import android.view.MotionEvent;

import app.gl30.Gl2Impl;
import app.gl30.GlFacade;

import com.evnerio.granny7.Activities.CompiledPlayer.CompiledPlayer;
import com.evnerio.granny7.Device;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component.ComponentKind;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIImage;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIMask;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIRect;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIText;

import core.AssetRoot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.Buffer;
import java.util.List;

/**
 * compiled/ui-touch.world on a 640x480 screen: two buttons in the default input mode, each with a
 * script that writes down its presses; a button reaching out of its mask; a scroll view; a
 * progress bar with its label. Touches come through the player as the surface passes them.
 */
@RunWith(RobolectricTestRunner.class)
public class UiTouchTest {
    CompiledPlayer player;
    GameObject canvas;

    @Before
    public void load() {
        player = (CompiledPlayer) Device.launch();
        Device.surface(player, 640, 480);
        canvas = AssetRoot.loadWorld("compiled/ui-touch.world", player).objects.get(0);
        Presses.pressed.clear();
        Device.frames(player, 12, 1 / 60f);
    }

    void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        player.dispatchTouchEvent(event);
        event.recycle();
        Device.frames(player, 1, 1 / 60f);
    }

    /**
     * The buttons, 100 wide at x 0, 200 and 450 along the bottom edge, take only fingers on them;
     * the last one only where its mask (x 400 to 500) shows it.
     */
    @Test
    public void fingersPressOnlyTheButtonsUnderThem() {
        for (int x : new int[]{50, 250, 150, 470, 520, 50}) {
            touch(MotionEvent.ACTION_DOWN, x, 430);
            touch(MotionEvent.ACTION_UP, x, 430);
        }
        assertEquals(List.of("Left", "Right", "Clipped", "Left"), Presses.pressed);
    }

    /**
     * A finger dragged 50 up inside the scroll view (x 0 to 100, screen y 80 to 180) moves its
     * content 50 up.
     */
    @Test
    public void dragScrollsTheContent() {
        SUIRect content = canvas.getChild(3).getChild(0).findComponent(ComponentKind.SUIRect);
        int y = content.getScreenY();
        touch(MotionEvent.ACTION_DOWN, 50, 150);
        touch(MotionEvent.ACTION_MOVE, 50, 100);
        assertEquals(y + 50, content.getScreenY());
        // Lifted, so the next test's finger goes down as a new one.
        touch(MotionEvent.ACTION_UP, 50, 100);
    }

    /**
     * Every frame draws the three images and the two texts (one the bar's label); the clipped
     * image is drawn through its mask.
     */
    @Test
    public void textsAndImagesDrawEveryFrame() {
        int[] draws = new int[2];
        GlFacade.delegate = new Gl2Impl() {
            @Override
            public void drawElementsBuffer(int mode, int count, int type, Buffer indices) {
                draws[type == GLES20.GL_UNSIGNED_SHORT ? 1 : 0]++;
            }
        };
        Device.frames(player, 3, 1 / 60f);
        assertTrue(draws[0] >= 3 * 3);
        assertEquals(3 * 2, draws[1]);
        assertEquals("30%", ((SUIText) canvas.getChild(4).getChild(1).findComponent(ComponentKind.SUIText)).getText());
        SUIMask mask = canvas.getChild(2).findComponent(ComponentKind.SUIMask);
        SUIImage clipped = canvas.getChild(2).getChild(0).findComponent(ComponentKind.SUIImage);
        assertTrue(mask.getMaskDrawable().elements.contains(clipped.getItem(0)));
    }
}
