/*
 * Holds start and end Vector3 references exactly as passed, without copying them.
 */
package render.gpu;

import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

public class Vector3Pair {
    public Vector3 start;
    public Vector3 end;

    public Vector3Pair(Vector3 start, Vector3 end) {
        this.start = start;
        this.end = end;
    }
}
