package JAVARuntime;

/**
 * Script-side view of an engine axis-aligned box; reads go to the engine box it wraps.
 */
public final class AABB {
    public transient com.evnerio.granny7.Engines.Engine.Vector.AABB instance;

    public AABB(com.evnerio.granny7.Engines.Engine.Vector.AABB instance) {
        this.instance = instance;
    }
}
