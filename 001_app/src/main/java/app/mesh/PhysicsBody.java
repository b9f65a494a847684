package app.mesh;

import android.opengl.GLES20;

import app.gl30.GlFacade;

/**
 * Compiles shaders and links programs through GlFacade. A failed step logs GL's info log,
 * deletes what it made and returns 0.
 */
public class PhysicsBody {

    /**
     * Creates a shader of the given type (GL_VERTEX_SHADER or GL_FRAGMENT_SHADER) from source.
     */
    public static int compileShader(int type, String source) {
        int shader = GlFacade.createShader(type);
        if (shader == 0) return 0;
        GlFacade.shaderSource(shader, source);
        GlFacade.compileShader(shader);

        int[] status = new int[1];
        GlFacade.getShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            System.err.println("Shader compile error: " + GlFacade.getShaderInfoLog(shader));
            GlFacade.deleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * Links both shaders into a program. Each attribute is bound to its fixed location before the
     * link; attributes may be null.
     */
    public static int linkProgram(int vertexShader, int fragmentShader, VertexAttribute[] attributes) {
        int program = GlFacade.createProgram();
        if (program == 0) return 0;
        GlFacade.attachShader(program, vertexShader);
        GlFacade.attachShader(program, fragmentShader);
        if (attributes != null) {
            for (int i = 0; i < attributes.length; i++) {
                GlFacade.bindAttribLocation(program, attributes[i].getLocation(), attributes[i].glslName);
            }
        }
        GlFacade.linkProgram(program);

        int[] status = new int[1];
        GlFacade.getProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            System.err.println("Program link error: " + GlFacade.getProgramInfoLog(program));
            GlFacade.deleteProgram(program);
            return 0;
        }
        return program;
    }
}
