package skin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evnerio.granny7.Activities.CompiledPlayer.CompiledPlayer;
import com.evnerio.granny7.Device;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.SkinnedModelRenderer.SkinnedModelRenderer;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component.ComponentKind;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;
import com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.AssetRoot;
import render.gpu.GpuCaps;
import skinning.Bone;
import skinning.Skeleton;

/**
 * skin-arm.world: an arm (its mesh from GameFiles) skinned to three joint objects (root, elbow,
 * hand) under an animation that raises the hand.
 */
@RunWith(RobolectricTestRunner.class)
public class SkinnedArmTest {
    @Test
    public void theHandsVerticesFollowTheAnimatedHandInPartsWithinTheJointLimit() {
        CompiledPlayer player = (CompiledPlayer) Device.launch();
        GameObject arm = AssetRoot.loadWorld("compiled/skin-arm.world", player).objects.get(0);
        Device.surface(player, 64, 64);
        // A device whose uniforms hold two joints.
        GpuCaps.maxJoints.set(2);
        Device.frames(player, 16, 1 / 30f);

        float raised = arm.getChild(0).getChild(0).getChild(0).transform.getGlobalPosition().getY();
        assertTrue(raised > 0.3f);
        SkinnedModelRenderer skinned = arm.findComponent(ComponentKind.SkinnedModelRenderer);
        NativeFloatBuffer skin = skinned.getSkin().getPositionBuffer();
        assertEquals(raised, skin.get(4 * 3 + 1), 1e-5f);
        assertEquals(raised + 0.2f, skin.get(5 * 3 + 1), 1e-5f);
        assertEquals(0.2f, skin.get(3 * 3 + 1), 1e-5f);
        assertEquals(2f, skin.get(5 * 3), 1e-5f);

        // Three joints on two: drawn in two parts of two bones that share out the four triangles.
        // A part's vertex keeps its place and weights; its joint indices name the part's bones,
        // each bone the source joint and its matrix this frame's.
        assertEquals(2, skinned.getSkeletonCount());
        int triangles = 0;
        for (Skeleton part : skinned.skeletons) {
            assertEquals(2, part.getBoneCount());
            Vertex mesh = part.getMesh();
            triangles += mesh.getTriangleCount();
            for (int v = 0; v < mesh.getVertexCount(); v++) {
                int joint = (int) mesh.getVertices().get(v * 3);
                for (int c = 0; c < 3; c++) {
                    assertEquals(joint, part.getBone((int) mesh.getJoints().get(v * 3 + c)).id);
                    assertEquals(c == 0 ? 1 : 0, mesh.getWeights().get(v * 3 + c), 0);
                }
            }
            for (Bone bone : part.getBones()) assertArrayEquals(skinned.jointMatrices[bone.id].values, bone.getMatrix(), 0);
        }
        assertEquals(4, triangles);
        AssetRoot.quit();
    }
}
