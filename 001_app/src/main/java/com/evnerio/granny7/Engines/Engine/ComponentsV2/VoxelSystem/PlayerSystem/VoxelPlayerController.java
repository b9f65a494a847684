/*
 * A component that, during play, moves its game object from a named joystick axis and turns it
 * from a named slide axis, choosing walk or run speed by whether a named key is pressed. Each
 * input object is cached in a public field and fetched again by name from InputHandler whenever
 * the cache is null or no longer matches the configured name, so a rename takes effect on the next
 * lookup. Movement and turning are scaled by the frame delta time and rounded before reaching the
 * transform. A static initializer registers the class with ComponentRegistry under its type name.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV2.VoxelSystem.PlayerSystem;

import timing2.FrameTimer;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.Vector.Vector2;
import com.evnerio.granny7.Engines.Input.VOS.Axis;
import com.evnerio.granny7.Engines.Input.VOS.Key;

import app.text.Guid;

import rounding.FloatRounding;

import registry.ComponentDescriptor;

import registry.ComponentRegistry;

import editor.EditorState;

import annotations.KeepAnnotation;

import inspector.Inspectable;

import input.InputHandler;

public class VoxelPlayerController extends Component{

    public static final String TYPE_NAME = "VoxelPlayerController";
    public static final Class TYPE = VoxelPlayerController.class;

    public JAVARuntime.Component runtimeComponent;

    @Inspectable
    private float walkSpeed = 2, runSpeed = 4;

    @Inspectable
    private String joystickName = "joystick";

    @Inspectable
    private String runButton = "run";

    @Inspectable
    private float horizontalSlideSens = 5;

    @Inspectable
    private String horizontalSlideName = "slide";

    public VoxelPlayerController() {
        super(TYPE_NAME);
    }

    public VoxelPlayerController(float horizontalSlideSens) {
        super(TYPE_NAME);
        this.horizontalSlideSens = horizontalSlideSens;
    }

    public VoxelPlayerController(float walkSpeed, float runSpeed, String joystickName, float horizontalSlideSens, String horizontalSlideName) {
        super(TYPE_NAME);
        this.walkSpeed = walkSpeed;
        this.runSpeed = runSpeed;
        this.joystickName = joystickName;
        this.horizontalSlideSens = horizontalSlideSens;
        this.horizontalSlideName = horizontalSlideName;
        this.joystickAxis = joystickAxis;
    }

    @Override
    public JAVARuntime.Component getRuntimeComponent() {
        // Creates the runtime wrapper on first call and returns the same one afterwards, unless
        // setRuntimeComponent replaces it.
        return runtimeComponent == null ? (runtimeComponent = new JAVARuntime.VoxelPlayerController(this)) : runtimeComponent;
    }

    @Override
    public String getTypeName() {
        return TYPE_NAME;
    }

    @Override
    public void setRuntimeComponent(JAVARuntime.Component runtimeComponent) {
        this.runtimeComponent = runtimeComponent;
    }

    @Override
    public ComponentKind getKind() {
        return ComponentKind.VoxelPlayerController;
    }

    public Axis joystickAxis;
    public final Vector2 getJoystickValue() {
        // The hasName check catches a joystickName changed since the last lookup, so the stale
        // axis is dropped and looked up again.
        if (joystickAxis == null || !joystickAxis.hasName(joystickName))
            joystickAxis = InputHandler.getAxis(joystickName);
        // Yields null when no axis of that name exists, which makes update skip movement for the
        // frame.
        return joystickAxis == null ? null : joystickAxis.getValue();
    }
    public Axis horizontalSlideAxis;
    public final Vector2 getHorizontalSlideValue() {
        if (horizontalSlideAxis == null || !horizontalSlideAxis.hasName(horizontalSlideName))
            horizontalSlideAxis = InputHandler.getAxis(horizontalSlideName);
        return horizontalSlideAxis == null ? null : horizontalSlideAxis.getValue();
    }
    public Key runKey;
    public final boolean isRunPressed() {
        if (runKey == null || !runKey.hasName(runButton))
            runKey = InputHandler.getKey(runButton);
        // A missing key counts as not pressed, so speed stays at walkSpeed.
        return runKey == null ? false : runKey.isPressed();
    }

    public void setHorizontalSlideNameSeq(Guid name) {
        // Empty values are rejected the same way as null, both with NullPointerException; the
        // Guid's string form becomes the new name.
        if (name == null || name.isEmpty())
            throw new NullPointerException("horizontalSlideName can't be null or empty");
        this.horizontalSlideName = name.toString();
    }

    public void setJoystickNameSeq(Guid name) {
        if (name == null || name.isEmpty())
            throw new NullPointerException("Joystick name can't be null or empty");
        this.joystickName = name.toString();
    }

    @Override
    public void update(GameObject gameObject, boolean playing) {
        super.update(gameObject, playing);
        // Gates on the global editor play state rather than the playing argument, after the base
        // update has already run.
        if (!EditorState.isPlaying()) {
            return;
        }
        Vector2 v = getJoystickValue();
        if (v != null) {
            float speed = walkSpeed;
            if (isRunPressed()) {
                speed = runSpeed;
            }
            // The axis x is negated and the axis y drives z, with no vertical motion; for example
            // x = 1 at walkSpeed 2 and delta 0.5 gives round(1 * -1 * 2 * 0.5) = -1 along x.
            gameObject.transform.translate(
                    FloatRounding.round(v.x * -1 * speed * FrameTimer.getDeltaTime()),
                    0,
                    FloatRounding.round(v.y * speed * FrameTimer.getDeltaTime())
            );
        }
        v = getHorizontalSlideValue();
        if (v != null) {
            // Only the slide x component is used, as a yaw about y; x = 0.5 with sensitivity 5 and
            // delta 0.1 gives a turn of -0.25.
            gameObject.transform.rotate(
                    0,
                    FloatRounding.round(v.x * -horizontalSlideSens * FrameTimer.getDeltaTime()),
                    0
            );
        }
    }

    @KeepAnnotation
    public String getHorizontalSlideName() {
        return horizontalSlideName.toString();
    }

    @KeepAnnotation
    public float getHorizontalSlideSens() {
        return horizontalSlideSens;
    }

    @KeepAnnotation
    public String getJoystickName() {
        return joystickName.toString();
    }

    @KeepAnnotation
    public float getRunSpeed() {
        return runSpeed;
    }

    @KeepAnnotation
    public float getWalkSpeed() {
        return walkSpeed;
    }

    @Override
    public Component clone() {
        // Copies only the configured settings; the cached axes, key and runtime component are left
        // unset, so the copy does its own lookups when first used.
        VoxelPlayerController component = new VoxelPlayerController();
        component.walkSpeed = walkSpeed;
        component.runSpeed = runSpeed;
        component.joystickName = joystickName;
        component.runButton = runButton;
        component.horizontalSlideName = horizontalSlideName;
        component.horizontalSlideSens = horizontalSlideSens;
        return component;
    }

    @KeepAnnotation
    public void setHorizontalSlideName(String horizontalSlideName) {
        // Same rule as the Guid setter: null or empty names throw rather than being stored.
        if (horizontalSlideName == null || horizontalSlideName.isEmpty())
            throw new NullPointerException("horizontalSlideName can't be null or empty");
        this.horizontalSlideName = horizontalSlideName;
    }

    @KeepAnnotation
    public void setHorizontalSlideSens(float horizontalSlideSens) {
        this.horizontalSlideSens = horizontalSlideSens;
    }

    @KeepAnnotation
    public void setJoystickName(String joystickName) {
        if (joystickName == null || joystickName.isEmpty())
            throw new NullPointerException("Joystick name can't be null or empty");
        this.joystickName = joystickName;
    }

    @KeepAnnotation
    public void setRunSpeed(float runSpeed) {
        this.runSpeed = runSpeed;
    }

    @KeepAnnotation
    public void setWalkSpeed(float walkSpeed) {
        this.walkSpeed = walkSpeed;
    }

    static {
        // Runs once when the class is loaded, so the component is registered only after something
        // first references VoxelPlayerController.
        ComponentRegistry.register(new ComponentDescriptor() {
            @Override public Class getComponentClass() { return TYPE; }
            @Override public String getName() { return TYPE_NAME; }
        });
    }
}
