/*
 * Holds a reference to an engine material for scripts, not a copy of it.
 */
package JAVARuntime;

/**
 * Script-side view of a material.
 */
public class Material {
    public transient com.evnerio.granny7.Engines.Engine.Material.Material instance;

    public Material(com.evnerio.granny7.Engines.Engine.Material.Material instance) {
        this.instance = instance;
    }
}
