package app.physics2;

import com.bulletphysics.collision.dispatch.DefaultCollisionConfiguration;

/**
 * JBullet's default collision configuration with the engine's pair filter on it.
 */
public class FilteredCollisionConfiguration extends DefaultCollisionConfiguration {
    public PairFilter pairFilter;

    public void setPairFilter(PairFilter pairFilter) {
        this.pairFilter = pairFilter;
    }

    public PairFilter getPairFilter() {
        return pairFilter;
    }
}
