/*
 * Draws heightfield terrains chunk by chunk with one shader, built from a base template with
 * snippet code spliced into it. ensureGl picks a GL wrapper for the platform and, through setGl,
 * loads the shader once. render then binds the shader, uploads the projection and calls
 * renderChunks for each visible terrain. Each chunk that passes a facing, distance or sphere test
 * gets a distance-chosen LOD mesh, a height map and up to four splat tiles of layer textures
 * before drawMesh issues the draw. shaderBound records whether the program is bound between
 * bindShader and releaseShader, and the scratch vectors and matrix are reused across chunks.
 */
package app.terrain;

import JAVARuntime.OGLES;
import JAVARuntime.OGLES2;
import JAVARuntime.OGLES3;
import JAVARuntime.OGLES31;

import android.content.Context;
import android.util.Log;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.STerrain.STerrain;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import app.geometry.Matrix4;
import app.heightfield.TerrainLod;
import math.MathUtil;
import core.AssetRoot;
import app.ref.DefaultTextures;
import assets.AssetLoader;
import app.render.Renderer;
import texture.Texture2;
import host.EngineHost;
import render.gpu.GpuCaps;
import shader.ShaderProgram;
import terrain.collision.TerrainColliderSet;
import terrain.collision.TerrainLayerSlot;
import terrain.collision.TerrainSplatTile;

import java.util.List;

public class TerrainRenderer2 {

    //paths
    public static final String baseVertexShader = "Engine/UtilsShaders/TerrainLite/baseVertex.vshader";
    /**
     * The base pair are the outer templates; loadShader reads them, and compileShader splices the
     * SimpleA files into their [INSERT_CODE] marker.
     */
    public static final String baseFragmentShader = "Engine/UtilsShaders/TerrainLite/baseFragment.fshader";

    public static final String simpleVertexShader = "Engine/UtilsShaders/TerrainLite/SimpleA/vertex.vshader";
    public static final String simpleFragmentShader = "Engine/UtilsShaders/TerrainLite/SimpleA/fragment.fshader";

    //vars
    public OGLES2 gl;//gl
    /**
     * Stays null until loadShader runs, and also stays null if either stage fails to compile,
     * which makes render skip drawing.
     */
    public ShaderProgram shader;//shader

    public static final boolean debug = false;
    //is shader loaded
    public boolean shaderLoaded = false;

    /**
     * Created lazily by ensureGl to match the platform GL mode; only an OGLES3 instance is also
     * stored in gl.
     */
    public OGLES glInstance = null;

    /**
     * Holds the terrain model matrix during renderChunks, so each chunk center can be moved into
     * world space without allocating.
     */
    public final Matrix4 workMatrix = new Matrix4();
    /**
     * Per-chunk scratch values reused across chunks: the world-space chunk center and the
     * horizontal unit direction from camera to chunk.
     */
    public final Vector3 chunkCenter = new Vector3(), direction = new Vector3();
    /**
     * Scratch vectors for the per-tile size and specular uniforms built in bindLayers, with one
     * component each for the red, green and blue slot.
     */
    public final Vector3 lastnormalsfactor = new Vector3(), lastspecularsfactor = new Vector3();

    /**
     * True between bindShader and releaseShader, so repeated binds skip withShader.
     */
    public boolean shaderBound = false;

    /**
     * Binds the program only on the first call after a release. Returns false when there is no
     * shader yet, and otherwise whether gl is set.
     */
    public final boolean bindShader(OGLES2 gl) {
        if (!shaderBound) {
            if (shader == null) return false;
            gl.withShader(shader.getShader());
            shaderBound = true;
        }
        return (gl != null);
    }

    public final boolean loadProjection(float[] projectionMatrix) {
        gl.setIgnoreAttributeException(true);
        // This is the frame's only shader bind; a false result makes render return before touching
        // any terrain.
        if (bindShader(gl)) {
            gl.uniformMatrix4("u_PMatrix", projectionMatrix);
            return true;
        }
        return false;
    }

    /**
     * The uniform name is albedo plus the postfix, so the postfix 2G targets albedo2G. Re-enabling
     * the slot here undoes the reset done in renderChunks. A painted slot with a valid albedo uses
     * that texture; a painted slot with an invalid one falls back to the default texture; an
     * unpainted or null slot gets the empty texture.
     */
    public final void bindAlbedo(TerrainLayerSlot layer, String postfix) {
        String albedoName = "albedo" + postfix;
        if (layer != null) {
            layer.setEnabled(true);
            if (layer.isPainted()) {
                Texture2 albedo = layer.getLayer().getAlbedo();
                if (Texture2.isValid(albedo))
                    gl.uniformTextureSafe(albedoName, albedo.getHandle());
                else gl.uniformTexture(albedoName, DefaultTextures.defaultTexture.getHandle());
            } else gl.uniformTexture(albedoName, DefaultTextures.emptyTexture.getHandle());
        } else gl.uniformTexture(albedoName, DefaultTextures.emptyTexture.getHandle());
    }

    /**
     * Picks the albedo uniform the same way as bindAlbedo. It also binds a normal map under nm
     * plus the postfix: the slot's normal texture when valid, else the empty texture. Unpainted or
     * null slots get the empty texture for both.
     */
    public final void bindAlbedoAndNormal(TerrainLayerSlot layer, String postfix) {
        String albedoName = "albedo" + postfix;
        String normalName = "nm" + postfix;
        if (layer != null) {
            layer.setEnabled(true);
            if (layer.isPainted()) {
                Texture2 albedo = layer.getLayer().getAlbedo();
                if (Texture2.isValid(albedo))
                    gl.uniformTextureSafe(albedoName, albedo.getHandle());
                else gl.uniformTexture(albedoName, DefaultTextures.defaultTexture.getHandle());
                Texture2 normal = layer.getLayer().getNormal();
                if (Texture2.isValid(normal))
                    gl.uniformTexture(normalName, normal.getHandle());
                else
                    gl.uniformTexture(normalName, DefaultTextures.emptyTexture.getHandle());
            } else {
                gl.uniformTexture(albedoName, DefaultTextures.emptyTexture.getHandle());
                gl.uniformTexture(normalName, DefaultTextures.emptyTexture.getHandle());
            }
        } else {
            gl.uniformTexture(albedoName, DefaultTextures.emptyTexture.getHandle());
            gl.uniformTexture(normalName, DefaultTextures.emptyTexture.getHandle());
        }
    }

    /**
     * Adds this LOD's triangles to the frame statistics on every bind, then feeds positions and
     * per-vertex factors from the LOD buffers.
     */
    public final void bindVertexAttributes(TerrainLod lod) {
        Renderer.FrameStats.triangleCount += lod.getTriangleCount();
        gl.attributeVector3("a_vertice", lod.getVertices().getBuffer());
        gl.attributeFloat("a_verticeFactor", lod.getVertexFactors().getBuffer());
    }

    /**
     * Uses level 0 closer than the terrain's minimum distance and the last level beyond its
     * maximum. Between them, progress = (distance - min) / max, bounded by 0 and 1, picks
     * floor((count - 3) * progress) + 1, so only inner levels are reached. Example: with 5 levels,
     * min 10 and max 100, distance 55 gives progress 0.45 and floor(0.9) + 1 = level 1; distance
     * 100 gives 0.9 and floor(1.8) + 1 = level 2.
     */
    public final TerrainLod selectLod(STerrain terrain, float distanceFromCamera) {

        if (terrain.getLodCount() == 1) return terrain.getLodLevel(0);

        // With exactly two levels, a distance between min and max falls through to the formula
        // below. Progress 0 gives floor(0) + 1 = level 1, and any larger progress gives
        // floor(-progress) + 1 = level 0.
        if (terrain.getLodCount() == 2) {
            if (distanceFromCamera < terrain.getMinDistance())
                return terrain.getLodLevel(0);
            else if (distanceFromCamera > terrain.getMaxDistance())
                return terrain.getLodLevel(terrain.getLodCount() - 1);
        }

        if (distanceFromCamera < terrain.getMinDistance())
            return terrain.getLodLevel(0);
        else if (distanceFromCamera > terrain.getMaxDistance())
            return terrain.getLodLevel(terrain.getLodCount() - 1);

        float progress = MathUtil.clamp(0f, (distanceFromCamera - terrain.getMinDistance()) / (terrain.getMaxDistance()), 1f);
        int index = (int) MathUtil.floor((terrain.getLodCount() - 3f) * progress) + 1;
        // If the computed index is rejected with IndexOutOfBoundsException, the stack trace is
        // printed and level 0 is drawn instead.
        try {
            return terrain.getLodLevel(index);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return terrain.getLodLevel(0);
    }

    /**
     * Uploads the per-terrain uniforms once, then visits chunks from last to first. Chunk size is
     * taken from getLastOffsetZ on both axes, and distances are measured in the horizontal plane
     * at the camera's height.
     */
    public final void renderChunks(STerrain terrain, float[] vMatrix, float[] mMatrix, Camera camera, Vector3 position) {
        gl.uniformMatrix4("u_VMatrix", vMatrix);
        gl.uniformMatrix4("u_MMatrix", mMatrix);
        gl.uniformFloat("u_near", camera.getNearPlane());
        gl.uniformFloat("u_far", camera.getFarPlane());
        gl.uniformFloat("maxHeight", terrain.getMaxHeight());

        workMatrix.loadMatrix(mMatrix);

        // Reads the texture count as it stands after the per-terrain uniforms. It is restored for
        // every chunk, so each chunk's texture bindings start from this same count rather than
        // from where the previous chunk left off.
        int textureQuantity = gl.getShaderTextureQuantity();
        for (int chunkIndex = terrain.getChunkCount() - 1; chunkIndex >= 0; chunkIndex--) {
            TerrainColliderSet chunk = terrain.getChunk(chunkIndex);
            gl.setShaderTextureQuantity(textureQuantity);
            gl.uniformMatrix4("u_ChunkMatrix", chunk.getTransform());
            // The local center of the square chunk is its offset plus half its size. Example:
            // offsets 64 and 0 with size 32 give (80, 0, 16) before the model transform below.
            chunkCenter.set(chunk.getOffsetX() + chunk.getLastOffsetZ() / 2f, 0f, chunk.getOffsetZ() + chunk.getLastOffsetZ() / 2f);
            workMatrix.transformPoint(chunkCenter, chunkCenter);
            // The target uses the camera's own Y, so this is the horizontal distance to the
            // center.
            float dst = position.distance(chunkCenter.getX(), position.getY(), chunkCenter.getZ());

            direction.set(chunkCenter.getX(), 0f, chunkCenter.getZ());
            direction.subtractLocal(position.getX(), 0f, position.getZ());
            direction.normalizeLocal();

            // draw chunks in front of the camera, close to it, or inside its view
            if (camera.getForward().dot(direction) > 0 || dst <= chunk.getLastOffsetZ() || camera.isSphereVisible(chunkCenter, chunk.getLastOffsetZ())) {
                // The LOD comes from the horizontal distance, so camera height does not change the
                // level of detail.
                TerrainLod lod = selectLod(terrain, dst);
                bindVertexAttributes(lod);
                // A chunk without a collision mesh is drawn with the shared default height
                // texture.
                if (chunk.getCollisionMesh() != null)
                    gl.uniformTextureSafe("heightMap", chunk.getCollisionMesh().getHandle());
                else gl.uniformTexture("heightMap", DefaultTextures.defaultHeight.getHandle());

                // Disables every slot of this chunk first. bindLayers binds a tile only when one
                // of its slots is disabled, and bindAlbedo turns the slots back on. Without this
                // reset, slots left enabled by an earlier chunk or frame would make bindLayers
                // skip the tile.
                for (int i = 0; i < chunk.getLayerColliderCount(); i++) {
                    TerrainSplatTile splatTile = chunk.getLayerCollider(i);
                    TerrainLayerSlot r = splatTile.getRedSlot();
                    TerrainLayerSlot g = splatTile.getGreenSlot();
                    TerrainLayerSlot b = splatTile.getBlueSlot();

                    if (r != null) r.setEnabled(false);
                    if (g != null) g.setEnabled(false);
                    if (b != null) b.setEnabled(false);
                }

                bindLayers(terrain, lod, chunk);
            }
        }
    }

    /**
     * Adds the LOD's draw calls to the frame statistics and uploads its vertex offset. It then
     * draws the index buffer as lines when terrain.ownsData is set, and as triangles otherwise.
     */
    public final void drawMesh(STerrain terrain, TerrainLod lod) {
        Renderer.FrameStats.drawCalls += lod.getDrawCalls();
        gl.uniformFloat("u_verticeOffset", lod.getVerticeOffset());
        if (terrain.ownsData) {
            gl.drawLines(lod.getIndices().getBuffer());
        } else gl.drawTriangles(lod.getIndices().getBuffer());
    }

    /**
     * Releases only when bindShader actually bound, and clears the flag first so the next frame
     * binds again.
     */
    public void releaseShader() {
        if (shaderBound) {
            shaderBound = false;
            gl.releaseShader();
        }
    }

    //simple create shaders method
    public final ShaderProgram compileShader(String vertexShaderPath, String fragmentShaderPath, Context context, String vertexCode, String fragmentCode) {

        // Each stage is the template with its [INSERT_CODE] marker replaced by the named asset's
        // text. Returns null unless both stages compiled, so callers must treat null as failure.
        ShaderProgram.ShaderBuilder shaderBuilder = new ShaderProgram.ShaderBuilder();

        shaderBuilder.createProgram();
        shaderBuilder.setVertexCode(vertexCode.replace("[INSERT_CODE]", AssetLoader.readAsset("@@ASSET@@" + vertexShaderPath, context)));
        shaderBuilder.setFragmentCode(fragmentCode.replace("[INSERT_CODE]", AssetLoader.readAsset("@@ASSET@@" + fragmentShaderPath, context)));

        shaderBuilder.compileVertex();
        shaderBuilder.compileFragment();

        if (shaderBuilder.isVertexCompiled() && shaderBuilder.isFragmentCompiled()) {
            return shaderBuilder.buildProgram();
        }
        return null;
    }

    public final void loadShader() {
        // Runs once. shaderLoaded is set even when compileShader returns null, so a failed build
        // is not retried and render keeps skipping.
        if (shaderLoaded) return;
        Context context = EngineHost.getContext();

        String vertexCode = AssetLoader.readAsset("@@ASSET@@" + baseVertexShader, context);
        String fragmentCode = AssetLoader.readAsset("@@ASSET@@" + baseFragmentShader, context);
        TerrainRenderer2.this.shader = compileShader(simpleVertexShader, simpleFragmentShader, context, vertexCode, fragmentCode);
        log("Terrain shader loaded");
        shaderLoaded = true;
    }

    public final void log(String message) {
        Log.d("TerrainRenderer", message);
    }

    /**
     * Creates the GL wrapper only once, matching the platform's configured mode; an unlisted mode
     * throws IllegalArgumentException.
     */
    public void ensureGl() {
        if (glInstance == null)
            switch (AssetRoot.platform.glVersion.mode) {
                case GL2:
                    glInstance = new OGLES2(null);
                    break;
                case GL3:
                    glInstance = new OGLES3(null);
                    break;
                case GL31:
                    glInstance = new OGLES31(null);
                    break;
                default:
                    throw new IllegalArgumentException("The OGL Version: " + AssetRoot.platform.glVersion.mode + " was not registered here!");
            }

        // Only an OGLES3 instance or subclass reaches setGl. With a plain OGLES2 instance, neither
        // the gl field nor the shader load is set up.
        if (glInstance instanceof OGLES3) setGl((OGLES3) glInstance);
    }

    /**
     * Stores the wrapper, then triggers the one-time shader load.
     */
    public final void setGl(OGLES3 gl) {
        this.gl = gl;
        loadShader();
    }

    /**
     * Returns early for a disabled camera or a missing shader. loadProjection binds the shader
     * once for all terrains. The finally block releases it even if a chunk throws, so shaderBound
     * is reset for the next frame.
     */
    public void render(List<STerrain> terrains, Camera camera, float[] projectionMatrix, float[] viewMatrix) {
        if (!camera.isEnabled()) {
            return;
        }
        if (shader == null) {
            System.out.println("Can't render terrain without shader compiled");
            return;
        }
        {
            for (int i = 0; i < terrains.size(); i++)
                isVisible(terrains.get(i), camera);
        }

        if (!loadProjection(projectionMatrix)) return;
        try {
            for (int i = 0; i < terrains.size(); i++) {
                STerrain terrain = terrains.get(i);
                if (isVisible(terrain, camera)) {
                    // Each terrain supplies its own model matrix, while the camera position drives
                    // LOD choice and chunk culling.
                    renderChunks(terrain, viewMatrix, terrain.getRenderMatrix(), camera, camera.getPosition());
                }
            }
        } finally {
            releaseShader();
        }
    }

    /**
     * Binds up to four splat tiles as layers 1 to 4, then draws the chunk once, even when no tile
     * was bound.
     */
    public final void bindLayers(STerrain terrain, TerrainLod lod, TerrainColliderSet chunk) {

        // Holds the next layer number to fill. After n tiles are bound it equals n + 1, which the
        // presence flags below rely on.
        int layer = 1;
        for (int layerIndex = 0; layerIndex < chunk.getLayerColliderCount(); layerIndex++) {
            TerrainSplatTile splatTile = chunk.getLayerCollider(layerIndex);

            // Tiles with no painted slot or an invalid splat image do not use up a layer number.
            if (!splatTile.hasPaintedSlot()) continue;

            Texture2 image = splatTile.getTextureImage();

            if (!Texture2.isValid(image)) continue;
            TerrainLayerSlot r = splatTile.getRedSlot();
            TerrainLayerSlot g = splatTile.getGreenSlot();
            TerrainLayerSlot b = splatTile.getBlueSlot();

            boolean dirty = false;

            // A tile is bound only if some non-null slot is disabled; after the reset in
            // renderChunks, that holds for any tile with at least one slot.
            if (r != null && !r.isEnabled()) dirty = true;
            if (g != null && !g.isEnabled()) dirty = true;
            if (b != null && !b.isEnabled()) dirty = true;

            if (!dirty) continue;

            // Uniform names carry the layer number, for example layer2Map and albedo2R for the
            // second bound tile.
            gl.uniformTextureSafe("layer" + layer + "Map", image.getHandle());

            bindAlbedo(r, layer + "R");
            bindAlbedo(g, layer + "G");
            bindAlbedo(b, layer + "B");

            // The sizes vector takes each slot's layer scale X, with 0 for a missing slot; the
            // specular vector below takes scale Y the same way.
            lastnormalsfactor.setAll(0f);
            if (r != null) lastnormalsfactor.setX(r.getLayerScaleX());
            if (g != null) lastnormalsfactor.setY(g.getLayerScaleX());
            if (b != null) lastnormalsfactor.setZ(b.getLayerScaleX());

            gl.uniformVector("layer" + layer + "Sizes", lastnormalsfactor.getRuntimeVector());

            lastspecularsfactor.setAll(0f);
            if (r != null) lastspecularsfactor.setX(r.getLayerScaleY());
            if (g != null) lastspecularsfactor.setY(g.getLayerScaleY());
            if (b != null) lastspecularsfactor.setZ(b.getLayerScaleY());

            gl.uniformVector("layer" + layer + "Specular", lastspecularsfactor.getRuntimeVector());

            layer++;
            // Stops after the fourth tile, with layer then at 5.
            if (layer > 4) break;
        }

        // The flags come from the counter. Three bound tiles leave layer at 4, which marks map2
        // and map3 present and map4 absent; layer 1 has no flag.
        gl.uniformFloat("map2Present", layer > 2 ? 1f : 0f);
        gl.uniformFloat("map3Present", layer > 3 ? 1f : 0f);
        gl.uniformFloat("map4Present", layer > 4 ? 1f : 0f);

        drawMesh(terrain, lod);
    }

    public final boolean isSupported() {
        return GpuCaps.isGeometryShaderSupported();
    }

    /**
     * Delegates visibility of the whole terrain to the camera.
     */
    public final boolean isVisible(STerrain terrain, Camera camera) {
        return camera.isTerrainVisible(terrain);
    }

}
