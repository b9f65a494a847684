package JAVARuntime;

/**
 * The shape of a script brush: its strength at a point (x, y) of the brush area.
 */
public interface Brush {
    float getIntensity(float x, float y);
}
