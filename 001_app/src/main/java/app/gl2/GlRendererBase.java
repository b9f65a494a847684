package app.gl2;

import JAVARuntime.Shader;

import android.opengl.GLES20;

import app.gl30.GlFacade;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the engine's GL helpers for utility passes (outline, wireframe): one program is made
 * current with useProgram, its uniforms and attributes are then set by name, and unbind ends the
 * pass. Locations are looked up once per program; uniforms the program lacks are skipped.
 */
public abstract class GlRendererBase {
    public static final int FLOAT = GLES20.GL_FLOAT;

    public Shader shader;
    public int program;
    public final Map<String, Integer> uniformLocations = new HashMap<>();
    public final Map<String, Integer> attributeLocations = new HashMap<>();
    public final List<Integer> enabledAttributes = new ArrayList<>();

    /**
     * Makes the shader's program current; the location caches are dropped when it changes.
     */
    public void useProgram(Shader shader) {
        int id = shader.instance.getProgram();
        if (id != program) {
            uniformLocations.clear();
            attributeLocations.clear();
        }
        this.shader = shader;
        this.program = id;
        GlFacade.useProgram(id);
    }

    /**
     * Disables the attributes enabled since useProgram and unbinds the program.
     */
    public void unbind() {
        for (int i = 0; i < enabledAttributes.size(); i++) {
            GlFacade.disableVertexAttribArray(enabledAttributes.get(i));
        }
        enabledAttributes.clear();
        GlFacade.useProgram(0);
        program = 0;
        shader = null;
    }

    /**
     * A program is current, so draws have something to run.
     */
    public boolean canDraw() {
        return program != 0;
    }

    public int getUniformLocation(String name) {
        Integer location = uniformLocations.get(name);
        if (location == null) {
            location = GlFacade.getUniformLocation(program, name);
            uniformLocations.put(name, location);
        }
        return location;
    }

    public int getAttributeLocation(String name) {
        Integer location = attributeLocations.get(name);
        if (location == null) {
            location = GlFacade.getAttribLocation(program, name);
            attributeLocations.put(name, location);
        }
        return location;
    }

    public void setUniformFloat(String name, float value) {
        int location = getUniformLocation(name);
        if (location >= 0) GlFacade.uniform1f(location, value);
    }

    public void setUniform3f(String name, float x, float y, float z) {
        int location = getUniformLocation(name);
        if (location >= 0) GlFacade.uniform3f(location, x, y, z);
    }

    public void setUniformColor(String name, JAVARuntime.Color color) {
        int location = getUniformLocation(name);
        if (location >= 0) {
            GlFacade.uniform4f(location, color.getFloatRed(), color.getFloatGreen(), color.getFloatBlue(), color.getFloatAlpha());
        }
    }

    public void setMatrixUniform(String name, float[] matrix) {
        int location = getUniformLocation(name);
        if (location >= 0) GlFacade.uniformMatrix4fv(location, 1, false, matrix, 0);
    }

    /**
     * Feeds a tightly packed vec3 attribute from the start of the buffer; an attribute the program
     * lacks is skipped.
     */
    public void bindAttribute(String name, FloatBuffer buffer) {
        int location = getAttributeLocation(name);
        if (location < 0) return;
        ((Buffer) buffer).position(0);
        GlFacade.enableVertexAttribArray(location);
        GlFacade.vertexAttribPointer(location, 3, FLOAT, false, 0, buffer);
        if (!enabledAttributes.contains(location)) enabledAttributes.add(location);
    }
}
