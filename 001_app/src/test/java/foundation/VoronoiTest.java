/*
 * Builds Voronoi diagrams for small site sets and checks them. checkedPairs verifies that every
 * edge vertex is equidistant from the edge's two sites with no site nearer, then returns the
 * bordering site pairs as sorted text. The tests compare those pairs and some vertex positions
 * worked out by hand.
 */
package foundation;

import diagram.ArcNode;
import diagram.Edge;
import geometry.Point4;
import voronoi.Voronoi;

import org.junit.Test;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.*;

public class VoronoiTest {
    /**
     * Planar distance between two points; only x and y are used.
     */
    static double distance(Point4 a, Point4 b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }

    /**
     * The edges as "site1|site2" pairs in a fixed order, after checking that each vertex lies on the
     * perpendicular bisector of its edge's sites with no site nearer.
     */
    static Set<String> checkedPairs(List<Point4> sites) {
        Set<String> pairs = new TreeSet<>();
        for (Edge e : new Voronoi(sites).diagram.edges) {
            for (ArcNode v : new ArcNode[]{e.vertex1, e.vertex2}) {
                // A null vertex is an open end of an unbounded edge and has no location to check.
                if (v == null) continue;
                double d = distance(v.location, e.site1);
                assertEquals(d, distance(v.location, e.site2), 1e-9);
                // The 1e-9 slack keeps a site at exactly distance d, such as the edge's own sites,
                // from failing the check.
                for (Point4 s : sites) assertTrue(distance(v.location, s) > d - 1e-9);
            }
            String a = e.site1.toString(), b = e.site2.toString();
            // Sorting the two names makes the pair independent of edge direction, and the TreeSet
            // merges repeated pairs.
            pairs.add(a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a);
        }
        return pairs;
    }

    @Test
    public void sweepBuildsTheCellsOfFourSites() {
        Point4 left = new Point4(0, 0), right = new Point4(4, 0), top = new Point4(2, 3), bottom = new Point4(2, -1);
        List<Point4> sites = List.of(left, right, top, bottom);
        // Every pair borders except left and right, which the bottom site's cell keeps apart.
        assertEquals(Set.of("(0.0, 0.0)|(2.0, -1.0)", "(0.0, 0.0)|(2.0, 3.0)", "(2.0, -1.0)|(2.0, 3.0)",
                "(2.0, -1.0)|(4.0, 0.0)", "(2.0, 3.0)|(4.0, 0.0)"), checkedPairs(sites));
        Edge middle = new Voronoi(sites).diagram.getEdgeBetween(bottom, top).get();
        assertEquals(new Point4(1.75, 1), middle.vertex1.location);
        // The bisector of bottom (2,-1) and top (2,3) is y = 1. Its ends are circumcentres:
        // (1.75,1) lies √4.0625 from left, bottom and top alike, and (2.25,1) mirrors it on the
        // right.
        assertEquals(new Point4(2.25, 1), middle.vertex2.location);
    }

    @Test
    public void aRowOfSitesAtOneHeightBordersOnlyItsNeighbours() {
        assertEquals(Set.of("(0.0, 0.0)|(1.0, 0.0)", "(1.0, 0.0)|(3.0, 0.0)"),
                checkedPairs(List.of(new Point4(0, 0), new Point4(1, 0), new Point4(3, 0))));
    }

    @Test
    public void sitesSharingAnXMeetAtTheirCircumcenter() {
        Voronoi v = new Voronoi(List.of(new Point4(0, 0), new Point4(0, 4), new Point4(3, 2)));
        assertEquals(3, v.diagram.edges.size());
        for (Edge e : v.diagram.edges) {
            // By symmetry the circumcentre has y = 2; x² + 4 = (3 - x)² gives x = 5/6. Each edge
            // starts there and runs open, with no second vertex.
            assertEquals(5 / 6.0, e.vertex1.location.x, 1e-9);
            assertEquals(2, e.vertex1.location.y, 1e-9);
            assertNull(e.vertex2);
        }
    }
}
