/*
 * Plain holder for two RenderShader references, vertex and fragment.
 */
package app.shader3;

public class ProgramPair {
    public RenderShader vertex;
    public RenderShader fragment;
}
