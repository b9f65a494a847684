/*
 * Holds V1 HPOP settings and converts them into a current HPOP. That HPOP is built from the nested
 * mesh renderer and the file path.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV1;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.HPOP.HPOP;

import java.io.Serializable;

import inspector.Inspectable;

public @Deprecated class V1LoaderHPOP implements Serializable {
    public HPOP toHPOP() {
        // meshRenderer must be non-null, or this call throws NullPointerException. Of the fields,
        // only hpopFilePath and the converted renderer are used.
        return new HPOP(meshRenderer.toModelRenderer(), hpopFilePath);
    }

    /**
     * The culling and distance fields below are serialized and inspectable but are not read by
     * toHPOP.
     */
    @Inspectable private String hpopFilePath;
    @Inspectable private V1LoaderMeshRenderer meshRenderer;
    @Inspectable private boolean fovCulling;
    @Inspectable private float fovcBias;
    @Inspectable private float objectSize = 1.0f;
    @Inspectable private float minimalDistance = 10.f;
    @Inspectable private boolean alternateSkip;
}
