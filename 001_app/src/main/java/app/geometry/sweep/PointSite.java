package app.geometry.sweep;

import diagram.Edge;
import diagram.EventQueue;
import geometry.Point4;

import voronoi.beachline.Beachline;
import voronoi.beachline.InsertResult;
import voronoi.beachline.LeafNode;

import java.util.Collection;

/**
 * A site event for the sweep line algorithm
 */
public class PointSite extends Site {

    public PointSite(Point4 point) {
        super(point);
    }

    /**
     * Add an edge between the split leaf's site and this site
     *
     * @param eventQueue the event queue
     * @param leafNode   the leaf that was split
     */
    private void addSplitEdge(EventQueue eventQueue, LeafNode leafNode) {
        // Adds an edge between the split arc's site and this new site.
        eventQueue.addEdge(new Edge(leafNode.getSite(), getPoint()));
    }

    /**
     * Takes out of the collection every event registered on the leaf.
     */
    public static void removeCollected(Collection arcNodes, LeafNode leafNode) {
        leafNode.getEvents().forEach(arcNodes::remove);
    }

    /**
     * Insert this site into the beachline and update the collected events
     *
     * @param collectedArcs the collected arc nodes
     * @param beachline     the beachline
     * @param eventQueue    the event queue
     */
    @Override
    public void collectEvents(Collection<Site> collectedArcs, Beachline beachline, EventQueue eventQueue) {
        // Insert the site into the beachline
        InsertResult insertResult = beachline.insertSite(getPoint());
        // Only present when the insert split an existing arc.
        insertResult.splitLeaf.ifPresent(leaf -> addSplitEdge(eventQueue, leaf));
        // Events registered on the split leaf are dropped from the collection.
        insertResult.splitLeaf.ifPresent(leaf -> removeCollected(collectedArcs, leaf));
        // The new leaf checks for circle events, using this site's y as the sweep position.
        insertResult.newLeaf.collectCircleEvents(collectedArcs::add, getPoint().y);
    }
}
