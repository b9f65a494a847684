/*
 * Holds one split of a skinned mesh: bones stored both in order and by source id, plus joints for
 * source vertices and the triangles that use them. addBone and addJoint number each entry by its
 * list position, which becomes its slot in the split's own mesh. copy carries only the mesh and
 * bones, so joints and triangles are build-time state that clear empties.
 */
package skinning;

import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Skeleton {
    public final List<Bone> bones = new ArrayList<>();
    public final Map<Integer, Bone> bonesById = new HashMap<>();
    public Vertex mesh;
    /**
     * Raised by addBone alongside bones; copy takes the source's value directly.
     */
    public int boneCount;

    // Joints
    public final List<Triangle> triangles = new ArrayList<>();
    public final Map<Integer, Joint> jointsById = new HashMap<>();
    public final List<Joint> joints = new ArrayList<>();

    public Bone getBone(int index) {
        return this.bones.get(index);
    }

    public int getBoneCount() {
        return boneCount;
    }

    public Bone findBone(int id) {
        Bone bone = this.bonesById.get(id);
        if (bone == null) throw new BoneNotFoundException("Bone " + id + " was not found");
        return bone;
    }

    /**
     * The mesh reference is shared while each bone is copied with its matrix, so copies can hold
     * different matrices.
     */
    public Skeleton copy() {
        Skeleton copy = new Skeleton();
        copy.mesh = mesh;
        copy.boneCount = boneCount;
        for (int i = 0; i < bones.size(); i++) {
            Bone bone = bones.get(i);
            if (bone == null) continue;
            Bone boneCopy = bone.copy();
            copy.bones.add(boneCopy);
            copy.bonesById.put(boneCopy.id, boneCopy);
        }
        return copy;
    }

    public Joint getJointById(int id) {
        Joint joint = jointsById.get(id);
        if (joint == null) {
            throw new RuntimeException();
        }

        return joint;
    }

    public List<Bone> getBones() {
        return bones;
    }

    public Vertex getMesh() {
        return mesh;
    }

    public boolean hasBone(int boneIndex) {
        return this.bonesById.containsKey(boneIndex);
    }

    /**
     * Bones, boneCount and mesh are kept; only the build-time joint and triangle data is dropped.
     */
    public void clear() {
        triangles.clear();
        jointsById.clear();
        joints.clear();
    }

    /**
     * Duplicate ids throw; the index assigned is the bone's position in the list.
     */
    public void addBone(Bone bone) {
        if (this.hasBone(bone.id)) {
            throw new RuntimeException("duplicate of " + bone.id);
        }
        bone.index = this.bones.size();
        this.bones.add(bone);
        this.bonesById.put(bone.id, bone);
        this.boneCount++;
    }

    /**
     * Repeated ids are ignored, so a vertex shared by several triangles keeps one joint and one
     * index.
     */
    public void addJoint(int id) {
        if (jointsById.containsKey(id)) {
            return;
        }

        Joint joint = new Joint();
        joint.id = id;
        joint.index = joints.size();
        jointsById.put(id, joint);
        joints.add(joint);
    }

    public Joint getJoint(int index) {
        return this.joints.get(index);
    }

    public int getJointCount() {
        return joints.size();
    }

}
