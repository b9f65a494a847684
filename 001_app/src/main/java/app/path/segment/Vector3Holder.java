package app.path.segment;

import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

/**
 * A Vector3Holder holds 4 different Vector3 vectors
 */
public class Vector3Holder
{
    /**
     * The Vector3 vectors
     */
    public Vector3 position,rotation,scale,pivot;

    /**
     * Returns the Rotation vector
     * @return rotation
     */
    public Vector3 getRotation()
    {
        return rotation;
    }

    /**
     * Returns the Scale vector
     * @return scale
     */
    public Vector3 getScale()
    {
        return scale;
    }

    /**
     * Returns the Position vector
     * @return position
     */
    public Vector3 getPosition()
    {
        return position;
    }

    /**
     * Returns the Pivot point.
     * @return the pivot vector
     */
    public Vector3 getPivot()
    {
        return pivot;
    }

    /**
     * Sets Rotation vector
     * @param rotation the rotation vector
     */
    public void setRotation(Vector3 rotation)
    {
        // Like every setter here, this stores the given object rather than a copy, so later
        // changes to it show through the getter. Nothing initializes these fields, so each stays
        // null until set.
        this.rotation = rotation;
    }

    /**
     * Sets the Scale vector
     * @param scale the scale vector
     */
    public void setScale(Vector3 scale)
    {
        this.scale = scale;
    }

    /**
     * Sets the Position vector
     * @param position the position vector
     */
    public void setPosition(Vector3 position)
    {
        this.position = position;
    }

    /**
     * Sets the pivot point.
     * @param pivot the pivot vector
     */
    public void setPivot(Vector3 pivot)
    {
        this.pivot = pivot;
    }
}
