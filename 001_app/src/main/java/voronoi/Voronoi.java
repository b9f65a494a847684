package voronoi;

import app.geometry.sweep.PointSite;
import app.geometry.sweep.Site;
import diagram.EventQueue;
import geometry.Point4;
import voronoi.beachline.Beachline;

import java.util.Collection;
import java.util.Comparator;
import java.util.PriorityQueue;

/**
 * Runs the beach-line sweep over a set of sites: site and circle events leave the queue from the
 * highest y down (left first at one height), and each one updates the beach line and the
 * diagram's edges.
 */
public class Voronoi {

	public final EventQueue diagram;

	public Voronoi(final Collection<Point4> sites) {
		diagram = new EventQueue(sites);
		final Beachline beachline = new Beachline();
		// Events at one height leave from left to right, so a row of sites at the top splits the
		// beach line in order.
		final PriorityQueue<Site> queue = new PriorityQueue<>(
			Comparator.<Site>naturalOrder().thenComparingDouble(e -> e.getPoint().x));
		sites.forEach(s -> queue.add(new PointSite(s)));
		while (!queue.isEmpty()) {
			queue.poll().collectEvents(queue, beachline, diagram);
		}
	}
}
