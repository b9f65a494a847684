/*
 * Holds a layer's GUID and resolves it to a Layer through the engine's layer manager, caching the
 * result in cachedLayer. resolveLayer drops the cache when the cached layer's GUID no longer
 * matches layerGUID, so reassigning layerGUID takes effect on the next lookup. clone and copyOf
 * copy only the GUID, leaving the copy to resolve its own layer. getLayerColor goes through
 * getLayer, which uses the host's context.
 */
package com.evnerio.granny7.Engines.Engine.Settings.Physics;

import android.content.Context;

import app.text.Guid;

import core.Engine;

import host.EngineHost;

import layers.Layer2;

import layers.LayerController;

import inspector.Inspectable;

public class ExposableLayerReference
{
    @Inspectable
    public Guid layerGUID;
    public Layer cachedLayer;
    public ExposableLayerReference(){}
    public ExposableLayerReference(Guid layerGUID)
    {
        this.layerGUID = layerGUID;
    }
    public static ExposableLayerReference copyOf(ExposableLayerReference other)
    {
        if(other != null) {
            return other.clone();
        }
        return null;
    }

    @Override
    public ExposableLayerReference clone()
    {
        ExposableLayerReference exposableLayerReference = new ExposableLayerReference();
        exposableLayerReference.layerGUID = Guid.copyOf(layerGUID);
        return exposableLayerReference;
    }
    public Layer getLayer()
    {
        return resolveLayer(EngineHost.getContext());
    }
    public Layer resolveLayer(Context context)
    {
        // Drop the cached layer when the referenced GUID has changed
        if(cachedLayer != null) {
            if(!cachedLayer.guid.equalsGuid(layerGUID))
            {
                cachedLayer = null;
            }
        }
        // No lookup is made for a null or empty GUID. A lookup that finds nothing leaves the cache
        // null, so the next call tries again.
        if(cachedLayer == null)
        {
            if(layerGUID != null && !layerGUID.isEmpty())
            {
                cachedLayer = Engine.get(context).getLayerManager().getLayer(layerGUID);
            }
        }
        return cachedLayer;
    }
    public Layer2 getLayerColor()
    {
        Layer2 color = LayerController.DEFAULT_LAYER;
        Layer layer = getLayer();
        if(layer != null)
        {
            color = layer.getCollisionLayer();
        }
        return color;
    }
}
