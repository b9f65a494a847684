package JAVARuntime;

import app.path.curve.NurbsCurve2D;

/**
 * Script-side wrapper of the engine's 2D NURBS curve.
 */
public final class NurbsPath2D {
    public transient NurbsCurve2D instance;

    public NurbsPath2D(NurbsCurve2D instance) {
        this.instance = instance;
    }
}
