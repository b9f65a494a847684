/*
 * Holds the four edges of a rectangle as separate AtomicFloat values, so each edge is read and
 * written on its own. It starts as left and top from the AtomicFloat default, and right and bottom
 * at 1. copyFrom writes the edges one at a time, so a concurrent reader can see a mix of old and
 * new edges.
 */
package app.scene;

import JAVARuntime.AtomicFloat;

import androidx.annotation.NonNull;

import app.geometry2.NormalizedRect;

public class FloatRect {
    public final AtomicFloat left;
    public final AtomicFloat top;
    public final AtomicFloat right;
    public final AtomicFloat bottom;

    public FloatRect() {
        left = new AtomicFloat();
        top = new AtomicFloat();
        right = new AtomicFloat(1);
        bottom = new AtomicFloat(1);
    }


    public float getBottom() {
        return bottom.get();
    }

    public float getRight() {
        return right.get();
    }

    public float getLeft() {
        return left.get();
    }

    public float getTop() {
        return top.get();
    }


    public void copyFrom(NormalizedRect nr){
        setLeft(nr.getLeft());
        setTop(nr.getTop());
        setRight(nr.getRight());
        setBottom(nr.getBottom());
    }
    public void setBottom(float bottom) {
        this.bottom.set(bottom);
    }

    public void setRight(float right) {
        this.right.set(right);
    }

    public void setLeft(float left) {
        this.left.set(left);
    }

    public void setTop(float top) {
        this.top.set(top);

    }

    @NonNull
    @Override
    public String toString() {
        // Each edge is printed through AtomicFloat's own string form, in the order left, top,
        // right, bottom.
        return "[" + left + ", " + top + ", " + right + ", " + bottom + "]";
    }

}
