package JAVARuntime;

import android.opengl.GLES20;

import app.gl30.GlFacade;

import java.nio.Buffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * GL wrapper for scripts and engine passes that address uniforms and attributes by name. A pass
 * starts with withShader, sets its uniforms, attributes and textures, draws, and ends with
 * releaseShader. Textures take consecutive units from 0 in the order they are set; the count can
 * be read and restored to reuse units. Uniforms the program does not have are skipped; a missing
 * attribute throws unless attribute errors are ignored.
 */
public class OGLES {
    public static final int ARRAY_BUFFER = GLES20.GL_ARRAY_BUFFER;
    public static final int FLOAT = GLES20.GL_FLOAT;
    public static final int TEXTURE0 = GLES20.GL_TEXTURE0;
    public static final int LINES = GLES20.GL_LINES;

    /**
     * The GL handle this wrapper was made for; the calls themselves go through GlFacade.
     */
    public final GL10 gl;
    public Shader shader;
    public int program;
    public int textureQuantity;
    public boolean ignoreAttributeException;
    public final Map<String, Integer> uniformLocations = new HashMap<>();
    public final Map<String, Integer> attributeLocations = new HashMap<>();
    public final List<Integer> enabledAttributes = new ArrayList<>();

    public OGLES(GL10 gl) {
        this.gl = gl;
    }

    /**
     * Makes the shader's program current and starts a new pass: no texture units used, no
     * attributes enabled.
     */
    public void withShader(Shader shader) {
        this.shader = shader;
        this.program = shader.instance.getProgram();
        uniformLocations.clear();
        attributeLocations.clear();
        enabledAttributes.clear();
        textureQuantity = 0;
        GlFacade.useProgram(program);
        // attributes are fed from client memory, which needs no array buffer bound
        GlFacade.bindBuffer(ARRAY_BUFFER, 0);
    }

    /**
     * Disables the attributes this pass enabled and unbinds the program.
     */
    public void releaseShader() {
        for (int i = 0; i < enabledAttributes.size(); i++) {
            GlFacade.disableVertexAttribArray(enabledAttributes.get(i));
        }
        enabledAttributes.clear();
        uniformLocations.clear();
        attributeLocations.clear();
        textureQuantity = 0;
        shader = null;
        program = 0;
        GlFacade.useProgram(0);
    }

    /**
     * Disables the attributes enabled since the last release; the program stays bound.
     */
    public void releaseAttributes() {
        for (int i = 0; i < enabledAttributes.size(); i++) {
            GlFacade.disableVertexAttribArray(enabledAttributes.get(i));
        }
        enabledAttributes.clear();
    }

    public void clearColor(float r, float g, float b, float a) {
        GlFacade.clearColor(r, g, b, a);
    }

    /**
     * Clears the colour and depth of the current target.
     */
    public void clearColorDepthBuffer() {
        GlFacade.clearColorAndDepth();
    }

    public void setIgnoreAttributeException(boolean ignore) {
        this.ignoreAttributeException = ignore;
    }

    public int getShaderTextureQuantity() {
        return textureQuantity;
    }

    public void setShaderTextureQuantity(int quantity) {
        this.textureQuantity = quantity;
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

    public void uniformFloat(String name, float value) {
        int location = getUniformLocation(name);
        if (location >= 0) GlFacade.uniform1f(location, value);
    }

    public void uniformInt(String name, int value) {
        int location = getUniformLocation(name);
        if (location >= 0) GlFacade.uniform1i(location, value);
    }

    public void uniformVector(String name, Vector3 vector) {
        int location = getUniformLocation(name);
        if (location >= 0) GlFacade.uniform3f(location, vector.getX(), vector.getY(), vector.getZ());
    }

    public void uniformVector(String name, float x, float y) {
        int location = getUniformLocation(name);
        if (location >= 0) GlFacade.uniform2f(location, x, y);
    }

    public void uniformVector(String name, float x, float y, float z) {
        int location = getUniformLocation(name);
        if (location >= 0) GlFacade.uniform3f(location, x, y, z);
    }

    public void uniformVector(String name, float x, float y, float z, float w) {
        int location = getUniformLocation(name);
        if (location >= 0) GlFacade.uniform4f(location, x, y, z, w);
    }

    public void uniformColor(String name, float r, float g, float b, float a) {
        int location = getUniformLocation(name);
        if (location >= 0) GlFacade.uniform4f(location, r, g, b, a);
    }

    public void uniformColor(String name, Color color) {
        int location = getUniformLocation(name);
        if (location >= 0) {
            GlFacade.uniform4f(location, color.getFloatRed(), color.getFloatGreen(), color.getFloatBlue(), color.getFloatAlpha());
        }
    }

    public void uniformMatrix4(String name, float[] matrix) {
        int location = getUniformLocation(name);
        if (location >= 0) GlFacade.uniformMatrix4fv(location, 1, false, matrix, 0);
    }

    /**
     * Binds the texture to the next free unit and points the sampler at it. A sampler the program
     * does not have uses no unit.
     */
    public void uniformTexture(String name, Texture texture) {
        if (texture == null || texture.instance == null) {
            throw new IllegalArgumentException("The texture for " + name + " can't be null");
        }
        int location = getUniformLocation(name);
        if (location < 0) return;
        int unit = textureQuantity++;
        GlFacade.activeTexture(TEXTURE0 + unit);
        texture.instance.bind();
        GlFacade.uniform1i(location, unit);
    }

    /**
     * Like uniformTexture, but a missing or not yet uploaded texture is replaced by white.
     */
    public void uniformTextureSafe(String name, Texture texture) {
        if (!Texture.isRenderable(texture)) texture = Texture.white();
        uniformTexture(name, texture);
    }

    public void attributeFloat(String name, NativeFloatBuffer buffer) {
        attribute(name, 1, buffer.buffer);
    }

    public void attributeVector3(String name, NativeFloatBuffer buffer) {
        attribute(name, 3, buffer.buffer);
    }

    public void attributeVector2(String name, com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer buffer) {
        attribute(name, 2, buffer);
    }

    public void attributeVector3(String name, com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer buffer) {
        attribute(name, 3, buffer);
    }

    public void attributeVector4(String name, com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer buffer) {
        attribute(name, 4, buffer);
    }

    /**
     * Feeds a tightly packed float attribute of the given component count from the buffer's
     * start.
     */
    public void attribute(String name, int components, com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer buffer) {
        int location = getAttributeLocation(name);
        if (location < 0) {
            if (ignoreAttributeException) return;
            throw new IllegalArgumentException("The attribute " + name + " was not found in the shader");
        }
        ((Buffer) buffer.buffer).position(0);
        GlFacade.enableVertexAttribArray(location);
        GlFacade.vertexAttribPointer(location, components, FLOAT, false, 0, buffer.buffer);
        if (!enabledAttributes.contains(location)) enabledAttributes.add(location);
    }

    /**
     * Draws the indices as line segments, two indices per segment.
     */
    public void drawLines(NativeIntBuffer indices) {
        indices.buffer.drawElements(LINES);
    }
}
