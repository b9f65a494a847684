package app.path.segment;

import com.evnerio.granny7.Engines.Engine.Vector.Vector2;

/**
 * Holds three Vector2 references with no checks. Fields may stay null, and each setter keeps the
 * caller's object itself rather than a copy.
 */
public class Vector2Holder
{
    public Vector2 min,max,center;

    /**
     * Returns the minimum vector
     * @return min
     */
    public Vector2 getMin()
    {
        return min;
    }

    /**
     * Returns the maximum vector
     * @return max
     */
    public Vector2 getMax()
    {
        return max;
    }

    /**
     * Returns the center point.
     * @return center
     */
    public Vector2 getCenter()
    {
        return center;
    }

    /**
     * Sets the min
     * @param min
     */
    public void setMin(Vector2 min)
    {
        this.min = min;
    }

    /**
     * Sets the max
     * @param max
     */
    public void setMax(Vector2 max)
    {
        this.max = max;
    }

    /**
     * Sets the center point.
     * @param center the center point
     */
    public void setCenter(Vector2 center)
    {
        this.center = center;
    }
}
