/*
 * Draws textured quads through shared static state: one mesh, one shader source and one cached
 * program for the whole process. load reads the mesh asset into static buffers and finds
 * quadMaterial in the given registry. A batch runs prepareQuad, which binds the program and sets
 * up vertex attributes, then any number of drawQuad calls, then releaseAttribs with the locations
 * prepareQuad returned. drawQuad only sets uniforms, binds a texture and draws, so it relies on
 * that order.
 */
package render.gpu;

import android.opengl.GLES20;
import android.opengl.Matrix;

import app.gl30.GlFacade;
import com.evnerio.granny7.Engines.Engine.Color.ColorINT;
import com.evnerio.granny7.Engines.Engine.Quaternion.Quaternion;
import host.EngineHost;
import mathutil.MatrixUtil;
import render2.ShaderRegistry;
import render2.ShaderSource;
import model.MeshBuffers;
import model.ModelData;
import model.ModelLoader;
import model.StreamSource;

import java.io.InputStream;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class StaticQuad {
    // Fullscreen quad rendering
    public static ShaderSource quadMaterial;
    /**
     * Shader name looked up by load, and by prepareQuad when no material is set yet.
     */
    public static String assetName = "FullScreenQuad/FullScreenQuad";
    public static FloatBuffer vertexBuffer;
    public static IntBuffer indexBuffer;
    public static int indexCount;
    public static FloatBuffer texCoordBuffer;
    public static final int POSITION_COMPONENTS = 3;
    /**
     * 3 floats of 4 bytes, so 12 bytes between positions.
     */
    public static int vertexStride = POSITION_COMPONENTS * 4;

    // Cached attribute locations
    public static AttribLocations attribs;

    /** Cached program for the current material */
    public static int cachedProgram;
    /**
     * Only one program is cached; asking for a differently named material replaces it.
     */
    public static boolean programCached;
    public static String cachedKey;

    /** Reused per-draw to avoid allocations */
    public static final float[] modelMatrix = new float[16];
    /**
     * Scratch matrix for rotation, shared with buildTempMatrix.
     */
    public static float[] tempMatrix = new float[16];

    // --- Public API ---------------------------------------------------------

    /**
     * Enables attrib arrays needed for a full-screen quad, ensures program is bound,
     * and caches attribute locations for repeated calls.
     * <p>Call once before issuing one or more draw calls for quads.</p>
     */
    public static AttribLocations prepareQuad(final ShaderRegistry registry) {
        // Once a material is known, later registry arguments are ignored.
        if (quadMaterial == null && registry!=null) {
            quadMaterial = registry.findShader(assetName);
        }

        ShaderSource material = quadMaterial;
        if (material != null) {
            // The first use compiles and links the program.
            int program = getProgramFor(material);
            GlFacade.useProgram(program);

            int aPos = GlFacade.getAttribLocation(program, "vPosition");
            if (aPos >= 0) {
                GlFacade.enableVertexAttribArray(aPos);

                GlFacade.vertexAttribPointer(
                        aPos, POSITION_COMPONENTS,
                        GLES20.GL_FLOAT,
                        false,
                        vertexStride, vertexBuffer
                );
            }

            int aTex = GlFacade.getAttribLocation(program, "a_texCoord");
            if (aTex >= 0) {
                GlFacade.enableVertexAttribArray(aTex);

                GlFacade.vertexAttribPointer(
                        aTex, 2, GLES20.GL_FLOAT,
                        false,
                        0, texCoordBuffer
                );
            }

            // The same AttribLocations instance is updated in place and returned on every call, so
            // a caller holding it sees the newest locations.
            if (attribs == null) {
                attribs = new AttribLocations(aPos, aTex);
            } else {
                attribs.positionLocation = aPos;
                attribs.texCoordLocation = aTex;
            }

        return attribs;
        }

        // With no material nothing is bound and null is returned; releaseAttribs accepts that
        // null.
        return null;
    }

    /**
     * Disables vertex attributes enabled by {@link #prepareQuad(ShaderRegistry)}.
     * Call after finishing your quad draw batch.
     */
    public static void releaseAttribs(AttribLocations locs) {
        if (locs != null) {
            if (locs.positionLocation >= 0)
                GlFacade.disableVertexAttribArray(locs.positionLocation);

            if(locs.texCoordLocation >= 0)
                GlFacade.disableVertexAttribArray(locs.texCoordLocation);
        }
    }

    /**
     * Draws the given texture on the quad.
     */
    public static boolean drawQuad(int texId, ColorINT c,
                                   final ShaderRegistry registry,
                                   float scaleX, float scaleY,
                                   float offsX, float offsY,
                                   Quaternion orientation,
                                   boolean useHorizontalFlip,
                                   boolean useVerticalFlip,
                                   boolean useAlphaMask, float alphaValue,float positionZ){

        // Expects prepareQuad to have bound this program and its attributes; only uniforms, the
        // texture and the draw happen here.
        ShaderSource program = quadMaterial;
        if (program != null) {
            int prog = getProgramFor(program);

            // Uniform locations are used unchecked; OpenGL ES ignores uploads to location -1.
            int albedoTexU = GlFacade.getUniformLocation(prog, "albedoTexture");
            GlFacade.uniform1i(albedoTexU, 0);
            GlFacade.activeTexture(GLES20.GL_TEXTURE0);
            // texId is bound as a 2D texture on unit 0, matching the sampler value 0.
            GlFacade.bindTexture(GLES20.GL_TEXTURE_2D, texId);

            int diffU = GlFacade.getUniformLocation(prog, "diffuseColor");
            if (c != null) {
                GlFacade.uniform4f(diffU,
                        c.getRedFloat(),
                        c.getGreenFloat(),
                        c.getBlueFloat(),
                        c.getAlphaFloat()
                );
            } else {
                GlFacade.uniform4f(diffU, 1.0f, 1.0f, 1.0f, 1.0f);
            }

            int aOver = GlFacade.getUniformLocation(prog, "overrideAlpha");
            if (aOver >= 0)
                GlFacade.uniform2f(aOver, useAlphaMask ? 1.0f : 0.0f,alphaValue);

            float[] m = buildMatrix(scaleX, scaleY, offsX, offsY,orientation,positionZ);
            int uMMatrix = GlFacade.getUniformLocation(prog, "uMMatrix");
            GlFacade.uniformMatrix4fv(uMMatrix, 1, false, m, 0);

            // Each axis flag is sent as 1 or 0.
            GlFacade.uniform2f(GlFacade.getUniformLocation(prog, "flip"), useHorizontalFlip ? 1.0f : 0.0f, useVerticalFlip ? 1.0f : 0.0f);

            // Reads indexCount * 3 unsigned int indices from the client-side buffer.
            GlFacade.drawElements(
                    GLES20.GL_TRIANGLES,
                    indexCount * 3,
                    GLES20.GL_UNSIGNED_INT,
                    indexBuffer
            );

            return true;
        }

        // false when no material has been found, with nothing drawn.
        return false;
    }

    public static boolean drawQuadSimple(int texId, final ShaderRegistry registry,
                                         float scaleX, float scaleY,
                                         float posX, float posY,float positionZ){
        // Defaults: white tint, no rotation, no flips, no alpha mask, alpha value 1.
        return drawQuad(texId,null, registry, scaleX, scaleY,posX,posY,null,false,false,false,1.0f,positionZ);
    }

    // --- Internal helpers ---------------------------------------------------

    /**
     * Builds the model matrix for the quad (reuses a shared buffer).
     */
    public static float[] buildMatrix(float scaleX, float scaleY,
                                       float offsX, float offsY,Quaternion orientation,float posZ) {
        // Returns the shared modelMatrix, overwritten by each call. Scale precedes rotation here,
        // so a vertex is rotated, then scaled, then moved, unlike FullScreenQuad under unequal
        // scales. Offsets are 0..1 screen units from the top-left: offsX 0.25, offsY 0.75
        // translate to (-0.5, -0.5, posZ).
        float[] M = modelMatrix;
        Matrix.setIdentityM(M, 0);

        // Convert top-left ([0..1] screen) → centered clip-space [-1..1]
        Matrix.translateM(M, 0, offsX * 2f - 1f, -offsY * 2f + 1f, posZ);
        MatrixUtil.scale(M, scaleX, scaleY, 1.0f);

        if (orientation != null) {
            // tempMatrix is reset before serving as MatrixUtil.rotate's second buffer.
            Matrix.setIdentityM(tempMatrix, 0);
            MatrixUtil.rotate(M,tempMatrix,orientation);
        }

        return M;
    }

    public static int getCachedProgram() {
        // quadMaterial must be set, since getProgramFor reads its name.
        return getProgramFor(quadMaterial);
    }

    public static int getProgramFor(ShaderSource material) {
        // A cache hit needs both the flag and an equal material name; material must be non-null.
        if (programCached && material.name.equals(cachedKey)) {
            return cachedProgram;
        }

        int vertexShaderId = GlFacade.createVertexShader(material.getVertexSource());
        int fragmentShaderId = GlFacade.createFragmentShader(material.getFragmentSource());

        int programId = GlFacade.createProgram();

        GlFacade.attachShader(programId, vertexShaderId);
        GlFacade.attachShader(programId, fragmentShaderId);

        GlFacade.linkProgram(programId);

        // The new program becomes the single cached one under this name.
        cachedProgram = programId;
        programCached = true;
        cachedKey = material.name;

        return programId;
    }

    /**
     * Identity when q is null, otherwise the rotation of q; returns the shared tempMatrix.
     */
    public static float[] buildTempMatrix(Quaternion q) {
        Matrix.setIdentityM(tempMatrix, 0);

        if (q != null) {
            MatrixUtil.setRotation(tempMatrix,q);
        }

        return tempMatrix;
    }

    public static void loadNamed(String path,String name,final ShaderRegistry registry) {
        assetName = name;
        load(path,registry);
    }

    /**
     * Failures are dropped silently; a null model keeps the old buffers.
     */
    public static void load(String path,final ShaderRegistry registry) {
        try {
            InputStream in = EngineHost.getAssets().open(path);
            StreamSource src = StreamSource.fromStream(in);
            ModelData data = ModelLoader.load(src);

            if (data != null) {
                vertexBuffer = MeshBuffers.positionBuffer(data);
                indexBuffer = MeshBuffers.indexBuffer(data);
                indexCount = data.getNumFaces();
                texCoordBuffer = MeshBuffers.texCoordBuffer(data,2);
            }

            // A null registry throws here into the catch, leaving quadMaterial unchanged though
            // the buffers are already replaced.
            quadMaterial = registry.findShader(assetName);
        } catch (Exception e) {
            //ignore
        }
    }
}
