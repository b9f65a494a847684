/*
 * Holds cached transform state for one model: four 16-float matrices, visible and dirty flags, and
 * vector and quaternion fields whose components all start at -99999. The mesh and bone indices are
 * AtomicIntegers starting at -1. hasMesh and hasBone compare against them, and the matrix getters
 * return the live arrays, so writes through them change this entry.
 */
package app.modelcache;

import com.evnerio.granny7.Engines.Engine.Quaternion.Quaternion;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import java.util.concurrent.atomic.AtomicInteger;

public class ModelCacheEntry {
        public final float[] localMatrix = new float[16];
        public final float[] worldMatrix = new float[16];
        public final float[] normalMatrix = new float[16];
        public final float[] projectionMatrix = new float[16];
        public boolean visible;
        public boolean dirty;
        public final Vector3 position = new Vector3(-99999);
        public final Quaternion rotation = new Quaternion(-99999, -99999, -99999, -99999);
        public final Vector3 minBounds = new Vector3(-99999);
        public final Vector3 maxBounds = new Vector3(-99999);
        public final Quaternion orientation = new Quaternion(-99999, -99999, -99999, -99999);
        public final Vector3 scale = new Vector3(-99999);
        /**
         * Starts at -1, so hasMesh(-1) is true until setMeshIndex stores another value.
         */
        public final AtomicInteger meshIndex = new AtomicInteger(-1);
        public boolean hasMesh(int meshIndex){
            return this.meshIndex.get() == meshIndex;
        }
        public boolean hasBone(int boneIndex){
            return this.boneIndex.get() == boneIndex;
        }
        /**
         * Starts at -1, so hasBone(-1) is true until setBoneIndex stores another value.
         */
        public final AtomicInteger boneIndex = new AtomicInteger(-1);

    public int getMeshIndex() {
        return meshIndex.get();
    }

    /**
     * Returns the array itself, not a copy.
     */
    public float[] getWorldMatrix() {
        return worldMatrix;
    }

    public int getBoneIndex() {
        return boneIndex.get();
    }

    public float[] getNormalMatrix() {
        return normalMatrix;
    }

    public float[] getLocalMatrix() {
        return localMatrix;
    }

    public void setMeshIndex(int meshIndex) {
        this.meshIndex.set(meshIndex);
    }

    public void setBoneIndex(int boneIndex) {
        this.boneIndex.set(boneIndex);
    }
    }
