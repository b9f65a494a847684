package app.skinning;

import app.render.scene.IndexedValues;

import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;
import com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer;

import texture.GlTextureSurface;

/**
 * A mesh skinned on the CPU: update reads the bone matrices from a float texture surface and
 * writes the skinned positions and normals into the buffers the renderer draws.
 */
public abstract class SkinBase {

    /**
     * Takes the vertex to skin; implementations may defer the swap to the next update.
     */
    public abstract void setVertex(Vertex vertex);

    /**
     * Skins the vertex with the bone matrices stored in surface, one bone per indexed value.
     */
    public abstract void update(GlTextureSurface surface, IndexedValues[] indexedValues);

    /**
     * True once an update has filled the output buffers.
     */
    public abstract boolean isReady();

    public abstract NativeFloatBuffer getPositionBuffer();

    public abstract NativeFloatBuffer getNormalBuffer();

    /**
     * Drops the scratch and copied data; the next update builds them again.
     */
    public abstract void release();
}
