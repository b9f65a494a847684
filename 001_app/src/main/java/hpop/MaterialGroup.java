package hpop;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.HPOPV2.HPOPV2;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evnerio.granny7.Engines.Engine.Material.Material;
import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.geometry.Matrix4;
import instancing.InstanceBatch;

/**
 * The child renderers of an HPOPV2 that share one material, baked into one vertex in the HPOPV2's
 * local space. The render-matrix and vertex hashes of each renderer are recorded at bake time, so
 * a later change can be detected.
 */
public class MaterialGroup {
    public final HPOPV2 hpop;
    public final Material material;
    public final List<ModelRenderer> renderers = new ArrayList<>();
    public final Map<ModelRenderer, Integer> matrixHashes = new HashMap<>();
    public final Map<ModelRenderer, Integer> vertexHashes = new HashMap<>();
    public Vertex bakedVertex;

    public MaterialGroup(HPOPV2 hpop, Material material) {
        this.hpop = hpop;
        this.material = material;
    }

    public void addRenderer(ModelRenderer renderer) {
        renderers.add(renderer);
    }

    public Material getMaterial() {
        return material;
    }

    /**
     * Merges every renderer's vertex, placed by its render matrix relative to the HPOPV2's object.
     * Renderers without a vertex or matrix are skipped; with none left the baked vertex is null.
     */
    public void bake() {
        Matrix4 toLocal = new Matrix4();
        float[] owner = new float[16];
        hpop.gameObject.transform.copyMatrixTo(owner);
        toLocal.set(owner).invert();
        Matrix4 pose = new Matrix4();
        InstanceBatch batch = new InstanceBatch();
        matrixHashes.clear();
        vertexHashes.clear();
        for (int i = 0; i < renderers.size(); i++) {
            ModelRenderer mr = renderers.get(i);
            Vertex vertex = mr.getVertex();
            float[] matrix = mr.getRenderMatrix();
            if (vertex == null || matrix == null) continue;
            matrixHashes.put(mr, mr.renderMatrixHash);
            vertexHashes.put(mr, vertex.getHash());
            toLocal.multiply(pose.set(matrix), pose);
            batch.addInstance(vertex, pose);
        }
        batch.upload(false, true);
        bakedVertex = batch.getBuffer();
    }

    public Vertex getBakedVertex() {
        return bakedVertex;
    }
}
