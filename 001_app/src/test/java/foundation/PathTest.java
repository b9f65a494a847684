/*
 * Checks arc-length resampling of a 2D polyline and the per-sample frames of 2D and 3D segment
 * paths.
 */
package foundation;

import app.path.curve.ArcLengthCurve2D;
import app.path.curve.SegmentPath2D;
import app.path.curve.SegmentPath3D;
import app.path.segment.Vector2Holder;
import app.path.segment.Vector3Holder;

import com.evnerio.granny7.Engines.Engine.Vector.Vector2;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

public class PathTest {
    @Test
    public void arcLengthCurveTakesOneSamplePerSpacingOfItsLengthAndKeepsThemUntilTheSpacingChanges() {
        ArcLengthCurve2D curve = new ArcLengthCurve2D(new ArrayList<>(List.of(new Vector2(0, 0), new Vector2(3, 0), new Vector2(3, 4))), 0.5f);
        // The legs measure 3 and 4, so the length is 7.
        assertEquals(7, curve.computeLength(), 1e-5);
        List<Vector2> samples = curve.resample();
        // At a spacing of 0.5, 7 / 0.5 gives 14 samples, and the last sample is the end point
        // (3,4).
        assertEquals(14, samples.size());
        assertEquals(3, samples.get(13).x, 1e-5);
        assertEquals(4, samples.get(13).y, 1e-5);

        curve.addPoint(new Vector2(3, 10));
        // Adding a point without changing the spacing returns the same cached list, not a new
        // resample.
        assertSame(samples, curve.resample());
        curve.setSpacing(1);
        // The new point adds 6, making the length 13, so at spacing 1 there are 13 samples.
        assertEquals(13, curve.resample().size());
    }

    @Test
    public void segmentPathsGiveEachSampleItsDirectionAndSideNormal() {
        SegmentPath2D road = new SegmentPath2D(new ArrayList<>(List.of(new Vector2(0, 0), new Vector2(4, 0))), 1);
        List<Vector2Holder> segments = road.buildSegments();
        assertEquals(4, segments.size());
        Vector2Holder last = segments.get(3);
        assertEquals(4, last.center.x, 1e-5);
        assertEquals(1, last.min.x, 1e-5);
        assertEquals(0, last.max.x, 1e-5);
        assertEquals(1, last.max.y, 1e-5);
        // The 4-unit road at spacing 1 gives 4 segments. min holds the unit direction (1,0) and
        // max the side normal (0,1).
        assertEquals(1, segments.get(0).max.y, 1e-5);

        SegmentPath3D rail = new SegmentPath3D(new ArrayList<>(List.of(new Vector3(0, 0, 0), new Vector3(0, 3, 4))), 1, new Vector3(0, 2, 0));
        Vector3Holder first = rail.buildSegments().get(0);
        assertEquals(0.8, first.rotation.getZ(), 1e-5);
        assertEquals(1, first.pivot.getY(), 1e-5);
        assertEquals(-1, first.scale.getX(), 1e-5);
        // The rail runs along (0,3,4), whose unit direction (0,0.6,0.8) shows in the rotation's Z.
        // The scale is the unit cross product of that direction with the up vector (0,2,0):
        // (-1.6,0,0) normalised is (-1,0,0).
        assertEquals(1, first.scale.length(), 1e-5);
    }
}
