package app.geometry.sweep;

import voronoi.beachline.Beachline;

import diagram.EventQueue;
import geometry.Point4;

import java.beans.ConstructorProperties;
import java.util.Collection;

import lombok.Getter;

/**
 * An event of the sweep, either a {@link PointSite} or a {@link CircleEvent}
 */
@Getter
public abstract class Site implements Comparable<Site> {

    /**
     * Marks where the event happens in the sweep, and is the only input to ordering, equality and
     * hashing.
     */
    public final Point4 point;

    @ConstructorProperties("point")
    public Site(Point4 point) {
        this.point = point;
    }

    /**
     * Compare the sites by their y coordinate (<code>this.y &gt; other.y</code> has negative priority)
     *
     * @param other the other point to be compared
     * @return the compare result
     */
    @Override
    public int compareTo(Site other) {
        // Order is reversed so that higher y comes first: y=5 sorts before y=2, meaning the sweep
        // moves downward.
        return Double.compare(other.point.y, this.point.y);
    }

    /**
     * Collect any resulting arc created by this event
     *
     * @param arcNodes   the arc nodes to be collected
     * @param beachline  the beachline
     * @param eventQueue the event queue
     */
    public abstract void collectEvents(Collection<Site> arcNodes, Beachline beachline, EventQueue eventQueue);

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Equality needs the exact same subclass, so a point site and a circle event at the same
        // point are not equal.
        if (o == null || getClass() != o.getClass()) return false;

        Site site = (Site) o;

        return point.equals(site.point);
    }

    @Override
    public int hashCode() {
        return point.hashCode();
    }

}
