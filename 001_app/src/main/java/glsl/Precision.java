package glsl;

/**
 * GLSL precision qualifier of a code-block method output.
 */
public enum Precision {
    Lowp, Mediump, Highp
}
