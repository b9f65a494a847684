package ui;

import static org.junit.Assert.assertEquals;

import app.scene.SceneNode;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.SupremeUI.ComponentExtras.SUIEventEntry;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIProgressBar;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIRect;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIText;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Layouts.Types.Coordinator.Injection.SUICoordinatorInjection;

import engine.ScreenInfo;
import input.InputHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ui.SizeModeMapper.SizeMode;

/**
 * A progress bar: its first child's width becomes the filled share of the parent and its second
 * child's text the percentage; a tap on the bar sets the value from where it landed.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgressBarTest {
    @After
    public void clearPointers() {
        InputHandler.nodes.clear();
    }

    @Test
    public void valueFillsBarAndLabel() {
        ScreenInfo.width = 1000;
        ScreenInfo.height = 1000;
        InputHandler.nodes.clear();
        GameObject bar = new GameObject("bar");
        SUIRect barRect = new SUIRect();
        bar.addComponent(barRect);
        barRect.screenX = 100;
        barRect.screenY = 100;
        barRect.screenW = 200;
        barRect.screenH = 50;
        GameObject fill = new GameObject("fill");
        SUIRect fillRect = new SUIRect();
        fill.addComponent(fillRect);
        bar.addChild(fill);
        GameObject label = new GameObject("label");
        label.addComponent(new SUIRect());
        SUIText text = new SUIText();
        // A pixel font size needs no display density.
        text.getTextEntry().setResolutionUnit(SizeMode.Pixel);
        label.addComponent(text);
        bar.addChild(label);

        SUIProgressBar progress = new SUIProgressBar();
        progress.value = 30f;
        bar.addComponent(progress);
        progress.update(bar, false);
        SUICoordinatorInjection fillSize = (SUICoordinatorInjection) fillRect.layoutInjection;
        assertEquals(SizeMode.MatchParent, fillSize.widthUnitType);
        assertEquals(0.3f, fillSize.widthPercentage, 1e-5f);
        assertEquals("30%", text.getText());

        // A tap at x 150 on a bar from x 100, 200 wide: a quarter.
        progress.detectUserTap = true;
        progress.eventEntry.inputMode = SUIEventEntry.InputMode.Ghost;
        InputHandler.nodes.add(new SceneNode(0, 150, 880));
        progress.update(bar, false);
        assertEquals(25f, progress.getValue(), 1e-4f);
        assertEquals(0.25f, fillSize.widthPercentage, 1e-5f);
        assertEquals("25%", text.getText());
    }
}
