package instancing;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.HPOPV2.Chunk;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.HPOPV2.Coords;
import com.evnerio.granny7.Engines.Engine.Quaternion.Quaternion;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

/**
 * One scattered item of an HPOPV2: a view on the slot index of its chunk, and the coords of the
 * region the item was placed in. Its getters and setters read and write the chunk's buffers.
 */
public abstract class RenderHandle {
    private Coords coords;

    public Coords getCoords() {
        return coords;
    }

    public void setCoords(Coords coords) {
        this.coords = coords;
    }

    public abstract boolean belongsTo(Chunk chunk);

    public abstract int getIndex();

    public abstract void setPosition(Vector3 position);

    public abstract void setRotation(Quaternion rotation);

    public abstract void setScale(Vector3 scale);

    public abstract Vector3 getPosition();

    public abstract Quaternion getRotation();

    public abstract Vector3 getScale();
}
