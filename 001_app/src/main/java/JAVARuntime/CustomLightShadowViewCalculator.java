package JAVARuntime;

/**
 * Lets a script place the shadow view of a sun light. calculate writes the view position, the
 * look direction and the up axis into the given vectors; the engine normalizes the direction and
 * up and looks from the position along the direction.
 */
public interface CustomLightShadowViewCalculator {
    void calculate(Camera camera, Light light, Vector3 position, Vector3 direction, Vector3 up);
}
