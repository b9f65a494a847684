/*
 * Shows a sphere-shaped emitter as a low-poly sphere primitive. onPrepare creates the mesh, and
 * onRender sizes the gizmo from the emitter's radius and copies the emitter's rotation onto it.
 */
package app.particles.shape;

import JAVARuntime.GizmoObject;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.ParticleSystem.ParticleEmitter;
import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;

public class SphereShape extends ShapeBase {
    public Vertex vertex;

    @Override
    public Vertex getVertex() {
        // Returns null until onPrepare has run.
        return vertex;
    }

    @Override
    public void onPrepare(ParticleEmitter v_emitter) {
        vertex = Vertex.createPrimitive(Vertex.PrimitiveType.SPHERE_LOWPOLY);
    }

    @Override
    public void onRender(ParticleEmitter v_emitter, GizmoObject v_gizmo) {
        // The scale is twice the radius, so a radius of 1.5 gives a scale of 3.
        v_gizmo.setScale(v_emitter.getSphereShape().getRadius() * 2);
        v_emitter.gameObject.transform.copyRotationTo(v_gizmo.getRotation().instance);
    }
}
