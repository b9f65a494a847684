/*
 * Holds a ray as an origin point and a direction vector, and lazily creates one RayDirection
 * wrapper for this line. The two-argument constructor and the setters keep the caller's Vector3
 * objects, so later changes to those vectors move the ray. clone instead gives the new line its
 * own cloned vectors.
 */
package raycast;

import JAVARuntime.RayDirection;

import androidx.annotation.NonNull;

import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

public class RayLine{
    public Vector3 origin, direction;

    /**
     * Built on the first getRayDirection call and reused after that; clone does not carry it over,
     * and the setters leave it in place.
     */
    public RayDirection cachedDirection;

    public RayLine(){
        origin = new Vector3();
        direction = new Vector3(0,0,1);
    }

    public RayLine(Vector3 origin, Vector3 direction) {
        this.origin = origin;
        this.direction = direction;
    }

    @Override
    public RayLine clone(){
        RayLine line = new RayLine();
        line.origin = origin.clone();
        line.direction = direction.clone();
        return line;
    }

    public Vector3 getDirection() {
        return direction;
    }

    public Vector3 getOrigin() {
        return origin;
    }

    public void setDirection(Vector3 direction) {
        this.direction = direction;
    }

    public void setOrigin(Vector3 origin) {
        this.origin = origin;
    }

    public RayDirection getRayDirection(){
        if(cachedDirection==null)
            cachedDirection = new RayDirection(this);
        return cachedDirection;
    }

    @NonNull
    @Override
    public String toString() {
        return "Orig " + origin.toStringWithPrecision(2) + " Dir " + direction.toStringWithPrecision(2);
    }
}
