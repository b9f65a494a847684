package com.evnerio.granny7.Engines.Graphics.MaterialShader.Deferred;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;
import com.evnerio.granny7.Engines.Engine.Vector.Vector2;

import java.util.List;

import engine.loading.ObjectLoader;
import texture.ReferencedObject;
import texture.Texture2;

/**
 * One saved value of a material shader binder, identified by name and type ("Boolean", "Float",
 * "String", "Color", "Vector2", "Texture"). Only the field of its type is used; a texture is
 * saved as the path of its image file.
 */
public class SerializableShaderEntry {

    public String name;
    public String type;
    public boolean booleanValue;
    public float floatValue;
    public String stringValue;
    public ColorINT colorValue;
    public Vector2 vectorValue;
    public String texturePath;
    /** The texture last resolved from texturePath; not saved. */
    public transient Texture2 texture;

    public SerializableShaderEntry() {
    }

    public SerializableShaderEntry(String name, String type) {
        this.name = name;
        this.type = type;
    }

    /**
     * The first entry of the list with this name (ignoring case, so "Color" set by the editor
     * finds a binder's "color") and this type, or null.
     */
    public static SerializableShaderEntry find(String name, String type, List<SerializableShaderEntry> entries) {
        if (entries == null) return null;
        for (int i = 0; i < entries.size(); i++) {
            SerializableShaderEntry entry = entries.get(i);
            if (entry != null && name.equalsIgnoreCase(entry.name) && type.equals(entry.type)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * The entry found by find, or a new one with this name and type. A new entry is not added to
     * the list.
     */
    public static SerializableShaderEntry findOrCreate(String name, String type, List<SerializableShaderEntry> entries) {
        SerializableShaderEntry entry = find(name, type, entries);
        return entry != null ? entry : new SerializableShaderEntry(name, type);
    }

    public static boolean getBoolean(SerializableShaderEntry entry) {
        return entry.booleanValue;
    }

    public static void setBoolean(SerializableShaderEntry entry, boolean value) {
        entry.booleanValue = value;
    }

    public static float getFloat(SerializableShaderEntry entry) {
        return entry.floatValue;
    }

    public static void setFloat(SerializableShaderEntry entry, float value) {
        entry.floatValue = value;
    }

    public static String getString(SerializableShaderEntry entry) {
        return entry.stringValue;
    }

    public static void setString(SerializableShaderEntry entry, String value) {
        entry.stringValue = value;
    }

    /**
     * A copy of the saved colour, or null when none was saved.
     */
    public static ColorINT getColor(SerializableShaderEntry entry) {
        return entry.colorValue != null ? entry.colorValue.clone() : null;
    }

    public static void setColor(SerializableShaderEntry entry, ColorINT value) {
        entry.colorValue = value != null ? value.clone() : null;
    }

    /**
     * A copy of the saved vector, or null when none was saved.
     */
    public static Vector2 getVector2(SerializableShaderEntry entry) {
        return entry.vectorValue != null ? new Vector2(entry.vectorValue) : null;
    }

    public static void setVector2(SerializableShaderEntry entry, Vector2 value) {
        entry.vectorValue = value != null ? new Vector2(value) : null;
    }

    /**
     * The texture of the saved path, loaded (or taken from the cache) on first use; null when no
     * path is saved or the image can't be read.
     */
    public static Texture2 getTexture(SerializableShaderEntry entry) {
        entry.texture = ObjectLoader.resolveByName(entry.texturePath, entry.texture);
        return entry.texture;
    }

    /**
     * Saves the path of the texture's image file; a texture not read from a file (or null) saves
     * no path.
     */
    public static void setTexture(SerializableShaderEntry entry, JAVARuntime.Texture value) {
        Texture2 instance = value != null ? value.instance : null;
        entry.texture = instance;
        entry.texturePath = instance instanceof ReferencedObject ? ((ReferencedObject) instance).getFilePath() : null;
    }
}
