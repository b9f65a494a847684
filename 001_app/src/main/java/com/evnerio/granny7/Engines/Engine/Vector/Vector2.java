/*
 * Provides a mutable 2D float vector with arithmetic, interpolation, rotation, distance and JSON
 * helpers. add, subtract, multiply and divide return a new Vector2. Their overloads with an out
 * argument write into a caller-supplied vector. The InPlace, By and set methods change this
 * instance, mostly returning it for chaining. Overloads taking a Vector3 read only its x and y.
 * Beyond x and y, the only state is a shared static ZERO instance and a lazily created
 * JAVARuntime.Vector2 wrapper.
 */
package com.evnerio.granny7.Engines.Engine.Vector;

import com.google.gson.JsonSyntaxException;

import java.io.Serializable;
import java.util.Locale;

import javax.vecmath.Vector2f;

import core.AssetRoot;
import core.AssetRootHolder;
import app.geometry.VectorComparisons;
import math.MathUtil;

import inspector.Inspectable;

public class Vector2 implements Serializable {
    @Inspectable
    public float x,y;
    /**
     * Created on demand by getNativeVector; clone and the copy constructor do not carry it over.
     */
    public JAVARuntime.Vector2 nativeVector;

    public Vector2(){
        this.x=this.y= 0f;
    }
    public Vector2(float v){
        this.x=this.y=v;
    }
    public Vector2(float x,float y){
        this.x = x;
        this.y = y;
    }

    public Vector2(Vector2 otherVector) {
        this.x = otherVector.x;
        this.y = otherVector.y;
    }

    public static String formatPair(float x, float y, int precision) {
        Locale locale = Locale.US;
        return String.format(locale, "%." + precision + "f", x) + ", " +
                String.format(locale, "%." + precision + "f", y);
    }

    /**
     * Public and mutable, so any code can change it; zero() resets it to (0,0) and returns this
     * same shared instance, so changing the result affects every other holder.
     */
    public static Vector2 ZERO = new Vector2();

    public static Vector2 zero(){
        ZERO.x=0f;
        ZERO.y=0f;
        return ZERO;
    }

    public static float dot(float x1, float y1, float x2, float y2) {
        return x1*x2+y1*y2;
    }

    /**
     * On a JsonSyntaxException the stack trace is printed and null is returned, so callers must
     * handle null.
     */
    public static Vector2 fromJson(String json){
        // Parses through the static AssetRoot.assetLoader(); only JsonSyntaxException is caught,
        // and any other exception propagates to the caller.
        try {
            AssetRoot root = AssetRootHolder.instance;
            return AssetRoot.assetLoader().fromJson(json,Vector2.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The double overload uses Math.sqrt, while the float overload uses MathUtil.sqrt.
     */
    public static double length(double x, double y) {
        return Math.sqrt(x*x+y*y);
    }
    public static float length(float x, float y) {
        return MathUtil.sqrt(x*x+y*y);
    }

    /**
     * Null-safe copy through clone, so the nativeVector wrapper is not copied.
     */
    public static Vector2 copyOf(Vector2 original) {
        if (original != null) {
            return original.clone();
        }
        return null;
    }

    /**
     * Squares are computed in double through Math.pow and cast to float at the end; (0,0) to (3,4)
     * gives 25.
     */
    public static float distanceSquared(float x1, float y1, float x2, float y2) {
        return (float) (Math.pow(x1 - x2,2) + Math.pow(y1 - y2,2));
    }

    public static float lengthSquared(float x1, float y1) {
        return x1*x1+y1*y1;
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        return (float)Math.sqrt(Math.pow(x1 - x2,2) + Math.pow(y1 - y2,2));
    }

    /**
     * Divides in place, component by component; a zero divisor follows float rules, so (1,0)
     * divided by (0,0) becomes (Infinity, NaN).
     */
    public Vector2 divideBy(Vector2 other) {
        x /= other.x;
        y /= other.y;
        return this;
    }

    /**
     * Builds the wrapper once from this vector and returns the same one on later calls.
     */
    public JAVARuntime.Vector2 getNativeVector() {
        if (nativeVector == null){
            this.nativeVector = new JAVARuntime.Vector2(this);
        }
        return nativeVector;
    }

    public Vector2 divideBy(Vector3 other) {
        x /= other.getX();
        y /= other.getY();
        return this;
    }

    public Vector2 scaleBy(float factor) {
        this.x *= factor;
        this.y *= factor;
        return this;
    }

    /**
     * Serializes this object through the same static asset loader that fromJson uses.
     */
    public String toJson() {
        AssetRoot root = AssetRootHolder.instance;
        return AssetRoot.assetLoader().toJson(this);
    }

    /**
     * Unlike divideBy and divideInPlace, leaves this vector unchanged.
     */
    public Vector2 divide(float scalar) {
        return new Vector2(x / scalar,y / scalar);
    }

    public Vector2 scaleBy(float x,float y) {
        this.x *= x;
        this.y *= y;
        return this;
    }

    public Vector2 divide(float x,float y) {
        return new Vector2(this.x/x, this.y/y);
    }

    public String toFixedString(int precision) {
        Locale locale = Locale.US;
        return "(" +
                String.format(locale, "%."+precision+"f", x) + ", " +
                String.format(locale, "%."+precision+"f", y) + ")";
    }

    /**
     * The int is widened to float, so the result matches divide(float) with the same value.
     */
    public Vector2 divide(int scalar) {
        return new Vector2(x / scalar,y / scalar);
    }

    public Vector2 multiplyBy(Vector2 other) {
        this.x  *= other.x;
        this.y  *= other.y;
        return this;
    }

    public Vector2 divide(Vector2 other) {
        return new Vector2(x/other.x, y/other.y);
    }

    public Vector2 multiplyBy(Vector3 other) {
        this.x  *= other.getX();
        this.y  *= other.getY();
        return this;
    }

    public Vector2 divide(Vector3 other) {
        return new Vector2(x/other.getX(), y/other.getY());
    }

    public Vector2 multiply(float scalar) {
        return new Vector2(x*scalar,y*scalar);
    }

    /**
     * Returns (x + y) * v, not a dot product; (2,3) with v = 2 gives 10.
     */
    public float sumScaled(float v) {
        return x*v + y*v;
    }

    public float dot(float x2,float y2) {
        return this.x*x2 + this.y*y2;
    }

    public Vector2 multiply(float x,float y) {
        return new Vector2(this.x*x,this.y*y);
    }

    /**
     * Both components are evaluated before set is called, so out may be this vector itself.
     */
    public Vector2 multiply(float scalar,Vector2 out) {
        out.set(this.x*scalar,this.y*scalar);
        return out;
    }

    public float dot(Vector2 other) {
        return this.x * other.x + this.y * other.y;
    }

    public Vector2 multiply(Vector2 other) {
        return new Vector2(x * other.x, y * other.y);
    }

    public boolean isEqualTo(float otherScalar) {
        return VectorComparisons.isEqualTo(this, otherScalar);
    }

    public Vector2 multiply(Vector3 other) {
        return new Vector2(x*other.getX(), y*other.getY());
    }

    public boolean isEqualWithin(float otherScalar, float epsilon) {
        return VectorComparisons.isEqualWithin(this, otherScalar, epsilon);
    }

    public boolean isEqualTo(Vector2 other) {
        return VectorComparisons.isEqualTo(this, other);
    }

    public Vector2 multiply(Vector3 other,Vector2 out) {
        out.set(x*other.getX(), y*other.getY());
        return out;
    }

    public boolean isEqualTo(Vector3 other) {
        return VectorComparisons.isEqualTo(this, other);
    }

    /**
     * A zero length, and a NaN length because NaN > 0 is false, yields a new zero vector; (3,4)
     * with length 5 gives (0.6, 0.8).
     */
    public Vector2 normalized() {
        float mag = this.length();
        if (mag > 0f) {
            return new Vector2(x / mag,y / mag);
        }
        return new Vector2();
    }

    /**
     * Follows the same rule as normalized, but overwrites this vector.
     */
    public Vector2 normalize() {
        float mag = this.length();
        if (mag > 0f) {
            x/=mag;
            y = y/mag;
        }else {
            x = 0;
            y = 0;
        }
        return this;
    }

    public Vector2 subtract(float scalar) {
        return new Vector2(x-scalar,y-scalar);
    }

    public Vector2 subtract(float x,float y) {
        return new Vector2(this.x-x,this.y-y);
    }

    public Vector2 subtract(float x,float y,Vector2 out) {
        out.set(this.x-x,this.y-y);
        return out;
    }

    public Vector2 subtract(float scalar,Vector2 out) {
        out.set(x-scalar,y-scalar);
        return out;
    }

    public Vector2 subtract(int scalar) {
        return new Vector2(x-scalar,y-scalar);
    }

    public Vector2 add(float scalar) {
        return new Vector2(x+scalar,y+scalar);
    }

    public Vector2 subtract(Vector2 other) {
        return new Vector2(x-other.x,y-other.y);
    }

    public Vector2 add(float x,float y) {
        return new Vector2(this.x+x,this.y+y);
    }

    /**
     * Index 0 is x and 1 is y; any other index throws IndexOutOfBoundsException.
     */
    public float getComponent(int index) {
        switch (index){
            default:
                throw new IndexOutOfBoundsException();
            case 0:return getX();
            case 1:return getY();
        }
    }

    public Vector2 add(float x,float y,Vector2 out) {
        out.set(this.x+x,this.y+y);
        return out;
    }

    public float getX() {
        return x;
    }

    /**
     * Arguments are computed before set, so out may alias this vector or other.
     */
    public Vector2 subtract(Vector2 other, Vector2 out) {
        out.set(x-other.x,y-other.y);
        return out;
    }

    public Vector2 add(float scalar,Vector2 out) {
        out.set(x+scalar,y+scalar);
        return out;
    }

    public Vector2 subtract(Vector3 other) {
        return new Vector2(x-other.getX(),y-other.getY());
    }

    public Vector2 add(int scalar) {
        return new Vector2(x+scalar,y+scalar);
    }

    public Vector2 add(Vector2 other) {
        return new Vector2(x+other.x,y+other.y);
    }

    /**
     * Moves the pivot to the origin, applies the rotation with MathUtil.cos and MathUtil.sin of
     * the angle, then moves back.
     */
    public void rotateAround(Vector2 other, float angleRadius) {
        // These locals shadow the fields, which is why getX() and getY() are used to read this
        // vector.
        float x=getX()-other.getX();
        float y=getY()-other.getY();
        float rotx = (x*MathUtil.cos(angleRadius)) - (y*MathUtil.sin(angleRadius));
        float roty = (x*MathUtil.sin(angleRadius)) + (y* MathUtil.cos(angleRadius));
        set(rotx+other.getX(),roty+other.getY());
    }

    public Vector2 add(Vector2 other,Vector2 out) {
        out.set(x+other.x,y+other.y);
        return out;
    }

    /**
     * Both results are computed from the old x and y before set; assigning x first would corrupt
     * the y result.
     */
    public void rotate(float angleRadius) {
        float cosA = MathUtil.cos(angleRadius);
        float sinA = MathUtil.sin(angleRadius);
        float newX = x * cosA - y * sinA;
        float newY = x * sinA + y * cosA;
        this.set(newX,newY);
    }

    public Vector2 add(Vector3 other) {
        return new Vector2(x+other.getX(),y+other.getY());
    }

    public void setAll(float a) {
        this.x=a;
        this.y=a;
    }

    public Vector2 addInPlace(float scalar) {
        this.x += scalar;
        this.y += scalar;
        return this;
    }

    public Vector2 addInPlace(float x,float y) {
        this.x += x;
        this.y += y;
        return this;
    }

    public void set(float x,float y) {
        this.x = x;
        this.y = y;
    }

    public Vector2 addInPlace(Vector2 other) {
        this.x += other.x;
        this.y += other.y;
        return this;
    }

    public float getY() {
        return y;
    }

    /**
     * Adds vector times scalar: (1,1) plus (2,0) scaled by 3 gives (7,1).
     */
    public Vector2 addScaledInPlace(Vector2 vector, float scalar) {
        this.x += vector.x * scalar;
        this.y += vector.y * scalar;
        return this;
    }

    public void set(Vector2 other) {
        this.x = other.x;
        this.y = other.y;
    }

    public Vector2 addInPlace(Vector3 other) {
        this.x += other.getX();
        this.y += other.getY();
        return this;
    }

    /**
     * Copies the components of a javax.vecmath Vector2f.
     */
    public void set(Vector2f other) {
        this.x = other.x;
        this.y = other.y;
    }

    /**
     * Does nothing when finalVector is null, whereas lerpInPlace(Vector2, float) dereferences its
     * target without a check.
     */
    public void lerpTo(Vector2 finalVector, float position) {
        if (finalVector != null) {
            x = MathUtil.lerp(x,finalVector.x,position);
            y = MathUtil.lerp(y,finalVector.y,position);
        }
    }

    /**
     * Indexes other than 0 and 1 are ignored without error, unlike getComponent.
     */
    public void setComponent(float value, int index) {
        switch (index){
            default:
                return;
            case 0:setX(value);
                break;
            case 1:setY(value);
        }
    }

    public void lerpInPlace(float target, float position) {
        x = MathUtil.lerp(x,target,position);
        y = MathUtil.lerp(y,target,position);
    }

    public float length() {
        return MathUtil.sqrt(x * x + y * y);
    }

    public void setNativeVector(JAVARuntime.Vector2 nativeVector) {
        this.nativeVector = nativeVector;
    }

    public void lerpInPlace(float xTarget, float yTarget, float lerpAlpha) {
        x = MathUtil.lerp(x,xTarget,lerpAlpha);
        y = MathUtil.lerp(y,yTarget,lerpAlpha);
    }

    public void lerpInPlace(Vector2 target, float lerpAlpha) {
        x = MathUtil.lerp(x,target.x,lerpAlpha);
        y = MathUtil.lerp(y,target.y,lerpAlpha);
    }

    /**
     * Performs the same computation as length().
     */
    public float getLength() {
        return MathUtil.sqrt(x*x + y*y);
    }

    public void setX(float x) {
        this.x = x;
    }

    @Override
    public Vector2 clone() {
        return new Vector2(x,y);
    }

    public void setY(float y) {
        this.y = y;
    }

    /**
     * Wraps the jME Vector2f cross product of this vector and (x, y) in a new Vector3, using
     * temporary jME vectors for both inputs.
     */
    public Vector3 cross3(float x,float y){
        return new Vector3(new com.jme3.math.Vector2f(this.x,this.y).cross(new com.jme3.math.Vector2f(x,y)));
    }

    public float distanceSquared(Vector2 other){
        return (float) (Math.pow(x-other.x,2) + Math.pow(y-other.y,2));
    }

    @Override
    public String toString() {
        return "(" + x + "," + y + ")";
    }

    public Vector3 cross2(Vector2 other) {
        return new Vector3(new com.jme3.math.Vector2f(this.x,this.y).cross(new com.jme3.math.Vector2f(other.x,other.y)));
    }

    /**
     * Skips the update when lerpAlpha is exactly 0, and blends through MathUtil.interpolate rather
     * than MathUtil.lerp.
     */
    public void lerpInPlaceGuarded(float xTarget, float yTarget, float lerpAlpha) {
        if (lerpAlpha != 0) {
            x = MathUtil.interpolate(x, xTarget, lerpAlpha);
            y = MathUtil.interpolate(y, yTarget, lerpAlpha);
        }
    }

    /**
     * Skips the square root, which is enough for comparing lengths.
     */
    public float lengthSquared() {
        return x*x + y*y;
    }

    public float distance(float x2,float y2) {
        return (float) Math.sqrt(Math.pow(this.x - x2,2) + Math.pow(this.y - y2,2));
    }

    /**
     * Leaves this vector unchanged when target is null or lerpAlpha is 0.
     */
    public void lerpInPlaceGuarded(Vector2 target, float lerpAlpha) {
        if (target != null) {
            if (lerpAlpha != 0) {
                x = MathUtil.interpolate(x, target.x, lerpAlpha);
                y = MathUtil.interpolate(y, target.y, lerpAlpha);
            }
        }
    }

    public Vector2 subtractInPlace(float scalar) {
        this.x -= scalar;
        this.y -= scalar;
        return this;
    }

    public float distance(Vector2 other) {
        return (float)Math.sqrt(Math.pow(x-other.x,2) + Math.pow(y-other.y,2));
    }

    public void lerpInPlaceUniform(float target, float position) {
        x = MathUtil.interpolate(x,target,position);
        y = MathUtil.interpolate(y,target,position);
    }

    public Vector2 subtractInPlace(float x,float y) {
        this.x -= x;
        this.y -= y;
        return this;
    }

    /**
     * Division by zero follows float rules and gives Infinity or NaN components.
     */
    public Vector2 divideInPlace(float scalar) {
        this.x /= scalar;
        this.y /= scalar;
        return this;
    }

    public void lerpInPlace2(float xTarget, float yTarget, float lerpAlpha) {
        x = MathUtil.interpolate(x,xTarget,lerpAlpha);
        y = MathUtil.interpolate(y,yTarget,lerpAlpha);
    }

    public Vector2 subtractInPlace(Vector2 other) {
        this.x -= other.x;
        this.y -= other.y;
        return this;
    }

    public Vector2 divideInPlace(float x,float y) {
        this.x /= x;
        this.y /= y;
        return this;
    }

    /**
     * Has no null check on finalVector, unlike lerpInPlaceGuarded and lerpTo.
     */
    public void lerpInPlace2(Vector2 finalVector, float position) {
        x = MathUtil.interpolate(x,finalVector.x,position);
        y = MathUtil.interpolate(y,finalVector.y,position);
    }

    public Vector2 subtractInPlace(Vector3 other) {
        this.x -= other.getX();
        this.y -= other.getY();
        return this;
    }


}
