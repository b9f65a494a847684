package app.mesh2;

import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;

import vertexcache.MeshSimplifier;

/**
 * Builds lower-detail copies of a source mesh through MeshSimplifier.
 */
public class VertexBuilder {
    /**
     * How fast the simplifier's error threshold grows; ModelRenderer's default LOD aggressiveness.
     */
    public static final float AGGRESSIVENESS = 8f;

    public final Vertex source;

    public VertexBuilder(Vertex source) {
        this.source = source;
    }

    /**
     * A copy of the source with vertexDecrement (0..1) of its detail taken away: it keeps about
     * 1 - vertexDecrement of the triangles, and no collapse makes a triangle larger than maxArea.
     */
    public Vertex buildLodVertex(float vertexDecrement, float maxArea) {
        return MeshSimplifier.simplify(source, 1 - vertexDecrement, AGGRESSIVENESS, maxArea);
    }
}
