/*
 * Checks that a triangle mesh read from native float and int buffers works as a static collider.
 * Scene.shaped adds the mesh as a child of the Staticbody's shape at the object's origin, and a
 * crate dropped from y = 2 must settle on it after three seconds of frames.
 */
package physics;

import static org.junit.Assert.assertEquals;

import app.raycast.MeshBuffers;

import com.bulletphysics.collision.shapes.BvhTriangleMeshShape;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.Rigidbody;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.Staticbody;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer;
import com.evnerio.granny7.Engines.Native.Base.NativeIntBuffer;

import org.junit.Test;

public class MeshShapeTest {
    @Test
    public void boxLandsOnTriangleMeshFromNativeBuffers() {
        Scene scene = new Scene();
        // A 10 x 10 floor at y = 0: four corners, two triangles, as a model collider hands them over.
        NativeFloatBuffer positions = new NativeFloatBuffer(new float[]{-5, 0, -5, 5, 0, -5, 5, 0, 5, -5, 0, 5});
        // Two triangles over the four corners: 0, 2, 1 and 0, 3, 2, sharing the diagonal from
        // corner 0 to corner 2.
        NativeIntBuffer indices = new NativeIntBuffer(new int[]{0, 2, 1, 0, 3, 2});
        MeshBuffers mesh = new MeshBuffers(2, indices, 3, 4, positions, 3);
        // The mesh goes in with an identity child transform, so its vertices stay at the world
        // positions listed above.
        GameObject floor = scene.shaped("floor", 0, 0, 0, new BvhTriangleMeshShape(mesh, true, true), new Staticbody());
        // The floor's transform is marked static, as the ground in VehicleTest is.
        floor.transform.transformType = Transform.TransformType.STATIC;
        GameObject crate = scene.box("crate", 0, 2, 0, 0.5f, 0.5f, 0.5f, new Rigidbody());

        scene.frames(180);
        // The crate's half height of 0.5 on a surface at y = 0 gives a rest height of 0.5; 180
        // frames is three seconds.
        assertEquals("rests on the mesh", 0.5f, crate.transform.getPosition().getY(), 0.06f);
    }
}
