package JAVARuntime;

import raycast.RayLine;

/**
 * Script-side wrapper of a ray's line: its origin and direction.
 */
public final class RayDirection {
    public transient RayLine instance;

    public RayDirection(RayLine instance) {
        this.instance = instance;
    }
}
