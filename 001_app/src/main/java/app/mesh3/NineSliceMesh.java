/*
 * Owns one Vertex made by NineSliceBuilder and resizes its positions in place, rebuilding only
 * when the requested size or border differs from the last call. size, columns and rows remember
 * that last request: columns and rows hold the thickness values, or -99999 after setPixelSize.
 */
package app.mesh3;

import app.geometry.VectorComparisons;

import com.evnerio.granny7.Engines.Engine.Vector.Vector2;
import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;
import com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer;
import com.evnerio.granny7.Engines.Native.Base.NativeIntBuffer;

public class NineSliceMesh {
    public final Vertex vertex;
    /**
     * These start values make the first call with ordinary sizes differ from the stored request,
     * so that call fills the buffer.
     */
    public final Vector2 size = new Vector2(-9999f);
    public int columns = 4, rows = 4;

    public NativeIntBuffer getIndexBuffer() {
        return vertex.getTriangles();
    }

    public NativeFloatBuffer getNormalBuffer() {
        return vertex.getNormals();
    }

    public Vertex getVertex() {
        return this.vertex;
    }

    public NativeFloatBuffer getPositionBuffer() {
        return this.vertex.getVertices();
    }

    public NineSliceMesh() {
        this.vertex = NineSliceBuilder.createVertex();
    }

    public void setSize(int width, int height, int thickness) {
        this.setSizeAndCells(width, height, thickness, thickness);
    }

    public void setSizeAndCells(int width, int height, int thickX, int thickY) {
        // The thickness values are compared against columns and rows, which is where they are
        // stored.
        if (!(VectorComparisons.equalsXY(this.size, width, height) && this.columns == thickX && this.rows == thickY)) {
            this.size.set(width, height);
            this.columns = thickX;
            this.rows = thickY;
            NineSliceBuilder.fillNineSlice(this.vertex.getVertices(), width, height, thickX, thickY);
        }
    }

    public void setPixelSize(int halfWidth, int halfHeight) {
        // -99999 in columns and rows marks the third-of-size layout, so switching from
        // setSizeAndCells to this method with the same size still refills.
        if (!(VectorComparisons.equalsXY(this.size, halfWidth, halfHeight) && this.columns == -99999 && this.rows == -99999)) {
            this.size.set(halfWidth, halfHeight);
            this.columns = -99999;
            this.rows = -99999;
            NineSliceBuilder.fillUnit(this.vertex.getVertices(), halfWidth, halfHeight);
        }
    }
}
