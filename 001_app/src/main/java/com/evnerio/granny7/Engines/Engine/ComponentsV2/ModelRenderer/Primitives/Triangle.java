/*
 * Serializable triangle made of three corner vectors and a normal, with a copying clone and a
 * short text form for debugging.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV2.ModelRenderer.Primitives;

import androidx.annotation.NonNull;

import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import java.io.Serializable;

import inspector.Inspectable;

public class Triangle implements Serializable {
    @Inspectable
    public Vector3 v0, v1, v2;
    @Inspectable
    public Vector3 normal;

    /**
     * Each field gets its own new Vector3, so no two fields share an instance.
     */
    public Triangle() {
        v0 = new Vector3();
        v1 = new Vector3();
        v2 = new Vector3();
        normal = new Vector3();
    }

    public Triangle(Vector3 v0, Vector3 v1, Vector3 v2, Vector3 normal) {
        // Keeps the given vectors by reference, so later changes to them show up in this triangle.
        this.v0 = v0;
        this.v1 = v1;
        this.v2 = v2;
        this.normal = normal;
    }

    @Override
    public Triangle clone() {
        // Builds a new triangle from the clone of each of the four vectors rather than sharing
        // them with this one.
        return new Triangle(v0.clone(), v1.clone(), v2.clone(), normal.clone());
    }

    @NonNull
    @Override
    public String toString() {
        return "tri " + v0.toStringWithPrecision(2) + " | " + v1.toStringWithPrecision(2) + " | " + v2.toStringWithPrecision(2) + " | " + normal.toStringWithPrecision(2);
    }
}
