/*
 * Represents the point where the middle of three consecutive beachline arcs vanishes in a
 * sweep-line Voronoi build. tryCreate makes an event only when the three sites turn the required
 * way and their circle is finite. The constructor registers the event on all three leaves so later
 * changes can find and drop it. When processed, collectEvents checks the queue's sites against the
 * circle, removes the middle arc, and joins the two bordering edges at the circle center. It also
 * starts a new edge between the outer sites and asks those outer leaves for follow-up events.
 */
package app.geometry.sweep;

import math.MathUtil;

import diagram.ArcNode;
import diagram.Edge;
import diagram.EventQueue;
import geometry.Point4;

import voronoi.beachline.Beachline;
import voronoi.beachline.LeafNode;

import java.util.Collection;
import java.util.Optional;

public class CircleEvent extends Site {

    /**
     * The three consecutive leaves; the middle one is the arc this event removes.
     */
    public final LeafNode firstSite;
    public final LeafNode secondSite;
    public final LeafNode thirdSite;
    public final Circle circle;

    public static class Circle {
        public final Point4 center;

        public final double radius;

        /**
         * Picks an order whose two consecutive pairs differ in x, so circumcenter never divides by
         * a zero x difference. Example: A(0,0), B(0,2), C(2,0) fail the first two tests on equal
         * x, and the third branch calls circumcenter(B, C, A).
         */
        public Circle(Point4 first, Point4 second, Point4 third) {
            Point4 calculatedCenter;
            if (first.x != second.x
                    && second.x != third.x) {
                calculatedCenter = circumcenter(first, second, third);
            }
            else if (second.x != first.x
                    && third.x != first.x) {
                calculatedCenter = circumcenter(second, first, third);
            }
            else if (second.x != third.x
                    && first.x != third.x) {
                calculatedCenter = circumcenter(second, third, first);
            }
            else {
                // No usable pair of points; a NaN center marks the circle as invalid
                calculatedCenter = new Point4(Double.NaN, Double.NaN);
            }
            this.center = calculatedCenter;
            // The radius is measured to the second point; a NaN center makes it NaN, which isValid
            // rejects.
            this.radius = Math.sqrt(MathUtil.square(second.x - calculatedCenter.x) + MathUtil.square(second.y - calculatedCenter.y));
        }

        /**
         * Intersects perpendicular bisectors using the slopes of ab and bc, and takes y from the
         * ab bisector unless that slope is 0. Example a(0,0), b(1,1), c(2,0): slopes 1 and -1,
         * centerX = (0 - 1 - 3) / -4 = 1, centerY = -(0.5)/1 + 0.5 = 0, center (1,0). Collinear
         * points give equal slopes and a zero denominator, so the center is not finite.
         */
        public static Point4 circumcenter(Point4 a, Point4 b, Point4 c) {
            double slopeA = ((b.y - a.y) / (b.x - a.x));
            double slopeB = ((c.y - b.y) / (c.x - b.x));
            double centerX = (slopeA * slopeB * (a.y - c.y) + slopeB * (a.x + b.x) - slopeA * (b.x + c.x)) / (2 * (slopeB - slopeA));
            if (slopeA != 0) {
                double centerY = (-(centerX - (a.x + b.x) / 2) / slopeA) + ((a.y + b.y) / 2);
                return new Point4(centerX, centerY);
            }
            else {
                double centerY = (-(centerX - (b.x + c.x) / 2) / slopeB) + ((b.y + c.y) / 2);
                return new Point4(centerX, centerY);
            }
        }

        /**
         * Strictly inside with a 1e-5 margin, so the three sites lying on the circle do not count.
         */
        public boolean contains(Point4 p) {
            var distance = Math.sqrt(MathUtil.square(p.x - center.x) + MathUtil.square(p.y - center.y));
            return distance < radius - 1e-5;
        }

        public boolean isValid() {
            return Double.isFinite(radius);
        }

        @Override
        public String toString() {
            return "VertexEvent.Circle(center=" + center + ", radius=" + radius + ")";
        }
    }

    public CircleEvent(LeafNode firstSite, LeafNode secondSite, LeafNode thirdSite, Circle circle) {
        // Site ordering puts higher y first, so the event is reached when the sweep hits the
        // circle's lowest point.
        super(new Point4(circle.center.x, circle.center.y - circle.radius));
        this.firstSite = firstSite;
        this.secondSite = secondSite;
        this.thirdSite = thirdSite;
        this.circle = circle;
        // Register this event with each of its sites
        firstSite.addEvent(this);
        secondSite.addEvent(this);
        thirdSite.addEvent(this);
    }

    public static Optional<CircleEvent> tryCreate(LeafNode firstSite, LeafNode secondSite, LeafNode thirdSite) {
        Point4 A = firstSite.getSite();
        Point4 B = secondSite.getSite();
        Point4 C = thirdSite.getSite();
        // Cross-product sign of the turn A to B to C; zero or negative means no event. Example
        // A(0,2), B(1,0), C(2,2): 2*(-1) - (-2)*(-1) = -4, so no event.
        boolean convex = (A.y - B.y) * (B.x - C.x) - (B.y - C.y) * (A.x - B.x) > 0;
        // We might have a valid event site
        if (convex) {
            Circle circle = new Circle(A, B, C);
            if (circle.isValid()) {
                return Optional.of(new CircleEvent(firstSite, secondSite, thirdSite, circle));
            }
        }
        return Optional.empty();
    }

    @Override
    public void collectEvents(Collection<Site> collectedArcNodes, Beachline beachline, EventQueue eventQueue) {
        // The event is only valid if no site lies inside the circle
        if (eventQueue.getSites().stream().noneMatch(circle::contains)) {
            // Remove the middle arc
            secondSite.remove();
            // Drops every event registered on the removed middle leaf, this one included, from the
            // pending collection.
            secondSite.getEvents().forEach(collectedArcNodes::remove);
            // The circle center becomes a new vertex
            ArcNode newArcNode = new ArcNode(circle.center);

            // Attach the vertex to the edge between the first and second sites
            eventQueue.getEdgeBetween(firstSite.getSite(), secondSite.getSite())
                    .get().addVertex(newArcNode);
            // Attach the vertex to the edge between the third and second sites
            eventQueue.getEdgeBetween(thirdSite.getSite(), secondSite.getSite())
                    .get().addVertex(newArcNode);
            // Add a new edge between the first and third sites
            Edge newEdge = new Edge(firstSite.getSite(), thirdSite.getSite());
            // The new edge starts at this vertex and joins the outer sites, whose arcs now touch.
            eventQueue.addEdge(newEdge);
            newEdge.addVertex(newArcNode);

            // Look for new circle events on the neighbouring sites
            firstSite.collectCircleEvents(collectedArcNodes::add, getPoint().y);
            // Both follow-up searches use this event's y as the sweep position.
            thirdSite.collectCircleEvents(collectedArcNodes::add, getPoint().y);
        }
    }

}
