package diagram;

import geometry.Point4;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import lombok.Getter;

/**
 * The diagram the sweep's events build: the sites and the edges between the cells of neighbouring
 * sites. At most one edge joins two sites.
 */
@Getter
public class EventQueue {

	public final Collection<Point4> sites;
	public final List<Edge> edges = new ArrayList<>();

	public EventQueue(final Collection<Point4> sites) {
		this.sites = sites;
	}

	public void addEdge(final Edge edge) {
		edges.add(edge);
	}

	/**
	 * The edge between the cells of a and b, in either order.
	 */
	public Optional<Edge> getEdgeBetween(final Point4 a, final Point4 b) {
		return edges.stream()
			.filter(e -> e.site1.equals(a) && e.site2.equals(b) || e.site1.equals(b) && e.site2.equals(a))
			.findFirst();
	}
}
