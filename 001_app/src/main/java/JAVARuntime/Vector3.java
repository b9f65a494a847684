package JAVARuntime;

/**
 * Script-side wrapper of the engine Vector3: reads and writes go to the shared engine vector.
 */
public final class Vector3 {
    public transient com.evnerio.granny7.Engines.Engine.Vector.Vector3 instance;

    public Vector3() {
        this(new com.evnerio.granny7.Engines.Engine.Vector.Vector3());
    }

    public Vector3(com.evnerio.granny7.Engines.Engine.Vector.Vector3 instance) {
        this.instance = instance;
    }
}
