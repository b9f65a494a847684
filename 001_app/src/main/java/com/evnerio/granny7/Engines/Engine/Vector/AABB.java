/*
 * Stores an axis-aligned box as a max corner (x, y, z), a min corner (xn, yn, zn), a separately
 * kept center (cx, cy, cz) and a radius. These are filled by constructors, setters, a native float
 * buffer or a BoundsTracker. containsPoint, intersects and the half-size getters compare the min
 * and max fields directly. transform builds a new box from a BoundingBox computed with a matrix
 * and leaves this one unchanged. Setting a corner does not update the center or radius, so callers
 * must keep them in step; getBoundsCache lazily wraps the box in one JAVARuntime.AABB that is
 * reused afterwards.
 */
package com.evnerio.granny7.Engines.Engine.Vector;

import com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer;

import java.io.Serializable;
import java.util.Locale;
import java.util.Objects;

import app.geometry.BoundingBox;
import app.geometry.BoundsTracker;
import app.geometry.Matrix4;
import app.geometry.Rotator;

import inspector.Inspectable;

public class AABB extends Rotator implements Serializable {
    /**
     * x, y, z are upper bounds and xn, yn, zn lower bounds; if a lower bound exceeds its upper
     * bound, containsPoint returns false for every point.
     */
    @Inspectable
    public float x,y,z,xn,yn,zn,cx,cy,cz,radius;
    /**
     * Built lazily by getBoundsCache; clone does not copy it.
     */
    public JAVARuntime.AABB boundsCache;

    /**
     * radius is not assigned here and keeps its default of zero.
     */
    public AABB() {
        x=y=z=xn=yn=zn=cx=cy=cz=0;
    }

    /**
     * radius is not among the parameters and stays zero until set.
     */
    public AABB(float x,float y,float z,float xn,float yn,float zn,float cx,float cy,float cz){
        this.x = x;
        this.y = y;
        this.z = z;
        this.xn = xn;
        this.yn = yn;
        this.zn = zn;
        this.cx = cx;
        this.cy = cy;
        this.cz = cz;
    }

    public float getZn() {
        return zn;
    }

    public float getRadius() {
        return radius;
    }

    /**
     * Bounds are inclusive, so a point lying exactly on a face counts as inside.
     */
    public boolean containsPoint(Vector3 point){
        return point.getX() <= this.getX() && point.getX() >= this.getXn() &&
               point.getY() <= this.getY() && point.getY() >= this.getYn() &&
               point.getZ() <= this.getZ() && point.getZ() >= this.getZn();
    }

    /**
     * Closed-interval test on one axis, so touching counts: a = [0,2], b = [2,4] gives 2 >= 2 && 4
     * >= 0, which is true.
     */
    public final boolean overlaps(float aMax,float aMin,float bMax,float bMin){

        return aMax >= bMin && bMax >= aMin;
    }
    /**
     * Distance of the max corner from the origin, not the size of the box; for example, a max
     * corner of (1,2,2) gives 3.
     */
    public float length(){
        return (float) Math.sqrt((x*x+y*y+z*z));
    }
    public float minLength(){
        return (float) Math.sqrt((xn*xn+yn*yn+zn*zn));
    }
    /**
     * Requires overlap on all three axes; boxes that only share a face or edge still intersect.
     */
    public boolean intersects(AABB b){
        return overlaps(
                this.getX(), this.getXn(),
                b.getX(), b.getXn()
        ) &&
               overlaps(
                this.getY(), this.getYn(),
                b.getY(), b.getYn()
        ) &&
               overlaps(
                this.getZ(), this.getZn(),
                b.getZ(), b.getZn()
        );
    }

    /**
     * Zeroes corners and center only; radius and boundsCache keep their values.
     */
    public void reset(){
        this.x=this.y=this.z=0;
        this.xn=this.yn=this.zn=0;
        this.cx=this.cy=this.cz=0;
    }
    public void setCx(float cx) {
        this.cx = cx;
    }

    public void setCy(float cy) {
        this.cy = cy;
    }

    public void setCz(float cz) {
        this.cz = cz;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setBoundsCache(JAVARuntime.AABB boundsCache) {
        this.boundsCache = boundsCache;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setXn(float xn) {
        this.xn = xn;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setYn(float yn) {
        this.yn = yn;
    }

    public void setZ(float z) {
        this.z = z;
    }

    /**
     * Packs the corners as homogeneous points with w = 1 and lets BoundingBox compute worldMin and
     * worldMax with the matrix. The Matrix4 is used only to scale the radius.
     */
    public AABB transform(float[] matrice) {
        Objects.requireNonNull(matrice, "matrix can't be null");
        float[] min = {xn,yn,zn,1}, max = {x,y,z,1};
        Matrix4 m4 = new Matrix4(matrice);
        BoundingBox bbox = new BoundingBox("",min,max,matrice);
        AABB box = new AABB();
        // Orders each axis so that min is at or below max: worldMin[0] = 3 and worldMax[0] = 1
        // give xn = 1, x = 3, cx = 2. The center is the midpoint in both branches.
        if (bbox.worldMax[0]>=bbox.worldMin[0]) {
            box.xn = bbox.worldMin[0];
            box.x = bbox.worldMax[0];
            box.cx = (bbox.worldMax[0] + bbox.worldMin[0]) / 2;
        }else {
            box.x = bbox.worldMin[0];
            box.xn = bbox.worldMax[0];
            box.cx = (bbox.worldMin[0] + bbox.worldMax[0]) / 2;
        }

        if (bbox.worldMax[1]>=bbox.worldMin[1]){
            box.yn = bbox.worldMin[1];
            box.y = bbox.worldMax[1];
            box.cy = (bbox.worldMax[1] + bbox.worldMin[1]) / 2;
        }else {
            box.y = bbox.worldMin[1];
            box.yn = bbox.worldMax[1];
            box.cy = (bbox.worldMin[1] + bbox.worldMax[1]) / 2;
        }
        if (bbox.worldMax[2]>=bbox.worldMin[2]) {
            box.zn = bbox.worldMin[2];
            box.z = bbox.worldMax[2];
            box.cz = (bbox.worldMax[2] + bbox.worldMin[2]) / 2;
        }else {
            box.z = bbox.worldMin[2];
            box.zn = bbox.worldMax[2];
            box.cz = (bbox.worldMin[2] + bbox.worldMax[2]) / 2;
        }
        // The radius is this radius times length3 of the matrix's getScale result; it is not
        // recomputed from the new corners.
        box.radius = this.radius*m4.getScale().length3();
        return box;
    }

    @Override
    public AABB clone() {
        // The copy has no boundsCache and builds its own on first request.
        AABB copy = new AABB(x,y,z,xn,yn,zn,cx,cy,cz);
        copy.radius = radius;
        return copy;
    }

    public Vector3 getHalfSize() {
        return getHalfSize(new Vector3());
    }

    public Vector3 getHalfSize(Vector3 out) {
        out.set(getHalfWidth(), getHalfHeight(), getHalfDepth());
        return out;
    }

    /**
     * Half the x extent: x = 4, xn = -2 gives 3. The result is negative when the bounds are
     * inverted.
     */
    public float getHalfWidth() {
        return (getX() - getXn()) / 2;
    }

    public float getHalfHeight() {
        return (getY() - getYn()) / 2;
    }

    public float getHalfDepth() {
        return (getZ() - getZn()) / 2;
    }

    /**
     * Returns the stored center, which can differ from the corner midpoint after corners are
     * changed through setters.
     */
    public Vector3 getCenter() {
        return new Vector3(cx, cy, cz);
    }

    public void setZn(float zn) {
        this.zn = zn;
    }

    public Vector3 getCenter(Vector3 out) {
        out.setX(cx);
        out.setY(cy);
        out.setZ(cz);
        return out;
    }

    public float getCx() {
        return cx;
    }

    /**
     * Created on first call and then reused; setBoundsCache(null) makes the next call build a
     * fresh wrapper.
     */
    public JAVARuntime.AABB getBoundsCache() {
        if (boundsCache == null){
            boundsCache = new JAVARuntime.AABB(this);
        }
        return boundsCache;
    }

    public float getCy() {
        return cy;
    }

    public float getCz() {
        return cz;
    }

    /**
     * Formats only the max corner; Locale.US keeps '.' as the decimal mark, so digits = 2 turns
     * 1.5 into 1.50.
     */
    public String toFixedString(int digits) {
        Locale locale = Locale.US;
        return "( " +
                String.format(locale, "%."+digits+"f", x) + " , " +
                String.format(locale, "%."+digits+"f", y) + " , " +
                String.format(locale, "%."+digits+"f", z) + " )";
    }


    /**
     * Expects at least ten floats at indices 0 to 9, in this order: min x, y, z, then max x, y, z,
     * then center x, y, z, then radius.
     */
    public void readFromBuffer(NativeFloatBuffer nativeBuffer) {
        this.xn = nativeBuffer.get(0);
        this.yn = nativeBuffer.get(1);
        this.zn = nativeBuffer.get(2);
        this.x = nativeBuffer.get(3);
        this.y = nativeBuffer.get(4);
        this.z = nativeBuffer.get(5);
        this.cx = nativeBuffer.get(6);
        this.cy = nativeBuffer.get(7);
        this.cz = nativeBuffer.get(8);
        this.radius = nativeBuffer.get(9);
    }

    /**
     * Copies min, max, center and radius from the tracker; getMin and getMax are called once for
     * each component read.
     */
    public void copyFrom(BoundsTracker tracker){
        this.xn = tracker.getMin()[0];
        this.yn = tracker.getMin()[1];
        this.zn = tracker.getMin()[2];
        this.x = tracker.getMax()[0];
        this.y = tracker.getMax()[1];
        this.z = tracker.getMax()[2];
        this.cx = tracker.center[0];
        this.cy = tracker.center[1];
        this.cz = tracker.center[2];
        this.radius = tracker.radius;
    }
    public Vector3 getMax() {
        return new Vector3(x, y, z);
    }


    /**
     * Fills a caller-owned vector instead of allocating, unlike the no-argument overload.
     */
    public Vector3 getMax(Vector3 out) {
        out.setX(x);
        out.setY(y);
        out.setZ(z);
        return out;
    }


    public float getX() {
        return x;
    }

    /**
     * Like toFixedString, shows only the max corner, but with default float formatting.
     */
    @Override
    public String toString() {
        return "( " + x + " , " + y + " , " + z + " )";
    }


    public float getY() {
        return y;
    }


    public float getZ() {
        return z;
    }


    public Vector3 getMin() {
        return new Vector3(xn, yn, zn);
    }

    public Vector3 getMin(Vector3 out) {
        out.setX(xn);
        out.setY(yn);
        out.setZ(zn);
        return out;
    }


    public float getXn() {
        return xn;
    }

    public float getYn() {
        return yn;
    }


}
