package diagram;

import geometry.Point4;

/**
 * Vertex of the diagram: the center of the circle where a circle event removed an arc.
 */
public class ArcNode {

	public final Point4 location;

	public ArcNode(final Point4 location) {
		this.location = location;
	}

	@Override
	public String toString() {
		return "Vertex" + location;
	}
}
