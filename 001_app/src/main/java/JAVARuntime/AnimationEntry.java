package JAVARuntime;

import engine.RenderStats;

import com.evnerio.granny7.Engines.Engine.Animation.FrameEntry;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.SkeletonBone.Utils.SBoneTransform;

import annotations.Exported;

import callbacks.LodLevel;

/**
 * This class represents an animation entry.
 * It wraps the engine's frame entry and exposes its position, rotation and scale.
 */
public final class AnimationEntry 
{
        /**
         * Kept out of default Java serialization. Every getter and setter dereferences it, so a
         * null instance throws NullPointerException.
         */
        public @Exported transient FrameEntry instance;//this variable is the "native" variable in JAVAEngine
        
        @Exported
        public @LodLevel AnimationEntry(RenderStats body) 
        {
                
        }
        
        /**
         * Creates an animation entry from a spatial object.
         */
        public @UnimplementedDoc AnimationEntry(SpatialObject object) 
        {
                // The object's transform is converted to a bone transform for the new frame entry.
                // A null object throws NullPointerException.
                instance = new FrameEntry(object.instance.getTransform().toBoneTransform());
        }
        
        /**
         * This constructor takes the engine variable as an argument.
         *<br>
         *You shouldn't use this function unless you know what you're doing.
         *
         */
        
        @Exported
        public @MethodArgs(args = "animation") AnimationEntry(FrameEntry instance) 
        {
                // Stores the given frame entry itself, so edits made here are seen by every other
                // holder of that entry.
                this.instance = instance;
        }
        
        /**
         * Get position of this animation entry
         *
         */
        public @HideGetSet @UnimplementedDoc Vector3 getPosition() {
                // Returns null when the entry has no transform or no position. Callers must check
                // for null before using the result.
                SBoneTransform bone = instance.t;
                if(bone != null) {
                    com.evnerio.granny7.Engines.Engine.Vector.Vector3 pos = bone.p;
                    if(pos != null) {
                        return pos.getRuntimeVector();
                    }
                }
                return null;
        }
        
        /**
         * Get rotation of this animation entry
         *
         */
        public @HideGetSet @UnimplementedDoc Quaternion getRotation() 
        {
                SBoneTransform bone = instance.t;
                if(bone != null) {
                    com.evnerio.granny7.Engines.Engine.Quaternion.Quaternion rot = bone.r;
                    if(rot != null) {
                        return rot.getRuntimeQuaternion();
                    }
                }
                return null;
        }
        
        /**
         * Get scale of this animation entry
         *
         */
        public @HideGetSet @UnimplementedDoc Vector3 getScale() {
                SBoneTransform bone = instance.t;
                if(bone != null) {
                    com.evnerio.granny7.Engines.Engine.Vector.Vector3 scale = bone.s;
                    if(scale != null) {
                        return scale.getRuntimeVector();
                    }
                }
                return null;
        }
        
        /**
         * This function sets the position of this animation entry
         *
         */
        public @MethodArgs(args = "value") @HideGetSet @UnimplementedDoc void setPosition(Vector3 pos) 
        {
                // Requested before any write to the engine entry. The getters make no such
                // request.
                Thread.requestEngineThread();
                if(pos != null) {
                    // Passes a clone of the caller's engine vector rather than the vector itself.
                    instance.setPosition(pos.instance.clone());
                } else {
                    // Null clears the position directly, without setPosition. Unlike the getters,
                    // this does not check instance.t, so a missing transform throws
                    // NullPointerException.
                    instance.t.p = null;
                }
        }
        
        /**
         * This method sets the rotation of this animation entry
         * 
         */
        public @MethodArgs(args = "value") @HideGetSet @UnimplementedDoc void setRotation(Quaternion rot) 
        {
                Thread.requestEngineThread();
                if(rot != null) {
                    instance.setRotation(rot.instance.clone());
                } else {
                    // Same rule as setPosition: null clears the rotation through instance.t
                    // without a null check.
                    instance.t.r = null;
                }
        }
        
        /**
         * This method sets the scale of this animation entry
         *   
         */
        public @MethodArgs(args = "value") @HideGetSet @UnimplementedDoc void setScale(Vector3 scale) 
        {
                Thread.requestEngineThread();
                if(scale != null) {
                    instance.setScale(scale.instance.clone());
                } else {
                    // Same rule as setPosition: null clears the scale through instance.t without a
                    // null check.
                    instance.t.s = null;
                }
        }
}
