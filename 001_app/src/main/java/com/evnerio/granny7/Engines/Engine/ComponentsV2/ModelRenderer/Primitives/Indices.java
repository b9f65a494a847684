/*
 * Holds a mesh's index data as a list of Part objects, filled either from one native buffer or by
 * slicing an int array. Both fill methods clear the old parts and set createdWithChunkSise to
 * chunkSize, which is what isChunked checks. A fresh instance keeps 0 there and reports false.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV2.ModelRenderer.Primitives;

import com.evnerio.granny7.Engines.Native.Base.NativeIntBuffer;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import inspector.Inspectable;

public class Indices implements Serializable {

    /**
     * 2 * 1024 * 1024 * 16 = 33,554,432. setFromArray cuts parts three times that size,
     * 100,663,296 ints each.
     */
    public final int chunkSize = 2 * 1024 * 1024 * 16;
    @Inspectable
    public List<Part> parts = new LinkedList<>();
    @Inspectable
    public int createdWithChunkSise = 0;

    public void addPart(Part p) {
        getParts().add(p);
    }

    public List<Part> getParts() {
        if (this.parts == null)
            this.parts = new LinkedList<>();
        return this.parts;
    }

    public void releaseBuffers() {
        for (Part p : parts)
            p.releaseBuffer();
    }

    public boolean isChunked() {
        return createdWithChunkSise == chunkSize;
    }

    public void setFromBuffer(NativeIntBuffer b) {
        createdWithChunkSise = chunkSize;
        getParts().clear();
        addPart(new Part(b));
    }

    /**
     * Splits the indices into parts of at most three times the chunk size.
     */
    public void setFromArray(int[] b) {
        createdWithChunkSise = chunkSize;
        getParts().clear();
        int offset = 0;
        int partSize = chunkSize * 3;
        // An empty array leaves no parts. An array of 150,000,000 ints gives two parts, of
        // 100,663,296 and 49,336,704.
        while (offset < b.length) {
            int to = Math.min(b.length, offset + partSize);
            addPart(new Part(Arrays.copyOfRange(b, offset, to)));
            offset += partSize;
        }
    }
}
