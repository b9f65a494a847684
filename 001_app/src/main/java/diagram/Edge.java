package diagram;

import geometry.Point4;

/**
 * Edge of the diagram between the cells of two sites: part of their perpendicular bisector, ended by
 * up to two vertices. A missing vertex leaves that end open.
 */
public class Edge {

	public final Point4 site1;
	public final Point4 site2;
	public ArcNode vertex1;
	public ArcNode vertex2;

	public Edge(final Point4 site1, final Point4 site2) {
		this.site1 = site1;
		this.site2 = site2;
	}

	/**
	 * Fills the first free end.
	 */
	public void addVertex(final ArcNode vertex) {
		if (vertex1 == null) {
			vertex1 = vertex;
		} else {
			vertex2 = vertex;
		}
	}

	@Override
	public String toString() {
		return "Edge(" + site1 + ", " + site2 + ", " + vertex1 + ", " + vertex2 + ")";
	}
}
