package shader;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Light.Light;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.SkinnedModelRenderer.SkinnedModelRenderer;
import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;

/**
 * Read-only view of a model's vertex data, renderers and lights. Each indexed getter has a count
 * getter alongside it.
 */
public interface ModelData {

        /**
         * Returns the float data of the model.
         *
         */
        public float[] getPositions();

        /**
         * returns a Vertex from this model by index
         *
         * @param index The Vertex's index
         * @return a Vertex
         */
        public Vertex getVertex(int index);

        /**
         * the amount of verticies inside this game model.
         *
         * @return the amount
         */
        public int getVertexCount();

        /**
         * Returns a vertices data index.
         *
         * @param index This index from the indices buffer.
         */
        Vertex getVertexByIndex(int index);

        /**
         * the index count for this model
         *
         * @return the index count
         */
        public int getIndexCount();

        /**
         * returns a model renderer by index
         * @param index where is the renderer
         * @return the model renderer
         */
        ModelRenderer getModelRenderer(int index);

    /**
     * Count that bounds the index passed to getModelRenderer.
     */
    int getModelRendererCount();

    SkinnedModelRenderer getSkinnedRenderer(int index);

    /**
     * Count that bounds the index passed to getSkinnedRenderer.
     */
    int getSkinnedRendererCount();

    Light getLight(int index);

    /**
     * Count that bounds the index passed to getLight.
     */
    int getLightCount();
}
