/*
 * A named two-component input value. The name is fixed at construction and must be non-empty, the
 * value must be non-null, and a runtime-facing Axis wrapper around this object is built on first
 * request and cached.
 */
package com.evnerio.granny7.Engines.Input.VOS;

import androidx.annotation.NonNull;

import com.evnerio.granny7.Engines.Engine.Vector.Vector2;

import app.text.Guid;

import java.io.Serializable;
import java.util.Objects;

import inspector.Inspectable;

public class Axis implements Serializable {

    @Inspectable
    private final String name;
    public Vector2 value;

    public JAVARuntime.Axis runtimeAxis;

    public Axis(String name){
        // A null or empty name throws NullPointerException, not IllegalArgumentException.
        if (name==null || name.isEmpty())throw new NullPointerException("Name can't be null or empty");
        this.name=name;
        value=new Vector2();
    }

    public Axis(String name, Vector2 value){
        if (name==null || name.isEmpty())throw new NullPointerException("Name can't be null or empty");
        this.name=name;
        this.value=value;
        // The check runs after the assignment, but it still throws before the constructor returns.
        Objects.requireNonNull(value, "value can't be null");
    }




    public boolean isActive(Guid id) {
        // Returns false for a null or empty id. Otherwise the match against this name is decided
        // by Guid.matches.
        if (id == null || id.isEmpty()) {
            return false;
        }
        return id.matches(name);
    }

    public boolean hasName(String name) {
        if (name == null || name.isEmpty()) {
            return false;
        }
        // The comparison ignores case, so an axis named "Horizontal" matches "horizontal".
        return this.name.equalsIgnoreCase(name);
    }


    public String getName(){return name;}
    public Vector2 getValue() {
        return value;
    }
    public void setValue(Vector2 value) {
        Objects.requireNonNull(value, "value can't be null");
        this.value = value;
    }

    public JAVARuntime.Axis getRuntimeAxis() {
        if (runtimeAxis==null) {
            runtimeAxis=new JAVARuntime.Axis(this);
        }
        return runtimeAxis;
    }

    @Override
    @NonNull
    public String toString() {
        // Prints the name, a space, then the value formatted by toFixedString(2).
        return name +" "+value.toFixedString(2);
    }




}
