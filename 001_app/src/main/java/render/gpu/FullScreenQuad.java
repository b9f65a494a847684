/*
 * Draws a textured quad mesh with a shader program built on demand from a ShaderSource. load reads
 * a model asset into position, index and texcoord buffers and looks up the material by assetName
 * in the post-processing shader registry; those buffers must be filled before any draw. Each draw
 * first calls ensureProgram, which keeps the current program while the material name matches
 * programKey and otherwise disposes it and compiles a new one. A draw then sets vertex attributes
 * and uniforms, builds the model matrix into the shared modelMatrix, issues drawElements and
 * disables the attributes again; in multi mode the caller's program is used and left bound.
 */
package render.gpu;

import android.opengl.GLES20;
import android.opengl.Matrix;

import app.gl30.GlFacade;
import app.render.Renderer;
import com.evnerio.granny7.Engines.Engine.Color.ColorINT;
import com.evnerio.granny7.Engines.Engine.Quaternion.Quaternion;
import com.evnerio.granny7.Engines.Engine.Texture.Data.BaseTexture;
import host.EngineHost;
import texture.Texture2;
import mathutil.MatrixUtil;
import render2.ShaderRegistry;
import render2.ShaderSource;
import shader.ShaderProgram;
import model.MeshBuffers;
import model.ModelData;
import model.ModelLoader;
import model.StreamSource;

import java.io.InputStream;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class FullScreenQuad {
    public static final boolean DEBUG = false;

    // Fullscreen quad rendering
    public FloatBuffer vertexBuffer;
    /**
     * Holds indexCount triangles as unsigned ints; draws read indexCount * 3 entries from it.
     */
    public IntBuffer indexBuffer;
    public int indexCount;
    public FloatBuffer texCoordBuffer;
    /**
     * Byte distance between positions: 3 floats of 4 bytes, so 12.
     */
    public final int stride = COMPONENTS * 4;

    public static final int COMPONENTS = 3;

    /**
     * Material name the current program was built from; null whenever no program is held.
     */
    public String programKey;

    public ShaderSource material;

    /** Reused per-draw to avoid allocations */
    public final float[] modelMatrix = new float[16];
    /**
     * Scratch matrix handed to MatrixUtil.rotate alongside modelMatrix.
     */
    public final float[] tempMatrix  = new float[16];
    /**
     * Shader name looked up in the registry by load; loadNamed replaces it first.
     */
    public String assetName = "FullScreenQuad/FullScreenQuad";

    public ShaderProgram program;

    public FullScreenQuad() {}

    public FullScreenQuad(
        ShaderSource material
    ) {
        this.material = material;
    }

    /**
     * Clearing programKey as well as the program makes the next ensureProgram build a fresh one.
     */
    public void release() {
        if (this.program != null) {
            this.program.dispose();
            this.program = null;
        }
        this.programKey = null;
    }

    /**
     * Same steps as drawFull but for a BaseTexture; the texture must be non-null whenever the
     * program declares an albedoTexture uniform, since it is asked whether it is loaded there.
     */
    public boolean drawTexture(BaseTexture t,ColorINT color, float sx, float sy, float px, float py, Quaternion q, boolean multi, int program){
        if (this.material == null || !ensureProgram(material))
            return false;

        // With multi set, the passed program id is assumed already bound by the caller and is
        // neither switched nor unbound here.
        int prog = multi ? program : this.program.getProgram();
        if (!multi)
            GlFacade.useProgram(prog);

        // Locations are looked up by name on each draw; a shader without the attribute returns -1
        // and that attribute is skipped.
        int aPos = GlFacade.getAttribLocation(prog, "vPosition");
        if (aPos >= 0) {
            GlFacade.enableVertexAttribArray(aPos);

            GlFacade.vertexAttribPointer(
                    aPos, FullScreenQuad.COMPONENTS,
                    GLES20.GL_FLOAT,
                    false,
                    stride, vertexBuffer
            );
        }

        int aTex = GlFacade.getAttribLocation(prog, "a_texCoord");
        if (aTex >= 0) {
            GlFacade.enableVertexAttribArray(aTex);

            // Stride 0 means tightly packed pairs of floats.
            GlFacade.vertexAttribPointer(
                    aTex, 2, GLES20.GL_FLOAT,
                    false,
                    0, texCoordBuffer
            );
        }

        int albedoTexU = GlFacade.getUniformLocation(prog, "albedoTexture");
        // The sampler reads texture unit 0, so the texture is bound there; an unloaded texture
        // leaves whatever is already bound on that unit.
        if (albedoTexU >= 0 && t.isLoaded()) {
            GlFacade.uniform1i(albedoTexU, 0);
            GlFacade.activeTexture(GLES20.GL_TEXTURE0);

            t.bind();
        }

        int diffU = GlFacade.getUniformLocation(prog, "diffuseColor");
        if (diffU >= 0) {
            if (color != null) {
                GlFacade.uniform4f(diffU,
                        color.getRedFloat(),
                        color.getGreenFloat(),
                        color.getBlueFloat(),
                        color.getAlphaFloat()
                );
            } else {
                // No colour means opaque white, so the tint leaves the texture unchanged.
                GlFacade.uniform4f(diffU,1,1,1,1);
            }
        }

        // Always (0, 0) here; StaticQuad sets the first component to 1 only when an alpha mask is
        // wanted.
        int aOver = GlFacade.getUniformLocation(prog, "overrideAlpha");
        if (aOver >= 0)
            GlFacade.uniform2f(aOver, 0.0f, 0.0f);

        float[] m = buildMatrix(sx, sy, px, py,q);

        int uMMatrix = GlFacade.getUniformLocation(prog, "uMMatrix");
        // Uploaded without a location check; OpenGL ES ignores uploads to location -1.
        GlFacade.uniformMatrix4fv(uMMatrix, 1, false, m, 0);

        // Reads indices straight from the client-side indexBuffer, three per face.
        GlFacade.drawElements(
                GLES20.GL_TRIANGLES,
                indexCount * 3,
                GLES20.GL_UNSIGNED_INT,
                indexBuffer
        );

        // Disabling after the draw keeps later draws with other programs from reading these
        // arrays.
        if (aPos >= 0)
            GlFacade.disableVertexAttribArray(aPos);
        if (aTex >= 0)
            GlFacade.disableVertexAttribArray(aTex);

        if (!multi)
            GlFacade.useProgram(0);

        return true;
    }

    /**
     * Scale 1 at position (0, 0): buildMatrix moves the mesh origin to clip (-1, 1), the top-left
     * corner.
     */
    public boolean draw(final Texture2 t) {
        return drawColored(t,null,1,1,0.0f,0.0f,null);
    }

    public boolean drawAt(final Texture2 t, float sx, float sy, float px, float py) {
        return drawColored(t,null,sx,sy,px,py,null);
    }

    public boolean drawColored(Texture2 t,ColorINT color, float sx, float sy, float px, float py, Quaternion q) {
        return this.drawFull(t, color, sx, sy, px, py,q, false,-1);
    }

    public boolean drawFull(Texture2 t,ColorINT color, float sx, float sy, float px, float py, Quaternion q, boolean multi, int program){
        if (this.material == null || !ensureProgram(material)) {
            return false;
        }

        int prog = multi ? program : this.program.getProgram();
        if (!multi)
            GlFacade.useProgram(prog);

        int aPos = GlFacade.getAttribLocation(prog, "vPosition");
        if (aPos >= 0) {
            GlFacade.enableVertexAttribArray(aPos);
            GlFacade.vertexAttribPointer(aPos, COMPONENTS, GLES20.GL_FLOAT, false, stride, vertexBuffer);
        }

        int aTex = GlFacade.getAttribLocation(prog, "a_texCoord");
        if (aTex >= 0) {
            GlFacade.enableVertexAttribArray(aTex);
            GlFacade.vertexAttribPointer(aTex,
                    2, GLES20.GL_FLOAT,
                    false,
                    0, texCoordBuffer);
        }

        if (t != null) {
            int albedoTexU = GlFacade.getUniformLocation(prog, "albedoTexture");
            if (albedoTexU >= 0 && t.isLoaded()) {
                GlFacade.uniform1i(albedoTexU, 0);
                GlFacade.activeTexture(GLES20.GL_TEXTURE0);
                t.bind();
            }
        }

        int diffU = GlFacade.getUniformLocation(prog, "diffuseColor");
        if (diffU >= 0) {
            if (color != null) {
                GlFacade.uniform4f(diffU,
                        color.getRedFloat(),
                        color.getGreenFloat(),
                        color.getBlueFloat(),
                        color.getAlphaFloat()
                );
            } else {
                GlFacade.uniform4f(diffU,
                        1,
                        1,
                        1,
                        1
                );
            }
        }

        int aOver = GlFacade.getUniformLocation(prog, "overrideAlpha");
        if (aOver >= 0) {
            GlFacade.uniform2f(aOver, 0.0f, 0.0f);
        }

        float[] m = buildMatrix(sx, sy, px, py,q);

        int uMMatrix = GlFacade.getUniformLocation(prog, "uMMatrix");
        GlFacade.uniformMatrix4fv(uMMatrix, 1, false, m, 0);
        GlFacade.drawElements(
                GLES20.GL_TRIANGLES,
                indexCount * 3,
                GLES20.GL_UNSIGNED_INT,
                indexBuffer);

        if (aPos >= 0)
            GlFacade.disableVertexAttribArray(aPos);
        if (aTex >= 0)
            GlFacade.disableVertexAttribArray(aTex);

        if (!multi)
            GlFacade.useProgram(0);

        return true;
    }

    /**
     * Returns the shared modelMatrix, so each call overwrites the previous result. Translation
     * comes first in the matrix, then rotation, then scale, so a vertex is scaled, rotated and
     * then moved. Positions are 0..1 screen units with y growing downward: px = 0.5, py = 0.5
     * gives translation (0, 0); px = 1, py = 1 gives (1, -1).
     */
    public float[] buildMatrix(float sx, float sy, float px, float py, Quaternion q) {
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, px * 2 - 1, -py * 2 + 1, 0.0f);
        if (q != null) {
            MatrixUtil.rotate(modelMatrix, tempMatrix,q);
        }
        MatrixUtil.scale(modelMatrix, sx, sy, 1.0f);

        return modelMatrix;
    }

    /**
     * -1 when no material is set or the program fails to build; may compile the program as a side
     * effect.
     */
    public int getProgramId() {
        return ensureProgram(material) ? program.getProgram() : -1;
    }

    public void load(String path) {
        try {
            // Shader lookup uses the static post-processing registry rather than a caller-supplied
            // one.
            ShaderRegistry registry = Renderer.RenderResources.postProcessor;

            InputStream in = EngineHost.getAssets().open(path);

            StreamSource src = StreamSource.fromStream(in);

            ModelData data = ModelLoader.load(src);

            // On a null model the previous buffers are kept, but the material is still looked up.
            if (data != null) {
                vertexBuffer = MeshBuffers.positionBuffer(data);
                indexBuffer = MeshBuffers.indexBuffer(data);
                // One face per triangle; draws multiply this by 3.
                indexCount = data.getNumFaces();
                texCoordBuffer = MeshBuffers.texCoordBuffer(data,2);
            }

            material = registry.findShader(assetName);

        } catch (Exception e) {
            // Any failure, including a missing asset, is printed and swallowed, so the quad keeps
            // its old state and later draws may return false.
            e.printStackTrace();
        }
    }

    public void loadNamed(String path, String name) {
        assetName = name;
        load(path);
    }

    /**
     * May build the program as a side effect.
     */
    public final boolean isReady() {
        return ensureProgram(material);
    }

    public final boolean ensureProgram(ShaderSource material) {
        if (material == null) return false;
        // Reuse is keyed by material name only, so two sources with the same name share one
        // program.
        boolean reuse = this.program != null && material.name.equals(programKey);
        if (reuse) return true;
        // The previous program is disposed before building, so a failed build leaves no program
        // and the next call tries again.
        release();

        ShaderProgram.ShaderBuilder builder = new ShaderProgram.ShaderBuilder();
        builder.createProgram();
        builder.setVertexCode(material.getVertexSource());
        builder.setFragmentCode(material.getFragmentSource());
        builder.compileVertex();
        builder.compileFragment();
        this.program = builder.buildProgram();

        if (this.program == null)
            return false;

        // The key is stored only after a successful build.
        programKey = material.name;

        return true;
    }
}
