package play;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import app.curve.CurveEditorPresenter;
import app.curveeditor.CurveEditorView;

import com.evnerio.granny7.Engines.Engine.Curve.Curve;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CurveEditorTest {
    @Test
    public void draggingAPointEditsTheCurve() {
        Curve curve = new Curve();
        curve.addPoint(0f, 0f);
        curve.addPoint(1f, 1f);
        CurveEditorView view = new CurveEditorView(RuntimeEnvironment.getApplication());
        new CurveEditorPresenter(curve, view);

        // 300 x 200 less the presenter's padding of 50 on each side: a graph of 200 x 100, where
        // the curve's (1, 1) is the graph's top right corner.
        view.layout(0, 0, 300, 200);
        assertEquals(2, view.getPointCount());
        assertEquals(200f, view.getPoint(1).x, 1e-3f);
        assertEquals(100f, view.getPoint(1).y, 1e-3f);

        // Drag that corner (250, 50 in the view) to the graph's middle (150, 100 in the view).
        touch(view, MotionEvent.ACTION_DOWN, 250, 50);
        touch(view, MotionEvent.ACTION_MOVE, 150, 100);
        touch(view, MotionEvent.ACTION_UP, 150, 100);

        assertEquals(2, curve.getPointCount());
        assertEquals(0.5f, curve.getPoint(1).x, 1e-3f);
        assertEquals(0.5f, curve.getPoint(1).y, 1e-3f);
    }

    private static void touch(CurveEditorView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }
}
