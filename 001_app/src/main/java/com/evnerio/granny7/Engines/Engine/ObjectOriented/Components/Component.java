package com.evnerio.granny7.Engines.Engine.ObjectOriented.Components;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;

import app.physics3.CollisionInfo;

/**
 * Base of the engine's components. The object that holds a component drives it through the
 * lifecycle slots: start once (when play begins or the component first updates), then each frame
 * update while it is enabled or onDisable while it is not, then lateUpdate; physicsUpdate after each
 * physics step; stop when play ends; onDestroy when it is removed with its object.
 */
public class Component {
    public enum ComponentKind {
        AnimationPlayer, Array, AttachedModule, BlinkLight, Camera, Collider, DirectionalDoor,
        EnemyAITypeA, HPOP, HPOPV2, HingeConstraint, IgnoreSave, JavaComponent, LaserCasting,
        Light, ModelRenderer, ParticleEmitter, PathFinder, PhysicalButton, PointConstraint,
        PythonComponent, RoadPoint, Route, RouteFollower, STerrain, SUIButton, SUIConstraintLayout,
        SUIController, SUIDrivingWheel, SUIImage, SUIJoystick, SUIKeyEventListener, SUILinearLayout, SUIMask,
        SUIOpenLink, SUIProgressBar, SUIRect, SUIScrollView, SUISlideArea, SUIText, SkinnedModelRenderer, SoundListener, SoundPlayer, StandUp,
        Text3D, VehicleAI, VehicleAIWheel, VehicleWheel, VoxelCollider,
        VoxelGenerator, VoxelPhysics, VoxelPlayerController
    }

    public transient GameObject gameObject;
    public boolean enabled = true;
    public String typeName;
    public transient boolean started;

    public Component(String typeName) {
        this.typeName = typeName;
    }

    public ComponentKind getKind() {
        return null;
    }

    public String getTypeName() {
        return typeName;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Enabled, on an object that is enabled along with every ancestor.
     */
    public boolean isHierarchyActive() {
        return enabled && gameObject != null && gameObject.isHierarchyActive();
    }

    public boolean hasGameObject() {
        return gameObject != null;
    }

    /**
     * Called once when the component has been read from a world file and linked to its object,
     * before its first update.
     */
    public void onLoad() {
    }

    /**
     * The component's settings changed: the running world is marked as changed since it was
     * loaded.
     */
    public void notifyChanged() {
        if (app.scene2.EngineState.currentWorld != null) app.scene2.EngineState.currentWorld.markDirty();
    }

    public JAVARuntime.Component getRuntimeComponent() {
        return null;
    }

    public void setRuntimeComponent(JAVARuntime.Component component) {
    }

    /**
     * A copy of this component for a cloned object: its saved form read back. Subclasses that keep
     * running state copy their own settings instead.
     */
    public Component clone() {
        return assets.AssetLoader.getGson().fromJson(assets.AssetLoader.getGson().toJson(this, Component.class), Component.class);
    }

    /**
     * The component was added to an object.
     */
    public void onAttach(GameObject gameObject, boolean recursive) {
    }

    /**
     * The component was taken off its object.
     */
    public void onDetach(GameObject gameObject, boolean recursive) {
    }

    public void start(GameObject gameObject, boolean recursive) {
    }

    public void update(GameObject gameObject, boolean recursive) {
    }

    public void onDisable(GameObject gameObject, boolean recursive) {
    }

    public void lateUpdate(GameObject gameObject, boolean recursive) {
    }

    public void physicsUpdate(GameObject gameObject, boolean recursive) {
    }

    public void stop(GameObject gameObject, boolean recursive) {
    }

    public void onDestroy() {
    }

    /**
     * A script asked this component to run its function name with args. Components that hold
     * script code (Lua, Python) run it; the others have no functions and ignore the call.
     */
    public void callFunction(String name, Object... args) {
    }

    /**
     * An engine event reached this component, such as an AssetReloadedEvent for a changed asset.
     */
    public void onAssetReloaded(app.scene2.GameEvent event) {
    }

    /**
     * The component's saved form: its fields written by the asset Gson.
     */
    public com.google.gson.JsonElement serialize(android.content.Context context) {
        return assets.AssetLoader.getGson().toJsonTree(this, Component.class);
    }

    /**
     * A contact of the object's body ended.
     */
    public void onCollisionExit(CollisionInfo info) {
    }

    /**
     * A contact of the object's body was not seen again in the last physics step: the bodies no
     * longer touch.
     */
    public void onCollisionStale(CollisionInfo info) {
    }
}
