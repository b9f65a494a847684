/*
 * Holds a V1 mesh renderer and converts it into a current ModelRenderer. The mesh file, its source
 * flag and the material file are passed, and enabled is not.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV1;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;

import java.io.Serializable;

import inspector.Inspectable;

public @Deprecated class V1LoaderMeshRenderer implements Serializable {


    public @Deprecated V1LoaderMeshRenderer() {
    }

    /**
     * meshFile starts as an empty string, while materialFile starts as null.
     */
    @Inspectable public String meshFile = "", materialFile;
    @Inspectable public boolean meshFileFromAssets, enabled = true;
    @Inspectable private int render;

    /**
     * The last two arguments are always true, whatever the value of enabled.
     */
    public ModelRenderer toModelRenderer() {
        return new ModelRenderer(
                meshFile,
                meshFileFromAssets, 
                materialFile,
                true,
                true
        );
    }



}
