/*
 * Builds the gizmo mesh for a ring-shaped particle emitter and keeps it in step with the emitter's
 * inner angle, outer angle and radius. onPrepare builds the mesh once. onRender copies the
 * emitter's rotation onto the gizmo and rebuilds only when one of the three cached settings
 * differs from the current value. rebuild lays out three rings of segments vertices: a base circle
 * at the radius, a ring tilted by the inner angle and a ring spread by the outer angle. It then
 * joins the base to each of the other two rings with triangle pairs and stores the result in a new
 * Vertex.
 */
package app.particles.shape;

import JAVARuntime.GizmoObject;
import JAVARuntime.Point3;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.ParticleSystem.ParticleEmitter;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;
import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;

import java.util.LinkedList;
import java.util.List;

import math.MathUtil;
import app.mesh2.VertexBuffers;

public class RingShape extends ShapeBase {
    public Vertex vertex;
    /**
     * Vertices per ring. The mesh has 3*segments vertices and 4*segments triangles, so 12 gives 36
     * vertices and 48 triangles.
     */
    public int segments = 12;

    /**
     * These hold the settings used by the last rebuild; onRender compares them exactly against the
     * emitter's current values.
     */
    public float cachedParamB;
    public float cachedParamC;
    public float cachedParamD;

    @Override
    public Vertex getVertex() {
        return vertex;
    }

    @Override
    public void onPrepare(ParticleEmitter v_emitter) {
        rebuild(v_emitter);
    }

    @Override
    public void onRender(ParticleEmitter v_emitter, GizmoObject v_gizmo) {
        // Scale stays at 1 because the radius is already built into the vertex positions.
        v_gizmo.setScale(1f);
        v_emitter.gameObject.transform.copyRotationTo(v_gizmo.getRotation().instance);

        // Rebuild the mesh when the shape settings changed
        if (cachedParamB != v_emitter.getRingShape().getInnerAngle()
                || cachedParamC != v_emitter.getRingShape().getOuterAngle()
                || cachedParamD != v_emitter.getRingShape().getRadius()) {
            rebuild(v_emitter);
        }
    }

    public final void rebuild(ParticleEmitter v_emitter) {
        cachedParamB = v_emitter.getRingShape().getInnerAngle();
        cachedParamC = v_emitter.getRingShape().getOuterAngle();
        cachedParamD = v_emitter.getRingShape().getRadius();

        // Angle step in degrees: with 12 segments each step is 30, so vertex i sits at 30*i
        // degrees around the ring.
        float dAngle = 360.0f / segments;
        List<Vector3> vertices = new LinkedList<>();
        List<Point3> indices = new LinkedList<>();
        Vector3 normal = new Vector3();

        // This keeps the z of the inner-ring normals. It does not depend on i, so every iteration
        // writes the same value.
        float finalZ = 0.0f;
        for (int i = 0;i < segments;i++) {
            float val = dAngle * i;
            float cosVal = MathUtil.cos((float) Math.toRadians(val));
            float yVal = MathUtil.sin((float) Math.toRadians(val));
            float fx = cosVal * v_emitter.getRingShape().getRadius();
            float fy = yVal * v_emitter.getRingShape().getRadius();

            vertices.add(new Vector3(fx, fy, 0.0f));
        }

        for (int i = 0;i < segments;i++) {
            float val = dAngle * i;
            // With innerAngle 30: p = 60, sin 60° ≈ 0.866 becomes the z part, and 1 - 0.866 ≈
            // 0.134 scales the radial part. At angle 0 this normalizes to about (0.153, 0, 0.988).
            // With innerAngle 0 the normal points straight up.
            float p = 90.0f - v_emitter.getRingShape().getInnerAngle();
            float cosVal = MathUtil.cos((float) Math.toRadians(val));
            float yVal = MathUtil.sin((float) Math.toRadians(val));
            float pcosVal = MathUtil.sin((float) Math.toRadians(p));
            float ppcosVal = 1.0f - pcosVal;

            normal.set(cosVal * ppcosVal, yVal * ppcosVal, pcosVal);
            normal.normalizeLocal();

            finalZ = normal.getZ();

            float fx = cosVal * v_emitter.getRingShape().getRadius();
            float fy = yVal * v_emitter.getRingShape().getRadius();
            Vector3 top = new Vector3(fx, fy, 0.0f);
            // Each ring point is its base point pushed one unit along the normal.
            top.addScaledLocal(normal, 1.0f);

            vertices.add(top);
        }

        for (int i = 0;i < segments;i++) {
            float val = dAngle * i;
            float p = 90.0f - v_emitter.getRingShape().getOuterAngle();
            float cosVal = MathUtil.cos((float) Math.toRadians(val));
            float yVal = MathUtil.sin((float) Math.toRadians(val));
            float pcosVal = MathUtil.sin((float) Math.toRadians(p));
            float ppcosVal = 1.0f - pcosVal;

            normal.set(cosVal * ppcosVal, yVal * ppcosVal, pcosVal);
            normal.normalizeLocal();
            // The outer-ring points take the inner ring's height, so only their radial spread
            // follows the outer angle.
            normal.setZ(finalZ);

            float fx = cosVal * v_emitter.getRingShape().getRadius();
            float fy = yVal * v_emitter.getRingShape().getRadius();
            Vector3 top = new Vector3(fx, fy, 0.0f);
            top.addScaledLocal(normal, 1.0f);

            vertices.add(top);
        }

        // This strip joins the base ring (indices 0..s-1) to the inner ring (s..2s-1) with two
        // triangles per segment. The final segment is left to the block below so that indices
        // never reach past the ring.
        for (int i = 0;i < this.segments - 1;i++) {
            Point3 face1 = new Point3();
            face1.setZ(i + 0);
            face1.setY(i + 1);
            face1.setX(segments + i + 1);
            indices.add(face1);

            Point3 face2 = new Point3();
            face2.setZ(i + 0);
            face2.setY(segments + i + 1);
            face2.setX(segments + i + 0);
            indices.add(face2);
        }
        {
            // This closes the strip by joining the last segment back to index 0 and index s. With
            // s = 12 the triangles are (Z,Y,X) = (23,11,0) and (23,0,12).
            Point3 face1 = new Point3();
            face1.setZ(segments * 2 - 1);
            face1.setY(segments - 1);
            face1.setX(0);
            indices.add(face1);

            Point3 face2 = new Point3();
            face2.setZ(segments * 2 - 1);
            face2.setY(0);
            face2.setX(segments);
            indices.add(face2);
        }

        // This strip joins the base ring to the outer ring (2s..3s-1). It fills the index
        // components in the opposite order to the inner strip.
        for (int i = 0;i < this.segments - 1;i++) {
            Point3 face1 = new Point3();
            face1.setX(i + 0);
            face1.setY(i + 1);
            face1.setZ(segments * 2 + i + 1);
            indices.add(face1);

            Point3 face2 = new Point3();
            face2.setX(i + 0);
            face2.setY(segments * 2 + i + 1);
            face2.setZ(segments * 2 + i + 0);
            indices.add(face2);
        }

        {
            // Closing pair for the outer strip. With s = 12 the triangles are (X,Y,Z) = (35,11,0)
            // and (35,0,24).
            Point3 face1 = new Point3();
            face1.setX(segments * 3 - 1);
            face1.setY(segments - 1);
            face1.setZ(0);
            indices.add(face1);

            Point3 face2 = new Point3();
            face2.setX(segments * 3 - 1);
            face2.setY(0);
            face2.setZ(segments * 2);
            indices.add(face2);
        }

        // A new Vertex replaces the old one on each rebuild. getVertex returns null until the
        // first rebuild.
        vertex = new Vertex();
        VertexBuffers.setAuxVectorList(vertices, vertex);
        VertexBuffers.setIndexPoints(indices, vertex);
    }
}
