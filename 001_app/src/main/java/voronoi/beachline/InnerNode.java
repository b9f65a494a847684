/*
 * Inner beach-line node between the last arc of its left subtree and the first arc of its right
 * subtree; locate finds where those two arcs cross and descends toward the side the site lies on.
 */
package voronoi.beachline;

import geometry.Point4;
import math.MathUtil;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class InnerNode extends BeachNode {

	public BeachNode left, right;

	public InnerNode() {

	}

	public InnerNode(final BeachNode left, final BeachNode right) {
		setLeft(left);
		setRight(right);
	}

	@Override
	public LeafNode leftLeaf() {
		return left.leftLeaf();
	}

	@Override
	public LeafNode rightLeaf() {
		return right.rightLeaf();
	}

	@Override
	public InsertResult locate(final Point4 focus) {
		final Point4 pi = left.rightLeaf().getSite();
		final Point4 pj = right.leftLeaf().getSite();
		final double pix = pi.x;
		final Point4 d = new Point4((pj.x - pix), pj.y - focus.y);
		final Point4 p = new Point4(0, pi.y - focus.y);
		// x offset from pi where the two neighbouring arcs meet
		double sx;
		// Heights are measured from the sweep line at focus.y, and x from pi. Example: pi=(0,2),
		// pj=(4,4), focus.y=0 gives sj=sqrt(160)≈12.65 and sx=(8−12.65)/(−2)≈2.32, where both
		// parabolas reach y≈2.35.
		if (Double.compare(p.y, d.y) == 0) {
			sx = d.x / 2.0;
		} else if (p.y == 0.0) {
			sx = p.x;
		} else if (d.y == 0.0) {
			sx = d.x;
		} else {
			final double sj = Math.sqrt(p.y * d.y * (MathUtil.square(p.y - d.y) + MathUtil.square(d.x)));
			sx = (d.x * p.y - sj) / (p.y - d.y);
		}
		final double x = pix + sx;
		return (focus.x < x ? left : right).locate(focus);
	}

	/**
	 * Also sets the child's parent link, so a null child throws.
	 */
	public void setLeft(final BeachNode left) {
		this.left = left;
		left.setParent(this);
	}

	public void setRight(final BeachNode right) {
		this.right = right;
		right.setParent(this);
	}

	@Override
	public String toString() {
		return "InnerBeachNode(leftChild=" + getLeft() + ", rightChild=" + getRight() + ")";
	}
}
