package hpop;

/**
 * An item found by a search: its flat index in the HPOPV2 and its squared distance to the search
 * origin.
 */
public class IndexDistance {
    public final int index;
    public final float distanceSquared;

    public IndexDistance(int index, float distanceSquared) {
        this.index = index;
        this.distanceSquared = distanceSquared;
    }
}
