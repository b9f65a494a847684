/*
 * Describes one shader parameter: a name, a text, a UniformType tag, and the single value field
 * that matches that tag. Each typed constructor sets its value and the matching tag and leaves the
 * other value fields null or zero, so readers should switch on type before reading a value. clone
 * goes through the all-field constructor and carries every field over.
 */
package render2;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;
import com.evnerio.granny7.Engines.Engine.Vector.Vector2;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

public class ShaderUniform {


    public UniformType type;
    public String name;
    public String text;

    public String textureName = null;

    public ColorINT colorValue = null;
    public Vector2 vector2Value = null;
    public Vector3 vector3Value = null;
    public float floatValue = 0;

    /**
     * Text-only entry tagged Notetext; no value field is set.
     */
    public ShaderUniform(String name, String text) {
        this.name = name;
        this.type = UniformType.Notetext;
        this.text = text;
    }

    public ShaderUniform(String name, String text, float floatValue) {
        this.name = name;
        this.text = text;
        this.floatValue = floatValue;
        this.type = UniformType.Float;
    }
    public ShaderUniform(String name, String text, ColorINT colorValue) {
        this.name = name;
        this.text = text;
        this.colorValue = colorValue;
        this.type = UniformType.Color;
    }

    public ShaderUniform(String name, String text, Vector2 vector2Value) {
        this.name = name;
        this.text = text;
        this.vector2Value = vector2Value;
        this.type = UniformType.Vector2;
    }

    public ShaderUniform(String name, String text, Vector3 vector3Value) {
        this.name = name;
        this.text = text;
        this.vector3Value = vector3Value;
        this.type = UniformType.Vector3;
    }

    public ShaderUniform(String name, String text, String textureName) {
        this.name = name;
        this.text = text;
        this.textureName = textureName;
        this.type = UniformType.Texture;
    }

    /**
     * Sets only the tag, so the matching value field stays null or 0 until it is assigned
     * directly.
     */
    public ShaderUniform(UniformType type, String name, String text) {
        this.type = type;

        this.name = name;
        this.text = text;
    }


    public ShaderUniform(UniformType type, String name, String text, String textureName, ColorINT colorValue, Vector2 vector2Value, Vector3 vector3Value, float floatValue) {
        this.type = type;

        this.name = name;
        this.text = text;

        this.textureName = textureName;

        this.colorValue = colorValue;
        this.vector2Value = vector2Value;
        this.vector3Value = vector3Value;
        this.floatValue = floatValue;
    }

    public boolean isAnimated() {
        return false;
    }

    /**
     * colorValue and the vector fields are passed as is, so the copy and the original hold the
     * same objects.
     */
    @Override
    public ShaderUniform clone() {
        return new ShaderUniform(type, name, text,
                textureName, colorValue, vector2Value, vector3Value, floatValue);
    }

    public ShaderUniform withFlag(boolean x) {
        return this;
    }

    public enum UniformType {
        Texture,
        Color,
        Vector2,
        Vector3,
        Notetext,
        Float
        ;

        /**
         * Builds a fresh array on each call, in declaration order, so callers may change it
         * without affecting later calls.
         */
        public static UniformType[] allTypes() {
            return new UniformType[]{
                    Texture,
                    Color,
                    Vector2,
                    Vector3,
                    Notetext,
                    Float,
            };
        }
    }

}
