/*
 * Base class for particle emitter shapes. onCreate, onPrepare and onRender do nothing by default.
 * getVertex throws unless a subclass overrides it to supply the shape's mesh.
 */
package app.particles.shape;

import JAVARuntime.GizmoObject;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.ParticleSystem.ParticleEmitter;
import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;

public class ShapeBase {
    public void onCreate(ParticleEmitter emitter) {

    }

    public Vertex getVertex() {
        throw new RuntimeException("Override this method at " + this.getClass().getName());
    }

    public void onPrepare(ParticleEmitter v_emitter) {

    }

    public void onRender(ParticleEmitter v_emitter, GizmoObject v_gizmo) {

    }
}
