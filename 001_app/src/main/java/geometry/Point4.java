package geometry;

import lombok.EqualsAndHashCode;

/**
 * A point of the plane: a site of the sweep or the place of a diagram vertex.
 */
@EqualsAndHashCode
public class Point4 {

	public final double x;
	public final double y;

	public Point4(final double x, final double y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}
