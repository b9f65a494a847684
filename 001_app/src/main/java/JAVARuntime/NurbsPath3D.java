package JAVARuntime;

import app.path.curve.NurbsCurve3D;

/**
 * Script-side wrapper of the engine's 3D NURBS curve.
 */
public final class NurbsPath3D {
    public transient NurbsCurve3D instance;

    public NurbsPath3D(NurbsCurve3D instance) {
        this.instance = instance;
    }
}
