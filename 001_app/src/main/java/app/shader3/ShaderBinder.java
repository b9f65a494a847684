package app.shader3;

import com.evnerio.granny7.Engines.Engine.Material.Material;
import com.evnerio.granny7.Engines.Engine.Vector.Vector2;
import com.evnerio.granny7.Engines.Graphics.MaterialShader.Deferred.SerializableShaderEntry;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

import exceptions.EntryNotFoundException;
import shader.ShaderProgram;

/**
 * The per-material half of a material shader: holds the values a material edits, writes the
 * shader switches before compiling (prepare), uploads textures and uniforms for a draw (bind) and
 * saves and restores its values as SerializableShaderEntry lists.
 */
public abstract class ShaderBinder {

    /**
     * Binds this binder's textures and uniforms, taking texture units from textureUnit on, and
     * returns the next free unit. The base binds nothing.
     */
    public int bind(Material material, ShaderProgram shader, int textureUnit, ShaderUniforms uniforms) {
        return textureUnit;
    }

    /**
     * Called before the first bind of a run of draws, to set up state the draws share (blending).
     * The base sets nothing.
     */
    public void beginBinding() {
    }

    /**
     * A new binder of the same kind holding the same values.
     */
    public abstract ShaderBinder copy();

    /**
     * Writes the shader switches (flags and defines) before the shader compiles. The base writes
     * none.
     */
    public void prepare(RenderShader shader) {
    }

    /**
     * Whether the material needs the lights uploaded. The base needs none.
     */
    public boolean usesLighting() {
        return false;
    }

    /**
     * Whether draws with this binder may be merged into one batch.
     */
    public boolean isBatchable() {
        return true;
    }

    /**
     * Whether the material is drawn in the transparent pass.
     */
    public boolean isTransparent() {
        return false;
    }

    /**
     * Whether the material is left out of the draw passes. The base hides none.
     */
    public boolean isHidden() {
        return false;
    }

    /**
     * Restores the values from saved entries; entries this binder doesn't know are ignored.
     */
    public void readEntries(List<SerializableShaderEntry> entries) {
    }

    /**
     * Replaces the entries with this binder's values.
     */
    public void writeEntries(List<SerializableShaderEntry> entries) {
    }

    /**
     * The JAVARuntime.Vector2 field of this binder whose name matches, ignoring case.
     *
     * @throws EntryNotFoundException when no such field exists
     */
    public Vector2 getVector(String name) {
        Field field = findVectorField(name);
        try {
            JAVARuntime.Vector2 value = (JAVARuntime.Vector2) field.get(this);
            return value != null ? value.instance : null;
        } catch (IllegalAccessException e) {
            throw new EntryNotFoundException("Entry of type Vector2 not accessible with name " + name);
        }
    }

    /**
     * Stores a copy of vector in the JAVARuntime.Vector2 field whose name matches, ignoring case.
     *
     * @throws EntryNotFoundException when no such field exists
     */
    public void setVector(String name, Vector2 vector) {
        Field field = findVectorField(name);
        try {
            field.set(this, new JAVARuntime.Vector2(vector.x, vector.y));
        } catch (IllegalAccessException e) {
            throw new EntryNotFoundException("Entry of type Vector2 not accessible with name " + name);
        }
    }

    public final Field findVectorField(String name) {
        for (Class<?> c = getClass(); c != null && c != ShaderBinder.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getType() == JAVARuntime.Vector2.class && !Modifier.isStatic(field.getModifiers())
                        && field.getName().equalsIgnoreCase(name)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        throw new EntryNotFoundException("Entry of type Vector2 not found with name " + name);
    }

    /**
     * Whether this binder can't draw its material, so the passes skip it. The base always can.
     */
    public boolean hasFailed() {
        return false;
    }
}
