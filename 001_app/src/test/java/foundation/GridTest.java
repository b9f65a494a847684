/*
 * Checks windowed float, half-float and pixel grids copied from a square source, and the
 * RadialSampler helpers. Ramp gives each cell the value x + 10y, so expected values follow
 * directly from the source coordinates.
 */
package foundation;

import app.heightfield.FloatGrid;
import app.heightfield.HalfFloatGrid;
import app.heightfield.PixelGrid;
import app.math.RadialSampler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class GridTest {
    /** A square source of side 8 whose value at (x, y) is x + 10 y. */
    static class Ramp implements FloatGrid.Source, HalfFloatGrid.Source {
        /**
         * Side length 8; the value x + 10y makes every cell's coordinates readable from its value.
         */
        public int getSize() { return 8; }
        public float valueAt(int x, int y) { return x + 10 * y; }
        public void update() { }
    }

    @Test
    public void floatGridCopiesItsWindowAndAveragesBordersWithTheSourceOutsideIt() {
        FloatGrid grid = new FloatGrid(3, new Ramp(), FloatGrid.BorderMode.Normal);
        grid.setSize(3, 3, 2, 1);
        // The window is 3 wide at offset (2,1), so local (2,1) reads source (4,2), which is 4 + 20
        // = 24.
        assertEquals(24, grid.getValue(2, 1), 0);
        assertFalse(grid.isReady());
        // The grid is not ready until its upload is finished.
        grid.finishUpload();
        assertTrue(grid.isReady());

        FloatGrid blended = new FloatGrid(3, new Ramp());
        blended.resize(3, 1, 1);
        // With offset (1,1), local (0,1) is source (1,2) = 21, and averaging it with the outside
        // neighbour (0,2) = 20 gives 20.5; interior cell (1,1) reads source (2,2) = 22 unchanged.
        assertEquals(20.5f, blended.getValue(0, 1), 1e-5);
        assertEquals(22, blended.getValue(1, 1), 0);
        blended.resize(3, 0, 0);
        // At offset 0, local (0,1) equals the source's value 10 at (0,1).
        assertEquals(10, blended.getValue(0, 1), 1e-5);
    }

    @Test
    public void halfFloatGridKeepsHalfPrecisionAndPixelGridWritesColours() {
        HalfFloatGrid half = new HalfFloatGrid(2, new HalfFloatGrid.Source() {
            public int getSize() { return 0; }
            public float valueAt(int x, int y) { return 0.1f; }
            public void update() { }
        });
        half.setSize(2, 2, 0, 0);
        // 0.1 is stored at half precision, and its nearest half value is 0.0999755859375.
        assertEquals(0.0999755859375f, half.getValue(1, 1), 0);

        PixelGrid pixels = new PixelGrid(2, new PixelGrid.ConstantOneSource(), PixelGrid.BorderMode.Normal);
        pixels.setSquareSize(2, 0, 0);
        assertEquals(1f, pixels.getTexture().getValue(1, 0), 0);
    }

    @Test
    public void radialSamplerAveragesTheCentreWithItsRings() {
        assertEquals(3f, RadialSampler.sampleAverageDefault(0.5f, 0.5f, (x, y) -> 3f), 1e-6);
        // Sampling f(x) = x on rings centred at 0.5 averages back to the centre's 0.5.
        assertEquals(0.5f, RadialSampler.sampleAverage(0.5f, 0.5f, 4, 2, 0.25f, false, (x, y) -> x), 1e-6);
        // With wrapping on, 1.25 wraps to 0.25.
        assertEquals(0.25f, RadialSampler.wrapCoord(true, 1.25f), 1e-6);
    }
}
