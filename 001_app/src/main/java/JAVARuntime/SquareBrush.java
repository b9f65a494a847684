/*
 * A brush whose intensity is 1 at every point, whatever the coordinates.
 */
package JAVARuntime;

@ClassCategory(cat = "Brush")
public class SquareBrush implements Brush {
    @Override
    @MethodArgs(args = {"x", "y"})
    public float getIntensity(float x, float y) {
        return 1f;
    }
}
