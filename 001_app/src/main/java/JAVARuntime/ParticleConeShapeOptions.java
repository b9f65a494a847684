/*
 * Gives scripts the cone shape settings of a particle emitter: maximum angle, minimum angle and
 * radius. Each value is read and written straight through to the engine options object after
 * Thread.requestEngineThread. Building the wrapper from an engine object registers it back on that
 * object with setRuntimeOptions.
 */
package JAVARuntime;

import render.RenderStats;

import annotations.Exported;

import callbacks.LodLevel;

@ClassCategory(cat = "Particles")
public class ParticleConeShapeOptions {

    @Exported
    public transient com.evnerio.granny7.Engines.Engine.ComponentsV2.ParticleSystem.ParticleEmitter.ParticleConeShapeOptions instance;

    public ParticleConeShapeOptions() {
        // Creates fresh engine options and chains to the wrapping constructor, so the back-link is
        // also set on this path.
        this(new com.evnerio.granny7.Engines.Engine.ComponentsV2.ParticleSystem.ParticleEmitter.ParticleConeShapeOptions());
    }

    /**
     * This constructor assigns nothing: instance stays null and setRuntimeOptions is never called.
     */
    @LodLevel
    public ParticleConeShapeOptions(RenderStats lod) {
    }

    @Exported
    public ParticleConeShapeOptions(com.evnerio.granny7.Engines.Engine.ComponentsV2.ParticleSystem.ParticleEmitter.ParticleConeShapeOptions instance) {
        // The instance must be non-null, because the next line calls a method on it.
        this.instance = instance;
        instance.setRuntimeOptions(this);
    }

    @HideGetSet
    public float getMaxAngle() {
        Thread.requestEngineThread();
        return this.instance.getMaxAngle();
    }

    @HideGetSet
    public float getMinAngle() {
        Thread.requestEngineThread();
        return this.instance.getMinAngle();
    }

    @HideGetSet
    public float getRadius() {
        Thread.requestEngineThread();
        return this.instance.getRadius();
    }

    @HideGetSet
    @MethodArgs(args = {"value"})
    public void setMaxAngle(float value) {
        Thread.requestEngineThread();
        this.instance.setMaxAngle(value);
    }

    @HideGetSet
    @MethodArgs(args = {"value"})
    public void setMinAngle(float value) {
        Thread.requestEngineThread();
        // Values pass through unchanged, with no clamping and no check that the minimum angle
        // stays at or below the maximum.
        this.instance.setMinAngle(value);
    }

    @HideGetSet
    @MethodArgs(args = {"value"})
    public void setRadius(float value) {
        Thread.requestEngineThread();
        this.instance.setRadius(value);
    }
}
