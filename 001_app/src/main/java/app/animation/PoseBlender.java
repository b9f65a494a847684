/*
 * Mixes two poses bone by bone, matching bones by target object. Bones present in both are blended
 * into new BoneStates by factor. Bones present in only one pose are passed into the result as the
 * same BoneState objects, not copies. A's bones come first in the result, followed by bones found
 * only in b.
 */
package app.animation;

import com.evnerio.granny7.Engines.Engine.Quaternion.Quaternion;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class PoseBlender {
    public static Pose blend(Pose a, Pose b, float factor) {
        Objects.requireNonNull(a, "a cant' be null");
        Objects.requireNonNull(b, "b cant' be null");

        Pose out = new Pose();

        // Records which of b's bones were matched, so the second loop adds only the bones found
        // only in b.
        Set<BoneState> handled = new HashSet<>();
        for (int i = 0; i < a.getBones().size(); i++) {
            BoneState ae = a.getBones().get(i);
            if (ae == null || ae.object == null) continue;
            BoneState be = b.getBoneMap().get(ae.object);
            if (be != null) {
                handled.add(be);
                BoneState nf = new BoneState(ae.object);
                out.putBone(nf.object, nf);
                blendBone(factor, ae, be, nf);
            } else {
                // Shared, not copied: the result and a now hold the same BoneState object.
                out.putBone(ae.object, ae);
            }
        }

        for (int i = 0; i < b.getBones().size(); i++) {
            BoneState be = b.getBones().get(i);
            // Unlike the first loop, this one does not skip null entries.
            if (be.object == null) continue;
            if (!handled.contains(be)) out.putBone(be.object, be);
        }

        return out;
    }

    public static void blendBone(
            float factor,
            BoneState ae,
            BoneState be,
            BoneState nf
    ) {
        // Each channel follows the same rule: if both values are present they are interpolated
        // into a fresh copy, if only one is present it is reused as is, and if neither is present
        // the channel stays null.
        Objects.requireNonNull(ae, "ae cant' be null");
        Objects.requireNonNull(be, "be cant' be null");
        Objects.requireNonNull(nf, "nf cant' be null");

        if (ae.position != null) {
            if (be.position != null) {
                // lerpLocal works in place. Copying first keeps ae's vector
                // unchanged.
                nf.position = new Vector3(ae.position);
                nf.position.lerpLocal(be.position, factor);
            } else nf.position = ae.position;
        } else if (be.position != null) {
            nf.position = be.position;
        }

        if (ae.rotation != null) {
            if (be.rotation != null) {
                // The rotation is copied first, like the position, so slerp works on nf's own
                // quaternion and leaves ae's unchanged.
                nf.rotation = new Quaternion(ae.rotation);
                nf.rotation.slerp(be.rotation, factor);
            } else nf.rotation = ae.rotation;
        } else if (be.rotation != null) {
            nf.rotation = be.rotation;
        }

        if (ae.scale != null) {
            if (be.scale != null) {
                nf.scale = new Vector3(ae.scale);
                nf.scale.lerpLocal(be.scale, factor);
            } else nf.scale = ae.scale;
        } else if (be.scale != null) {
            nf.scale = be.scale;
        }
    }
}
