/*
 * Ordered list of points that findPath fills with path corners; merge collapses points that lie
 * closer together than a radius.
 */
package branevan;

import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import java.util.ArrayList;
import java.util.List;

public class PointCluster {
	public final List<Vector3> points = new ArrayList<>();
	public final List<Vector3> removed = new ArrayList<>();

	public PointCluster add(Vector3 point) {
		points.add(point);
		return this;
	}

	/**
	 * Compares squared distances against radius squared and folds each close point into the
	 * current one by halving their sum in place; for example, (0,0,0) and (1,0,0) at radius 2 give
	 * 1 < 4 and become (0.5,0,0). It then removes the folded points and rescans from the same
	 * index.
	 */
	public void merge(float radius) {
		radius *= radius;
		boolean merged = true;
		int start = 0;
		while (merged) {
			merged = false;
			for (int i = start; i < points.size(); i++) {
				Vector3 point = points.get(i);
				for (int j = 0; j < points.size(); j++) {
					if (j != i) {

						Vector3 other = points.get(j);
						if (other == point) continue;
						if (point.distanceSquared(other) < radius) {
							removed.add(other);
							point.addLocal(other);
							point.divideLocal(2);
						}
					}
				}
				if (!removed.isEmpty()) {
					points.removeAll(removed);
					removed.clear();
					start = i;
					merged = true;
					break;
				}
			}
		}
	}

	public Vector3 get(int i) {
		return points.get(i);
	}


	public int size() {
		return points.size();
	}
}
