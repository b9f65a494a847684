package uib;

import static org.junit.Assert.assertEquals;

import app.layout2.RectMargins;
import app.scene.SceneNode;
import app.touch.PointerHandler;
import app.touch.PointerListener;
import app.touch.TouchDispatcher;

import com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIRect;

import core.RenderStats;
import display.Display;
import display.DisplayManager;
import engine.ScreenInfo;
import input.InputHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A finger pressed on a UI rect reaches that rect's handler, and lifting it activates the handler
 * once; a press elsewhere reaches nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class TouchDispatcherTest {

    /** A rect 200 wide at x 100, 200 high at 100 above the bottom edge (y up). */
    static class RectHandler implements PointerHandler {
        int hits, activations;

        public int getOrder() { return 0; }
        public SUIRect getRect() { return null; }
        public boolean isEnabled() { return true; }

        public void updateBounds(RectMargins r) {
            r.left = 100;
            r.right = 200;
            r.top = 100;
            r.bottom = 200;
        }

        public boolean acceptHit(SceneNode node, int index, PointerListener listener) {
            RectMargins r = new RectMargins();
            updateBounds(r);
            if (listener.onPointerRect(r, node)) {
                hits++;
                return true;
            }
            return false;
        }

        public boolean tryActivate(SceneNode node, int index, PointerListener listener) {
            activations++;
            return true;
        }
    }

    @Test
    public void pressAndReleaseOnRect() {
        ScreenInfo.width = 1000;
        ScreenInfo.height = 1000;
        DisplayManager.current = new Display();
        RenderStats.frameCount = 10;
        InputHandler.nodes.clear();

        TouchDispatcher dispatcher = new TouchDispatcher();
        RectHandler handler = new RectHandler();
        dispatcher.registerHandler(handler);

        // Screen y grows downwards: the rect covers y 700..900.
        SceneNode outside = new SceneNode(1, 150, 100);
        InputHandler.nodes.add(outside);
        dispatcher.update();
        assertEquals(0, handler.hits);
        InputHandler.nodes.clear();

        SceneNode finger = new SceneNode(2, 150, 800);
        InputHandler.nodes.add(finger);
        dispatcher.update();
        assertEquals(1, handler.hits);
        assertEquals(0, handler.activations);

        finger.phase = SceneNode.Phase.Released;
        dispatcher.update();
        assertEquals(1, handler.activations);

        dispatcher.update();
        assertEquals(1, handler.activations);
        InputHandler.nodes.clear();
    }
}
