/*
 * Moves its GameObject like a push button. press() marks it pressed unless locked, and update, in
 * play mode only, eases it toward a pressed position offset from the rest position along
 * movementDirection by movementDistance. After resetDelay seconds pressed, it releases on its own
 * and eases back. The rest position is captured from the transform on the first update in play
 * mode.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV2.Prototyping;

import timing2.FrameTimer;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import java.util.Objects;

import editor.EditorState;

import inspector.Inspectable;

import registry.ComponentDescriptor;
import registry.ComponentRegistry;

public class PhysicalButton
        extends Component
{
    public static final String typeName = "PhysicalButton";

    public static final Class componentClass = PhysicalButton.class;

    static {
        ComponentRegistry.register(new ComponentDescriptor() {
            @Override
            public Class getComponentClass() {
                return componentClass;
            }

            @Override
            public String getName() {
                return typeName;
            }
        });
    }

    public JAVARuntime.Component runtime;

    @Inspectable private boolean locked;

    @Inspectable private Vector3 movementDirection;
    @Inspectable private float movementDistance;

    @Inspectable private float resetDelay;

    @Inspectable private float lerpSpeed;

    public boolean pressed = false;

    /**
     * Null until the first update in play mode; after that it is the position the button returns
     * to.
     */
    public Vector3 restPosition;

    public final Vector3 pressedPosition
            = new Vector3();

    /**
     * Seconds spent pressed. It is cleared on release and on every frame while the button is not
     * pressed.
     */
    public float pressTimer = 0f;

    // Sentinel that never matches a real direction, so the pressed position is computed on the first update
    public final Vector3 previousDirection
            = new Vector3(-9999f);

    public PhysicalButton(boolean locked,
                          Vector3 movementDirection,
                          float movementDistance,
                          float resetDelay,
                          float lerpSpeed)
    {
        super(typeName);

        this.locked = locked;

        this.movementDirection = movementDirection;
        this.movementDistance = movementDistance;

        this.resetDelay = resetDelay;
        this.lerpSpeed = lerpSpeed;
    }

    /**
     * Default travel is one unit along +z. With lerpSpeed 0.5 and a 0.016 s frame, the easing
     * factor is 0.008.
     */
    public PhysicalButton()
    {
        super(typeName);

        locked = false;

        movementDirection = new Vector3(0f, 0f, 1f);
        movementDistance = 1f;

        resetDelay = 0.5f;
        lerpSpeed = 0.5f;
    }

    public boolean isLocked()
    {
        return locked;
    }

    public boolean isPressed()
    {
        return pressed;
    }

    public Vector3 getMovementDirection()
    {
        return movementDirection;
    }

    public void setLocked(boolean locked)
    {
        this.locked = locked;
    }

    public void setMovementDirection(Vector3 movementDirection)
    {
        Objects.requireNonNull(
                movementDirection,
                "Movement direction can't be null"
        );

        this.movementDirection = movementDirection;
    }

    @Override
    public void update(GameObject gameObject,
                       boolean selected)
    {
        super.update(
                gameObject,
                selected
        );

        if(!EditorState.isPlaying())
            return;

        if(restPosition == null) {
            restPosition
                    = gameObject
                    .getTransform()
                    .getPosition()
                    .clone();
        }

        // Rebuilt only when the direction's values change, so changing movementDistance after the
        // first update does not move pressedPosition until the direction also changes.
        if(!previousDirection.isEqualTo(movementDirection)) {
            pressedPosition.set(restPosition);
            pressedPosition.addScaledLocal(movementDirection, movementDistance);

            previousDirection.set(movementDirection);
        }

        // With resetDelay 0.5 and 0.2 s frames, the timer reads 0.2, 0.4 and 0.6, so the third
        // frame releases. That frame still eases toward pressedPosition, and the return starts on
        // the next frame.
        if(pressed) {
            pressTimer += FrameTimer.getDeltaTime();

            if(pressTimer >= resetDelay) {
                pressed = false;
                pressTimer = 0f;
            }

            gameObject.getTransform().lerpPosition(
                    pressedPosition,
                    lerpSpeed * FrameTimer.getDeltaTime()
            );
        } else {
            gameObject.getTransform().lerpPosition(
                    restPosition,
                    lerpSpeed * FrameTimer.getDeltaTime()
            );

            pressTimer = 0f;
        }
    }

    /**
     * Ignored while locked. Pressing again while pressed does not restart the timer, and locking
     * after a press does not cancel the press.
     */
    public void press()
    {
        if(!locked)
            pressed = true;
    }

    @Override
    public Component clone()
    {
        // Copies the configuration with a fresh direction vector. The clone captures its own rest
        // position and starts unpressed.
        return new PhysicalButton(
                locked,

                Vector3.copyOf(
                        movementDirection
                ),

                movementDistance,

                resetDelay,
                lerpSpeed
        );
    }

    @Override
    public ComponentKind getKind()
    {
        return ComponentKind.PhysicalButton;
    }

    @Override
    public JAVARuntime.Component getRuntimeComponent()
    {
        // Created on first request and cached until setRuntimeComponent replaces it.
        if(runtime == null)
            runtime = new JAVARuntime.PhysicalButton(this);
        return runtime;
    }

    @Override
    public void setRuntimeComponent(JAVARuntime.Component runtime)
    {
        this.runtime = runtime;
    }
}
