/*
 * Checks the growable sequences, grids and staged vector buffers in app.buffer. The checks are
 * that stored values survive growing, shrinking and removal, that copies are deep or shallow as
 * asked, and that staged writes reach the backing float buffer only when flushed.
 */
package foundation;

import app.buffer.FloatSeq;
import app.buffer.Grid2D;
import app.buffer.Grid3DInt;
import app.buffer.IntSeq;
import app.buffer.Vec3Buffer;
import app.buffer.Vec4Buffer;
import app.buffer.Vector2Seq;
import app.buffer.Vector3Seq;

import com.evnerio.granny7.Engines.Engine.Quaternion.Quaternion;

import org.junit.Test;

import static org.junit.Assert.*;

public class BuffersTest {
    @Test
    public void sequencesAndGridsKeepTheirValuesAcrossGrowth() {
        FloatSeq floats = new FloatSeq(2);
        floats.append(1);
        floats.append(2);
        floats.grow(2);
        floats.append(3);
        // grow(2) adds two slots to the capacity of 2, so 3 lands in index 2, index 3 stays zero,
        // and toArray returns all four slots.
        assertArrayEquals(new float[]{1, 2, 3, 0}, floats.toArray(), 0);
        floats.shrink(3);
        // shrink(3) drops three of the four slots, leaving only the first value.
        assertArrayEquals(new float[]{1}, floats.toArray(), 0);

        Vector3Seq vectors = new Vector3Seq(1);
        vectors.append(1, 2, 3);
        vectors.grow(1);
        vectors.append(4, 5, 6);
        assertEquals(2, vectors.count());
        assertEquals(3, vectors.getZ(0), 0);
        vectors.removeAt(0);
        assertEquals(1, vectors.count());
        // removeAt shifts later vectors down, so the second vector's Z of 6 moves to index 0.
        assertEquals(6, vectors.getZ(0), 0);

        IntSeq ints = new IntSeq(4);
        ints.putAll(new int[]{5, 6, 7, 8});
        ints.removeAt(1);
        assertArrayEquals(new int[]{5, 7, 8}, ints.toArray());

        Grid2D grid = new Grid2D(2, 3, true);
        grid.setAt(1, 2, 7);
        grid.grow(3);
        assertEquals(7, grid.getAt(1, 2), 0);
        // A 2 by 3 grid holds 6 cells, and grow(3) makes it 9 without moving the value at (1,2).
        assertEquals(9, grid.size());

        Grid3DInt voxels = new Grid3DInt(2, 3, 4);
        voxels.setAt(1, 2, 3, 9);
        // The 2×3×4 grid starts with 24 cells; resizing to 30 keeps the cell at (1,2,3).
        voxels.setSize(30);
        assertEquals(9, voxels.getAt(1, 2, 3));
    }

    @Test
    public void deepCopiesAreIndependentAndShallowCopiesShareTheBuffer() {
        Vector2Seq uvs = new Vector2Seq(2);
        uvs.add(1, 2);
        uvs.add(3, 4);
        Vector2Seq deep = uvs.copy(true), shallow = uvs.copy(false);
        deep.setXY(0, 9, 9);
        assertEquals(1, uvs.getX(0), 0);
        assertEquals(4, deep.getY(1), 0);
        shallow.setXY(1, 8, 8);
        // The shallow copy writes through to the same buffer as the original, while the deep copy
        // does not.
        assertEquals(8, uvs.getX(1), 0);

        FloatSeq clone = new FloatSeq(uvs.getBuffer()).clone();
        clone.append(5);
        // The shared buffer now reads [1,2,8,8]. A sequence wrapped around it starts appending at
        // index 0, so in the clone 5 overwrites the first value.
        assertArrayEquals(new float[]{5, 2, 8, 8}, clone.toArray(), 0);
    }

    @Test
    public void stagedVectorsReachTheNativeBufferFromItsStartOnFlush() {
        Vec3Buffer staged = new Vec3Buffer(3);
        staged.seek(2);
        staged.setXYZ(1, 4, 5, 6);
        // Before flush the write sits only in the staging copy, which duplicate still sees; the
        // backing buffer reads 0.
        assertEquals(0, staged.getBuffer().get(4), 0);
        assertEquals(5, staged.duplicate().getY(1), 0);
        staged.flush();
        // After flush, vector 1 occupies floats 3 to 5 from the buffer's start even though seek(2)
        // was called, and dirtyEnd is reset to 0.
        assertArrayEquals(new float[]{0, 0, 0, 4, 5, 6, 0, 0, 0}, staged.getBuffer().toArray(), 0);
        assertEquals(0, staged.dirtyEnd);
    }

    @Test
    public void stagedQuadsTakeQuaternionsAndAppendsAndGrow() {
        Vec4Buffer staged = new Vec4Buffer(1);
        staged.setQuaternion(0, new Quaternion(1, 2, 3, 4));
        staged.grow(1);
        staged.append(5, 6, 7, 8);
        assertEquals(3, staged.getQuaternion(0).getZ(), 0);
        staged.flush();
        // A quaternion is stored as x, y, z, w, so (1,2,3,4) fills the first quad, and the grown
        // second quad takes the appended values.
        assertArrayEquals(new float[]{1, 2, 3, 4, 5, 6, 7, 8}, staged.getBuffer().toArray(), 0);
    }
}
