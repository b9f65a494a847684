/*
 * Wraps a FloatVector4 held in one public field and forwards every constructor, getter and setter
 * to it, so a Vector4 is a thin handle over that object. The many int and float constructor mixes
 * let callers pass integer or decimal literals for any component in any order, and each forwards
 * its arguments to a FloatVector4 constructor. Forms that take fewer than four components fill the
 * missing ones with 0. Because the wrapper keeps a reference rather than its own numbers, two
 * Vector4 objects built around the same FloatVector4 see each other's writes.
 */
package JAVARuntime;

import annotations.Exported;

import app.geometry.FloatVector4;

@ClassCategory(cat = "Vector")
public final class Vector4 {
    /**
     * The field is transient, so default Java serialization skips it. Every accessor dereferences
     * it, so a null here makes any later get, set or setter call throw NullPointerException.
     */
    @Exported
    public transient FloatVector4 instance;

    public Vector4() {
        instance = new FloatVector4();
    }

    @MethodArgs(args = {"a"})
    public Vector4(float a) {
        instance = new FloatVector4(a);
    }

    @MethodArgs(args = {"x", "y","z","w"})
    public Vector4(float x, float y, float z, float w) {
        instance = new FloatVector4(x, y, z, w);
    }

    @MethodArgs(args = {"x", "y","z","w"})
    public Vector4(float x, float y, float z, int w) {
        instance = new FloatVector4(x, y, z, w);
    }

    @MethodArgs(args = {"x", "y","z","w"})
    public Vector4(float x, float y, int z, int w) {
        instance = new FloatVector4(x, y, z, w);
    }

    /**
     * Three-component forms always pass 0 for w, so new Vector4(1f, 2f, 3f) holds (1, 2, 3, 0).
     */
    @MethodArgs(args = {"x", "y","z"})
    public Vector4(float x, float y, float z) {
        instance = new FloatVector4(x, y, z, 0.0F);
    }

    @MethodArgs(args = {"x", "y","z"})
    public Vector4(float x, float y, int z) {
        instance = new FloatVector4(x, y, z, 0.0F);
    }

    @MethodArgs(args = {"x", "y","z"})
    public Vector4(float x, int y, float z) {
        instance = new FloatVector4(x, y, z, 0.0F);
    }

    @MethodArgs(args = {"x", "y","z"})
    public Vector4(float x, int y, int z) {
        instance = new FloatVector4(x, y, z, 0.0F);
    }

    @MethodArgs(args = {"x", "y","z","w"})
    public Vector4(float x, int y, int z, int w) {
        instance = new FloatVector4(x, y, z, w);
    }

    /**
     * Two-component forms pass 0 for both z and w, so new Vector4(3f, 4f) holds (3, 4, 0, 0).
     */
    @MethodArgs(args = {"x", "y"})
    public Vector4(float x, float y) {
        instance = new FloatVector4(x, y, 0.0F, 0.0F);
    }

    @MethodArgs(args = {"x", "y"})
    public Vector4(float x, int y) {
        instance = new FloatVector4(x, y, 0.0F, 0.0F);
    }

    @MethodArgs(args = {"a"})
    public Vector4(int a) {
        instance = new FloatVector4(a);
    }

    @MethodArgs(args = {"x", "y"})
    public Vector4(int x, float y) {
        instance = new FloatVector4(x, y, 0.0F, 0.0F);
    }

    @MethodArgs(args = {"x", "y"})
    public Vector4(int x, int y) {
        instance = new FloatVector4(x, y, 0.0F, 0.0F);
    }

    @MethodArgs(args = {"x", "y","z", "w"})
    public Vector4(int x, int y, int z, float w) {
        instance = new FloatVector4(x, y, z, w);
    }

    @MethodArgs(args = {"x", "y","z", "w"})
    public Vector4(int x, int y, float z, int w) {
        instance = new FloatVector4(x, y, z, w);
    }

    @MethodArgs(args = {"x", "y","z", "w"})
    public Vector4(int x, float y, int z, int w) {
        instance = new FloatVector4(x, y, z, w);
    }

    @MethodArgs(args = {"x", "y","z", "w"})
    public Vector4(int x, int y, int z, int w) {
        instance = new FloatVector4(x, y, z, w);
    }

    @MethodArgs(args = {"x", "y","z"})
    public Vector4(int x, float y, float z) {
        instance = new FloatVector4(x, y, z, 0.0F);
    }

    @MethodArgs(args = {"x", "y","z"})
    public Vector4(int x, int y, float z) {
        instance = new FloatVector4(x, y, z, 0.0F);
    }

    /**
     * Stores the given object itself, not a copy, so later changes made through this wrapper also
     * show up for any other holder of vector, and the reverse. Passing null is accepted here but
     * breaks every accessor afterwards.
     */
    @Exported
    public Vector4(FloatVector4 vector) {
        instance = vector;
    }
    
    /**
     * Writes straight into the wrapped object, so the change is visible through any other Vector4
     * sharing the same FloatVector4.
     */
    @MethodArgs(args = {"value"}) @HideGetSet
    public void setX(float value) {
        instance.x = value;
    }

    @MethodArgs(args = {"value"}) @HideGetSet
    public void setY(float value) {
        instance.y = value;
    }

    @MethodArgs(args = {"value"}) @HideGetSet
    public void setZ(float value) {
        instance.z = value;
    }

    @MethodArgs(args = {"value"}) @HideGetSet
    public void setW(float value) {
        instance.w = value;
    }

    @HideGetSet
    public float getX() {
        return instance.x;
    }

    @HideGetSet
    public float getY() {
        return instance.y;
    }

    @HideGetSet
    public float getZ() {
        return instance.z;
    }

    @HideGetSet
    public float getW() {
        return instance.w;
    }

    @MethodArgs(args = {"a"})
    public void set(float a) {
        instance.set(a);
    }

    @MethodArgs(args = {"x", "y", "z", "w"})
    public void set(float x, float y, float z, float w) {
        instance.set(x,y,z,w);
    }

    /**
     * Reads vector.instance, so a null argument throws NullPointerException. The work is done by
     * FloatVector4.set, and this wrapper keeps its own instance rather than taking over the other
     * one.
     */
    @MethodArgs(args = {"value"})
    public void set(Vector4 vector) {
        instance.set(vector.instance);
    }
}
