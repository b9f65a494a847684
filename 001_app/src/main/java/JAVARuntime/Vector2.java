package JAVARuntime;

/**
 * Script-side wrapper of the engine Vector2: reads and writes go to the shared engine vector.
 */
public final class Vector2 {
    public transient com.evnerio.granny7.Engines.Engine.Vector.Vector2 instance;

    public Vector2() {
        this(new com.evnerio.granny7.Engines.Engine.Vector.Vector2());
    }

    public Vector2(com.evnerio.granny7.Engines.Engine.Vector.Vector2 instance) {
        this.instance = instance;
    }
}
