package ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import app.layout3.LayoutHost;
import app.ui.layout.ReflectiveChildRectLayout;
import app.ui2.RectLayout;

import com.evnerio.granny7.Activities.CompiledPlayer.CompiledPlayer;
import com.evnerio.granny7.Device;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIRect;
import com.evnerio.granny7.Engines.Engine.World.World;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import core.AssetRoot;

/**
 * A constraint layout places its children by their anchors: A 10 px from the panel's left and
 * 20 px from its top (the engine's y points up, so Android's bottom), B 5 px right of A, level
 * with it.
 */
@RunWith(RobolectricTestRunner.class)
public class ConstraintLayoutTest {
    @Test
    public void childrenFollowTheirAnchors() {
        CompiledPlayer player = (CompiledPlayer) Device.launch();
        Device.surface(player, 640, 480);
        World world = AssetRoot.loadWorld("compiled/ui-constraint.world", player);
        Device.frames(player, 2);
        GameObject panel = world.objects.get(0).getChild(0);
        SUIRect a = panel.getChild(0).suiRect, b = panel.getChild(1).suiRect;
        assertEquals(110, a.left);
        assertEquals(50 + 300 - 20 - 40, a.top);
        assertEquals(80, a.width);
        assertEquals(110 + 80 + 5, b.left);
        assertEquals(a.top, b.top);
        assertEquals(60, b.width);
        assertEquals(40, b.height);
    }

    /**
     * The constraint and linear layout hosts give a child's bounds in their own coordinates.
     */
    @Test
    public void layoutHostsGiveAChildsBounds() {
        Context context = RuntimeEnvironment.getApplication();
        for (ViewGroup host : new ViewGroup[]{new ReflectiveChildRectLayout(context, null, null), new RectLayout(context, null, null)}) {
            View child = new View(context);
            host.addView(child);
            child.layout(10, 20, 110, 70);
            Rect bounds = new Rect();
            ((LayoutHost) host).applyBounds(child, bounds);
            assertEquals(new Rect(10, 20, 110, 70), bounds);
        }
    }
}
