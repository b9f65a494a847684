/*
 * Builds, once at class load, a shared 3×3 grid mesh over the unit square: 36 vertices whose
 * texture coordinates equal their positions, and 18 triangles. createVertex hands out Vertex
 * objects filled from that grid. fillNineSlice then rewrites the x and y floats of such a position
 * buffer so the grid becomes a nine-slice: fixed-size border cells around a stretched centre.
 * Cells are numbered row by row from the smallest y, three per row. fillNineSlice depends on that
 * numbering and on the corner order that addQuad writes.
 */
package app.mesh3;

import JAVARuntime.Point3;

import app.buffer.IndexTriangles;
import app.buffer.Vector2Seq;
import app.buffer.Vector3Seq;

import math.MathUtil;
import app.nio.BufferFactory;

import com.evnerio.granny7.Engines.Engine.Vector.Vector2;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;
import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;
import com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer;

public class NineSliceBuilder {

    /**
     * Must stay 9 cells × 4 vertices. INDEX_COUNT is 9 cells × 2 triangles, one Point3 each, and
     * getVertexCount and getIndexCount return these numbers.
     */
    public static final int VERTEX_COUNT = 36;
    public static final int INDEX_COUNT = 18;
    /**
     * Shared buffers filled once by the static block; every Vertex from createVertex starts from
     * them.
     */
    public static final Vector3Seq positions;
    public static final Vector2Seq texCoords;
    public static final IndexTriangles indices;

    /**
     * Gives the index of the first of a cell's four vertices, with cell n starting at vertex 4n.
     * fillNineSlice multiplies by 3 to get the float offset, so cell 5 starts at vertex 20, float
     * 60.
     */
    public static int quadOffset(int position) {
        return position * 4;
    }

    /**
     * Each of the three rows and columns spans a third of the unit square, so offsets 0, 1/3 and
     * 2/3 place the cells.
     */
    public static float getCellSize() {
        return 1f / 3f;
    }

    public static int getIndexCount() {
        return INDEX_COUNT;
    }

    public static int getVertexCount() {
        return VERTEX_COUNT;
    }

    public static IndexTriangles getIndices() {
        return indices;
    }

    public static Vector2Seq getTexCoords() {
        return texCoords;
    }

    public static Vector3Seq getPositions() {
        return positions;
    }

    static {
        // Allocated before any addQuad call, since addQuad appends straight into these static
        // fields.
        positions = BufferFactory.allocateVertexBuffer(VERTEX_COUNT);
        texCoords = BufferFactory.allocateUvBuffer(VERTEX_COUNT);
        indices = BufferFactory.allocateIndexBuffer(INDEX_COUNT);
        Vector3Seq vPos = positions;
        // Rewinds every buffer to its start so the nine addQuad calls fill elements from 0 upward.
        vPos.seek(0);
        texCoords.seek(0);
        indices.seek(0);
        // v counts the vertices written so far; each addQuad returns it plus 4, reaching 36 after
        // the ninth cell.
        int v = 0;
        Vector2 vPos2 = new Vector2();
        Vector3 uvL = new Vector3(0f, 0f, -1f);
        Vector2 transform = new Vector2();
        Point3 tmpP = new Point3();
        Vector2 offset = new Vector2();
        // Cells go left to right within a row and rows go from y 0 upward, so a cell's number is
        // row * 3 + column. fillNineSlice uses the same numbers; for example, cell 4 at offset
        // (1/3, 1/3) is the centre.
        offset.setAll(0f);
        v = addQuad(vPos2, uvL, transform, tmpP, offset, v);
        offset.set(getCellSize(), 0f);
        v = addQuad(vPos2, uvL, transform, tmpP, offset, v);
        offset.set(getCellSize() * 2f, 0f);
        v = addQuad(vPos2, uvL, transform, tmpP, offset, v);
        offset.set(0f, getCellSize());
        v = addQuad(vPos2, uvL, transform, tmpP, offset, v);
        offset.set(getCellSize(), getCellSize());
        v = addQuad(vPos2, uvL, transform, tmpP, offset, v);
        offset.set(getCellSize() * 2f, getCellSize());
        v = addQuad(vPos2, uvL, transform, tmpP, offset, v);
        offset.set(0f, getCellSize() * 2f);
        v = addQuad(vPos2, uvL, transform, tmpP, offset, v);
        offset.set(getCellSize(), getCellSize() * 2f);
        v = addQuad(vPos2, uvL, transform, tmpP, offset, v);
        offset.set(getCellSize() * 2f, getCellSize() * 2f);
        v = addQuad(vPos2, uvL, transform, tmpP, offset, v);
    }

    // Appends the four corners of one cell (positions and matching texture coordinates)
    // and its two triangles; returns the index of the next free vertex.
    public static int addQuad(Vector2 vPos2, Vector3 uvL, Vector2 transform, Point3 tmpP, Vector2 offset, int v) {
        // Corners go in the order (0,0), (c,0), (0,c), (c,c) plus offset, with c the cell size, so
        // corners 1 and 3 hold the cell's larger x and corners 2 and 3 its larger y. Texture
        // coordinates copy the position, so UVs run from 0 to 1 across the whole grid.
        Vector2 vector2 = vPos2;
        // vPos2, transform and tmpP are scratch objects passed in, so one set is reused for all
        // nine cells.
        vector2.setAll(0f);
        vector2.addInPlace(offset);
        positions.appendXY(vector2);
        transform.set(vector2);
        texCoords.addVector(transform);
        vector2.set(getCellSize(), 0f);
        vector2.addInPlace(offset);
        positions.appendXY(vector2);
        transform.set(vector2);
        texCoords.addVector(transform);
        vector2.set(0f, getCellSize());
        vector2.addInPlace(offset);
        positions.appendXY(vector2);
        transform.set(vector2);
        texCoords.addVector(transform);
        vector2.set(getCellSize(), getCellSize());
        vector2.addInPlace(offset);
        positions.appendXY(vector2);
        transform.set(vector2);
        texCoords.addVector(transform);
        // Both triangles use local indices offset by v; for the third cell v is 8, giving (8,9,10)
        // and (9,11,10).
        tmpP.set(0, 1, 2);
        Point3 point3 = tmpP;
        float base = v;
        point3.sumLocal(base);
        indices.addPoint(point3);
        // tmpP must be reset before the second offset, because point3 is the same object and still
        // holds the first triangle's shifted values.
        tmpP.set(1, 3, 2);
        point3.sumLocal(base);
        indices.addPoint(point3);
        return v + 4;
    }

    /**
     * Each call makes a new Vertex from duplicate() of the positions and texture coordinates and
     * copy() of the indices. NineSliceMesh then rewrites the positions of the Vertex it holds.
     */
    public static Vertex createVertex() {
        Vertex vertex = new Vertex();
        vertex.setVertices(positions.duplicate());
        vertex.setTexCoords(texCoords.duplicate());
        vertex.setTriangles(indices.copy());
        return vertex;
    }

    /**
     * Uses the same border thickness on both axes.
     */
    public static void fillSquare(NativeFloatBuffer buffer, int halfWidth, int halfHeight, int thickness) {
        NineSliceBuilder.fillNineSlice(buffer, halfWidth, halfHeight, thickness, thickness);
    }

    // Each cell has four vertices of three floats; x is written at the vertex offset, y at offset + 1.
    public static void fillNineSlice(NativeFloatBuffer buffer, int halfWidth, int halfHeight, int thickX, int thickY) {
        // The stretched middle spans hx..invx horizontally and hy..invy vertically. For example,
        // halfWidth 100 with thickX 10 gives columns 0–10, 10–90 and 90–100. The borders are
        // clamped against halfWidth / 2 and halfHeight / 2.
        int hx = MathUtil.clamp(0, thickX, halfWidth / 2);
        int hy = MathUtil.clamp(0, thickY, halfHeight / 2);
        // invx and invy are where the far borders start; for example, halfHeight 60 with thickY 15
        // gives rows 0–15, 15–45 and 45–60.
        float invx = halfWidth - hx;
        float invy = halfHeight - hy;
        // Values this method doesn't write keep what the buffer already holds: x of corners 0 and
        // 2 in cells 0, 3 and 6, y of corners 0 and 1 in cells 0, 1 and 2, and every z float at
        // offset + 2. The static layout has 0 at those x and y places, which the nine-slice needs.
        int qi = NineSliceBuilder.quadOffset(0);
        int o0 = (qi + 0) * 3;
        int o1 = (qi + 1) * 3;
        int o2 = (qi + 2) * 3;
        int o3 = (qi + 3) * 3;
        // Cell 0 is the corner running from 0 to hx in x and from 0 to hy in y.
        buffer.set(o1, hx);
        buffer.set(o3, hx);
        buffer.set(o2 + 1, hy);
        buffer.set(o3 + 1, hy);
        // Cells 1 and 2 finish the first row: cell 1 stretches between hx and invx, and cell 2
        // runs from invx to halfWidth.
        qi = NineSliceBuilder.quadOffset(1);
        o0 = (qi + 0) * 3;
        o1 = (qi + 1) * 3;
        o2 = (qi + 2) * 3;
        o3 = (qi + 3) * 3;
        buffer.set(o0, hx);
        buffer.set(o2, hx);
        buffer.set(o1, invx);
        buffer.set(o3, invx);
        buffer.set(o2 + 1, hy);
        buffer.set(o3 + 1, hy);
        qi = NineSliceBuilder.quadOffset(2);
        o0 = (qi + 0) * 3;
        o1 = (qi + 1) * 3;
        o2 = (qi + 2) * 3;
        o3 = (qi + 3) * 3;
        buffer.set(o0, invx);
        buffer.set(o2, invx);
        buffer.set(o1, halfWidth);
        buffer.set(o3, halfWidth);
        buffer.set(o2 + 1, hy);
        buffer.set(o3 + 1, hy);
        // Cells 3 to 5 form the middle row, spanning y from hy to invy; cell 4 is the stretched
        // centre.
        qi = NineSliceBuilder.quadOffset(3);
        o0 = (qi + 0) * 3;
        o1 = (qi + 1) * 3;
        o2 = (qi + 2) * 3;
        o3 = (qi + 3) * 3;
        buffer.set(o1, hx);
        buffer.set(o3, hx);
        buffer.set(o0 + 1, hy);
        buffer.set(o1 + 1, hy);
        buffer.set(o2 + 1, invy);
        buffer.set(o3 + 1, invy);
        qi = NineSliceBuilder.quadOffset(4);
        o0 = (qi + 0) * 3;
        o1 = (qi + 1) * 3;
        o2 = (qi + 2) * 3;
        o3 = (qi + 3) * 3;
        buffer.set(o0, hx);
        buffer.set(o2, hx);
        buffer.set(o1, invx);
        buffer.set(o3, invx);
        buffer.set(o0 + 1, hy);
        buffer.set(o1 + 1, hy);
        buffer.set(o2 + 1, invy);
        buffer.set(o3 + 1, invy);
        qi = NineSliceBuilder.quadOffset(5);
        o0 = (qi + 0) * 3;
        o1 = (qi + 1) * 3;
        o2 = (qi + 2) * 3;
        o3 = (qi + 3) * 3;
        buffer.set(o0, invx);
        buffer.set(o2, invx);
        buffer.set(o1, halfWidth);
        buffer.set(o3, halfWidth);
        buffer.set(o0 + 1, hy);
        buffer.set(o1 + 1, hy);
        buffer.set(o2 + 1, invy);
        buffer.set(o3 + 1, invy);
        // Cells 6 to 8 form the last row, running in y from invy to halfHeight.
        qi = NineSliceBuilder.quadOffset(6);
        o0 = (qi + 0) * 3;
        o1 = (qi + 1) * 3;
        o2 = (qi + 2) * 3;
        o3 = (qi + 3) * 3;
        buffer.set(o1, hx);
        buffer.set(o3, hx);
        buffer.set(o0 + 1, invy);
        buffer.set(o1 + 1, invy);
        buffer.set(o2 + 1, halfHeight);
        buffer.set(o3 + 1, halfHeight);
        qi = NineSliceBuilder.quadOffset(7);
        o0 = (qi + 0) * 3;
        o1 = (qi + 1) * 3;
        o2 = (qi + 2) * 3;
        o3 = (qi + 3) * 3;
        buffer.set(o0, hx);
        buffer.set(o2, hx);
        buffer.set(o1, invx);
        buffer.set(o3, invx);
        buffer.set(o0 + 1, invy);
        buffer.set(o1 + 1, invy);
        buffer.set(o2 + 1, halfHeight);
        buffer.set(o3 + 1, halfHeight);
        qi = NineSliceBuilder.quadOffset(8);
        o0 = (qi + 0) * 3;
        o1 = (qi + 1) * 3;
        o2 = (qi + 2) * 3;
        o3 = (qi + 3) * 3;
        buffer.set(o0, invx);
        buffer.set(o2, invx);
        buffer.set(o1, halfWidth);
        buffer.set(o3, halfWidth);
        buffer.set(o0 + 1, invy);
        buffer.set(o1 + 1, invy);
        buffer.set(o2 + 1, halfHeight);
        buffer.set(o3 + 1, halfHeight);
    }

    public static void fillUnit(NativeFloatBuffer buffer, int halfWidth, int halfHeight) {
        // Integer division gives a border of a third of each size; for example, halfWidth 100
        // gives 33 and columns 0–33, 33–67 and 67–100. Sizes below 3 give a border of 0.
        int thickX = halfWidth / 3;
        int thickY = halfHeight / 3;
        NineSliceBuilder.fillNineSlice(buffer, halfWidth, halfHeight, thickX, thickY);
    }
}
