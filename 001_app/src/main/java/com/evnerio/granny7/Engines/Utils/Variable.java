package com.evnerio.granny7.Engines.Utils;

/**
 * A saved value: its name, its kind and its text.
 */
public class Variable {
    public enum Type {File}

    public String name;
    public String str_value;
    public Type type;
    /**
     * The value of a vector variable (a list entry of vectors or index triples).
     */
    public com.evnerio.granny7.Engines.Engine.Vector.Vector3 vector3_value;

    public Variable(String name, String str_value, Type type) {
        this.name = name;
        this.str_value = str_value;
        this.type = type;
    }

    /**
     * A separate Variable with the same name, kind, text and vector value.
     */
    public Variable copy() {
        Variable copy = new Variable(name, str_value, type);
        if (vector3_value != null) copy.vector3_value = vector3_value.clone();
        return copy;
    }
}
