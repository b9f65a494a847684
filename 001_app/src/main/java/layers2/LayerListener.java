/*
 * Single-method callback that receives a Layer, so it can be written as a lambda.
 */
package layers2;

import com.evnerio.granny7.Engines.Engine.Settings.Physics.Layer;

public interface LayerListener {
    void onLayerChanged(Layer layer);
}
