/*
 * Checks open and closed NURBS curves in 2D and 3D by sampling and evaluating them at chosen
 * parameters.
 */
package foundation;

import app.path.curve.NurbsCurve2D;
import app.path.curve.NurbsCurve3D;

import com.evnerio.granny7.Engines.Engine.Vector.Vector2;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

public class CurveTest {
    @Test
    public void openNurbsPathsReachTheirEndPointsAndFollowTheirControlPoints() {
        NurbsCurve2D curve = new NurbsCurve2D(new ArrayList<>(List.of(new Vector2(0, 0), new Vector2(1, 2), new Vector2(3, 2), new Vector2(4, 0))));
        // Five samples fall at parameters 0, 0.25, 0.5, 0.75 and 1, and the open curve passes
        // through its first and last control points.
        List<Vector2> samples = curve.sample(5);
        assertEquals(0, samples.get(0).x, 1e-5);
        assertEquals(4, samples.get(4).x, 1e-5);
        assertEquals(0, samples.get(4).y, 1e-5);
        assertEquals(2, samples.get(2).x, 1e-5);
        // At t = 0.5 the four control points are weighted 1/8, 3/8, 3/8, 1/8. For y that gives
        // 0.375·2 + 0.375·2 = 1.5, and for x it gives 0.375·1 + 0.375·3 + 0.125·4 = 2.
        assertEquals(1.5, samples.get(2).y, 1e-5);

        NurbsCurve3D line = new NurbsCurve3D();
        line.addPoint(new Vector3(0, 0, 0));
        line.addPoint(new Vector3(0, 0, 10));
        // With only two control points the curve is the straight segment, so a quarter of the way
        // along gives Z = 2.5.
        assertEquals(2.5f, line.evaluate(0.25f).getZ(), 1e-5);
    }

    @Test
    public void closedNurbsPathLoopsBackToItsStart() {
        NurbsCurve2D loop = new NurbsCurve2D(new ArrayList<>(List.of(new Vector2(0, 0), new Vector2(4, 0), new Vector2(4, 4), new Vector2(0, 4))), true);
        // The closed flag makes the curve wrap, so parameters 0 and 1 give the same point.
        Vector2 start = loop.evaluate(0), end = loop.evaluate(1);
        assertEquals(start.x, end.x, 1e-4);
        assertEquals(start.y, end.y, 1e-4);
        Vector2 half = loop.evaluate(0.5f);
        assertEquals(start.y, half.x, 1e-4);
        assertEquals(start.x, half.y, 1e-4);
    }
}
