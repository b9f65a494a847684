package JAVARuntime;

import app.buffer.Grid3DInt;

/**
 * Script-side view of an engine 3D int grid (a voxel chunk's map): the int sequence view over a
 * Grid3DInt.
 */
public class OH3LevelIntArray extends OHIntDataBase {

    public OH3LevelIntArray(Grid3DInt instance) {
        super(instance);
    }
}
