/*
 * Base of the beach-line binary tree: leaves hold arcs and inner nodes separate them, each node
 * linked to its parent for upward walks.
 */
package voronoi.beachline;

import geometry.Point4;

public abstract class BeachNode {

	public InnerNode parent;

	public abstract InsertResult locate(Point4 focus);

	public abstract LeafNode leftLeaf();

	public abstract LeafNode rightLeaf();

	public InnerNode getParent() {
		return this.parent;
	}

	/**
	 * No-op for a parentless node.
	 */
	public void replaceInParent(final BeachNode node) {
		if (getParent() != null) {
			if (getParent().getLeft() == this) {
				getParent().setLeft(node);
			} else {
				getParent().setRight(node);
			}
		}
	}

	public void setParent(final InnerNode parent) {
		this.parent = parent;
	}
}
