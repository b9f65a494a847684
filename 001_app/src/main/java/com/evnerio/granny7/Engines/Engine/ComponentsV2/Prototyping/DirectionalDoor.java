/*
 * Slides its GameObject between a closed position and an open position. The closed position is
 * captured on the first update in play mode, and the open position is offset from it along
 * movementDirection by movementDistance. open, close and setOpen only change the opened flag.
 * update does nothing outside play mode; otherwise it eases the transform toward the matching
 * target at movementSpeed each frame and, with autoClose, clears the flag after closeDelay seconds
 * open. The lock only blocks open().
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV2.Prototyping;

import timing2.FrameTimer;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import java.util.Objects;

import editor.EditorState;

import inspector.Inspectable;

import registry.ComponentDescriptor;
import registry.ComponentRegistry;

public class DirectionalDoor
        extends Component
{
    public static final String typeName = "DirectionalDoor";

    public static final Class componentClass = DirectionalDoor.class;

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
    @Inspectable private boolean startOpen;
    @Inspectable private boolean autoClose;

    @Inspectable private Vector3 movementDirection;
    @Inspectable private float movementDistance;
    @Inspectable private float movementSpeed;

    @Inspectable private float closeDelay;

    /**
     * Null until the first update in play mode, and update uses that null to know initialization
     * has not happened yet.
     */
    public Vector3 closedPosition;

    /**
     * Whether the door is heading toward openPosition. The first update in play mode overwrites it
     * with startOpen, so open() called before then has no effect.
     */
    public boolean opened = false;

    public final Vector3 openPosition
            = new Vector3();

    // Sentinel that never matches a real direction, so the open position is computed on the first update
    public final Vector3 previousDirection
            = new Vector3(-9999f);

    /**
     * Seconds the door has spent open with autoClose on; it is set back to 0 when the auto-close
     * fires.
     */
    public float autoCloseTimer = 0f;

    public DirectionalDoor(boolean locked,
                           boolean startOpen,
                           boolean autoClose,
                           Vector3 movementDirection,
                           float movementDistance,
                           float movementSpeed,
                           float closeDelay)
    {
        super(typeName);

        this.locked = locked;
        this.startOpen = startOpen;
        this.autoClose = autoClose;

        this.movementDirection = movementDirection;
        this.movementDistance = movementDistance;
        this.movementSpeed = movementSpeed;

        this.closeDelay = closeDelay;
    }

    /**
     * Zero direction, distance and speed: the open position equals the closed one and the easing
     * factor is 0, so the door does not move until configured.
     */
    public DirectionalDoor()
    {
        super(typeName);

        locked = false;
        startOpen = false;
        autoClose = false;

        movementDirection = new Vector3();
        movementDistance = 0f;
        movementSpeed = 0f;

        closeDelay = 0f;
    }

    public boolean isLocked()
    {
        return locked;
    }

    public boolean isStartOpen()
    {
        return startOpen;
    }

    public boolean isAutoClose()
    {
        return autoClose;
    }

    public Vector3 getMovementDirection()
    {
        return movementDirection;
    }

    public float getMovementDistance()
    {
        return movementDistance;
    }

    public float getMovementSpeed()
    {
        return movementSpeed;
    }

    public float getCloseDelay()
    {
        return closeDelay;
    }

    public void setOpen(boolean opened)
    {
        this.opened = opened;
    }

    public boolean isOpen()
    {
        return opened;
    }

    /**
     * Returns the internal vector itself, which update rewrites whenever the direction changes.
     */
    public Vector3 getOpenPosition()
    {
        return openPosition;
    }

    public Vector3 getClosedPosition()
    {
        return closedPosition;
    }

    public void setLocked(boolean locked)
    {
        this.locked = locked;
    }

    public void setStartOpen(boolean startOpen)
    {
        this.startOpen = startOpen;
    }

    public void setAutoClose(boolean autoClose)
    {
        this.autoClose = autoClose;
    }

    /**
     * Rejects null. The vector is stored by reference and update compares its values each frame,
     * so later in-place edits also cause openPosition to be rebuilt.
     */
    public void setMovementDirection(Vector3 movementDirection)
    {
        Objects.requireNonNull(
                movementDirection,
                "Movement direction can't be null"
        );

        this.movementDirection = movementDirection;
    }

    public void setMovementDistance(float movementDistance)
    {
        this.movementDistance = movementDistance;
    }

    public void setMovementSpeed(float movementSpeed)
    {
        this.movementSpeed = movementSpeed;
    }

    public void setCloseDelay(float closeDelay)
    {
        this.closeDelay = closeDelay;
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

        // On the first update in play mode, captures the current position as the closed one and
        // applies startOpen.
        if(closedPosition == null) {
            opened = startOpen;
            closedPosition
                    = gameObject
                    .getTransform()
                    .getPosition()
                    .clone();
        }

        // openPosition is rebuilt only when movementDirection's values differ from the last ones
        // used, so a change to movementDistance alone takes effect the next time the direction
        // changes. Example: closed (0,0,0), direction (0,1,0) and distance 3 give open (0,3,0).
        if(!previousDirection.isEqualTo(movementDirection)) {
            openPosition.set(closedPosition);
            openPosition.addScaledLocal(movementDirection, movementDistance);

            previousDirection.set(movementDirection);
        }

        {
            boolean shouldOpen = opened;

            Transform transform
                    = gameObject.getTransform();

            if(shouldOpen) {
                // The easing factor is movementSpeed * delta, for example 2 × 0.05 s = 0.1 per
                // frame.
                transform.lerpPosition(
                        openPosition,
                        movementSpeed * FrameTimer.getDeltaTime()
                );

                // The timer runs only while open with autoClose set. With closeDelay 2 and 0.5 s
                // frames, the flag clears on the fourth open frame and the door starts back on the
                // next frame; closeDelay 0 closes it after a single frame.
                if (autoClose) {
                    autoCloseTimer += FrameTimer.getDeltaTime();

                    if (autoCloseTimer >= closeDelay) {
                        autoCloseTimer = 0f;

                        opened = false;
                    }
                }
            } else {
                transform.lerpPosition(
                        closedPosition,
                        movementSpeed * FrameTimer.getDeltaTime()
                );
            }
        }
    }

    public void lock()
    {
        locked = true;
    }

    public void unlock()
    {
        locked = false;
    }

    /**
     * Ignored while locked. close and setOpen do not check the lock, and auto-close still runs on
     * a locked door.
     */
    public void open()
    {
        if(!locked)
            opened = true;
    }

    public void close()
    {
        opened = false;
    }

    @Override
    public Component clone()
    {
        // Copies the configuration only, with a fresh direction vector. The clone captures its own
        // closed position and starts from startOpen.
        return new DirectionalDoor(
                locked,
                startOpen,
                autoClose,

                Vector3.copyOf(
                        movementDirection
                ),

                movementDistance,
                movementSpeed,
                closeDelay
        );
    }

    /*
    ====================================
            COMPONENT TYPE
    ====================================*/

    @Override
    public ComponentKind getKind()
    {
        return ComponentKind.DirectionalDoor;
    }

    @Override
    public JAVARuntime.Component getRuntimeComponent()
    {
        // Created on first request and cached until setRuntimeComponent replaces it.
        if(runtime == null)
             runtime = new JAVARuntime.DirectionalDoor(this);
        return runtime;
    }

    @Override
    public void setRuntimeComponent(JAVARuntime.Component runtime)
    {
        this.runtime = runtime;
    }
}
