package JAVARuntime;

import raycast.RayQuery;

/**
 * Script-side wrapper of a ray query: a line, a length and a layer.
 */
public final class Ray {
    public transient RayQuery instance;

    public Ray(RayQuery instance) {
        this.instance = instance;
    }
}
