/*
 * Plain holder that pairs two Guid fields with a native float buffer. Unlike the classes around
 * it, it is not Serializable.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV2.ModelRenderer.Utils;

import com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer;

import app.text.Guid;

import inspector.Inspectable;

public class BakeReference {
    @Inspectable
    public Guid vertexFile;
    @Inspectable
    public Guid guid;
    public NativeFloatBuffer buffer;
}
