/*
 * Holds a V1 force field and converts it into a current ForceField. toForceField maps the two V1
 * enums onto ForceField's own enums by matching names. Each mapping starts from a default and
 * overrides it only on a match, so a null enum field falls back to that default instead of
 * throwing. The force magnitude passes through unchanged. Because the mapping is written out by
 * hand, any constant added to a V1 enum needs its own branch here, or it will silently become the
 * default.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV1;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.ForceField;

import java.io.Serializable;

import inspector.Inspectable;

public @Deprecated class V1LoaderForceField implements Serializable {
    public ForceField toForceField() {
        // The local variable shadows the field. this.forceType is the V1 value, while the local
        // holds the mapped value. If this.forceType is null or AddForce, the result is AddForce.
        ForceField.ForceType forceType = ForceField.ForceType.AddForce;
        if (this.forceType == ForceType.AddVelocity) forceType = ForceField.ForceType.AddVelocity;
        else if (this.forceType == ForceType.ConstantVelocity) forceType = ForceField.ForceType.ConstantVelocity;

        // The same pattern applies here. Forward is the fallback, so a null direction maps to
        // Forward, and Back maps to Back.
        ForceField.Direction direction = ForceField.Direction.Forward;
        if (this.direction == Direction.Back) direction = ForceField.Direction.Back;
        else if (this.direction == Direction.Left) direction = ForceField.Direction.Left;
        else if (this.direction == Direction.Right) direction = ForceField.Direction.Right;
        else if (this.direction == Direction.Up) direction = ForceField.Direction.Up;
        else if (this.direction == Direction.Down) direction = ForceField.Direction.Down;
        else if (this.direction == Direction.FromCenter)
            direction = ForceField.Direction.FromCenter;
        // force is passed without checks, so zero or negative values reach ForceField as they are.
        return new ForceField(
                force,
                forceType,
                direction
        );
    }

    /**
     * Defaults are force 5, AddForce and Forward.
     */
    @Inspectable public float force = 5;
    @Inspectable public ForceType forceType = ForceType.AddForce;
    @Inspectable public Direction direction = Direction.Forward;
    public enum ForceType {
        AddForce,
        AddVelocity,
        ConstantVelocity
    }
    public enum Direction {
        Forward,
        Back,
        Left,
        Right,
        Up,
        Down,
        FromCenter
    }
}
