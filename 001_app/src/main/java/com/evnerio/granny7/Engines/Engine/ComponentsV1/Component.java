/*
 * Stores one component of a scene in the V1 format. A ComponentType tag sits alongside one slot
 * per component kind, and each slot holds a V1Loader object that converts to its current engine
 * class. The only constructor fills the parentOptions slot and tags the record to match, leaving
 * every other slot null. getEditor creates an InspectorEditor on first use and reuses it after
 * that.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV1;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;

import java.io.Serializable;

import inspector.Inspectable;

/** @noinspection deprecation*/
@Deprecated
public class Component implements Serializable {

    /**
     * Boxed Boolean rather than boolean, so a deserialized record can carry null here, unlike the
     * primitive flags elsewhere in this package.
     */
    @Inspectable
    public @Deprecated Boolean enabled = true;
    /**
     * Null until getEditor is first called, because the constructor does not set it.
     */
    @Inspectable public @Deprecated InspectorEditor editor;
    /**
     * MonoBehaviour and NodeBehaviour have no matching slot field below, while every other
     * constant has one.
     */
    @Deprecated public enum ComponentType {
        @Deprecated MonoBehaviour,
        @Deprecated Camera,
        @Deprecated MeshRenderer,
        @Deprecated NodeBehaviour,
        @Deprecated Light,
        @Deprecated Rigidbody,
        @Deprecated Staticbody,
        @Deprecated AreaTrigger,
        @Deprecated ForceField,
        @Deprecated VehiclePhysics,
        @Deprecated Collider,
        @Deprecated VehicleWheel,
        @Deprecated SoundPlayer,
        @Deprecated SoundListener,
        @Deprecated AnimationPlayer,
        @Deprecated ParentOptions,
        @Deprecated HPOP,
    }

    /**
     * The constructor sets this to ParentOptions, in step with the slot it fills.
     */
    @Inspectable
    public @Deprecated ComponentType type;

    /**
     * Each slot has a conversion method that builds the current class, such as toCamera or
     * toModelRenderer.
     */
    @Inspectable public @Deprecated V1LoaderCamera camera;
    @Inspectable public @Deprecated V1LoaderMeshRenderer meshRenderer;
    @Inspectable public @Deprecated V1LoaderLight light_value;
    @Inspectable public @Deprecated V1LoaderRigidbody rigidbody;
    @Inspectable public @Deprecated V1LoaderStaticbody staticBody;
    @Inspectable public @Deprecated V1LoaderAreaTrigger areaTrigger;
    @Inspectable public @Deprecated V1LoaderForceField forceField; 
    @Inspectable public @Deprecated V1LoaderHPOP hpop;
    @Inspectable public @Deprecated V1LoaderVehiclePhysics vehiclePhysics;
    @Inspectable public @Deprecated V1LoaderCollider collider;
    @Inspectable public @Deprecated V1LoaderVehicleWheel vehicleWheel;
    @Inspectable public @Deprecated V1LoaderSoundPlayer soundPlayer;
    @Inspectable public @Deprecated V1LoaderSoundListener soundListener;
    @Inspectable public @Deprecated V1LoaderAnimationPlayer animationPlayer;
    public ParentOptions parentOptions;

    public Component(ParentOptions parentOptions) {
        this.parentOptions = parentOptions;
        type = ComponentType.ParentOptions;
    }

    /**
     * Creates the editor on first call and keeps it in the field, so every later call returns that
     * same instance.
     */
    public InspectorEditor getEditor() {
        if (editor == null) editor = new InspectorEditor();
        return editor;
    }


}
