package glsl;

/**
 * GLSL type of a code-block method input or output.
 */
public enum DataType {
    Float, Vec2, Vec3, Vec4, Int, Bool
}
