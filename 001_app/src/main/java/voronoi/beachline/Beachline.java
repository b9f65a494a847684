/*
 * Stores the beach line under a fixed sentinel root whose left child is the real top; insertSite
 * descends to the arc above a new site, or makes the first leaf.
 */
package voronoi.beachline;

import geometry.Point4;

import java.util.Optional;

public class Beachline {

	/**
	 * The sentinel itself has no parent, which is where LeafNode's neighbour walks stop.
	 */
	public final InnerNode root = new InnerNode();

	public void setRoot(final BeachNode node) {
		root.setLeft(node);
	}

	public BeachNode getTop() {
		return root.getLeft();
	}

	public InsertResult insertSite(final Point4 site) {
		final BeachNode b = getTop();
		if (b != null) {
			return b.locate(site);
		} else {
			final LeafNode l = new LeafNode(site);
			setRoot(l);
			return new InsertResult(Optional.empty(), l);
		}
	}

	@Override
	public String toString() {
		final StringBuilder s = new StringBuilder();
		s.append("Beachline(");
		if (getTop() != null) {
			Optional<LeafNode> current = Optional.of(getTop().leftLeaf());
			while (current.isPresent()) {
				s.append(current.get().getSite()).append(',');
				current = current.flatMap(n -> n.rightNeighbor());
			}
		}
		s.append(")");
		return s.toString();
	}
}
