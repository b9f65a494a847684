package com.evnerio.granny7.Engines.Engine.ComponentsV2.Collider;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;
import com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer;
import com.evnerio.granny7.Engines.Native.Base.NativeIntBuffer;

import app.scene.GameObjectUtils;

import branevan.BraneVanManager;
import branevan.TileInput;
import branevan.VertexData2;

import mathutil.MatrixUtil;

/**
 * A colliderBuilder stores the physical information of a gameObject that needs a collider.
 * It stores the vertices and the matrix, because both are needed to register the collider tile.
 * NOTE: the tile is needed for adding and also for removing.
 **/
public class ColliderBuilder {
    public interface ColliderSource {
        boolean isReady();
        float[] getMatrix();
        Vertex getVertex();
        String getError();
    }

    public TileInput body;
    public GameObject gameObject;
    public ColliderBuilder.ColliderSource source;
    public boolean registered;
    public String error;

    /**
     * Returns a fresh, empty builder. No body, source, error or registration is carried over. A
     * null source gives null.
     */
    public static ColliderBuilder copyOf(ColliderBuilder source){
        if (source == null) return null;
        return new ColliderBuilder();
    }

    public void init(GameObject gameObject, ColliderBuilder.ColliderSource src) {
        this.gameObject = gameObject;
        this.source = src;
        // Hands any tile registered under the previous source to the stale list before this
        // builder is reused.
        releaseBody();
    }

    public final void createBody() {
        String error = null;
        if (source.isReady()){
            Vertex mesh = source.getVertex();
            if (mesh != null){
                NativeFloatBuffer vertices = mesh.getVertices();
                NativeIntBuffer indices = mesh.getTriangles();
                // The tile gets its own 16-element matrix rather than the array returned by the
                // source.
                float[] matrix = new float[16];
                MatrixUtil.copyInto(source.getMatrix(), matrix);
                VertexData2 vertexData = new VertexData2(matrix);
                body = new TileInput(this, vertices, vertexData, indices);
            }else{
                error = "Missing collider model!";
            }
        }else{
            error = source.getError();
        }
        // Written on success too, so an error from an earlier attempt is cleared once a body is
        // built.
        this.error = error;
    }

    /**
     * Removes the registered body, if any.
     **/
    public final void releaseBody() {
        // The tile is queued as stale rather than just dropped, because the branevan needs the same
        // tile to remove it. An unregistered body is kept.
        if (registered && body != null) {
            BraneVanManager.addStaleTile(body);
            body = null;
            registered = false;
        }
    }

    public void registerStatic(GameObject gameObject, ColliderBuilder.ColliderSource src) {
        this.gameObject = gameObject;
        this.source = src;
        // Registers at most once, and only for a live object whose transform is STATIC.
        if (!registered && GameObjectUtils.isAlive(gameObject) && gameObject.transform.getTransformType() == Transform.TransformType.STATIC) {
            createBody();
            // registered is set only when a tile was built. After a failed build, error is set and
            // a later call can try again.
            if (body != null) {
                BraneVanManager.addTile(body);
                registered = true;
            }
        }
    }
}
