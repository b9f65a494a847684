/*
 * Outcome of a site insertion: the arc leaf that was split, empty for the first site, and the
 * site's new leaf.
 */
package voronoi.beachline;

import java.beans.ConstructorProperties;
import java.util.Optional;

public class InsertResult {

	public final Optional<LeafNode> splitLeaf;
	public final LeafNode newLeaf;

	@ConstructorProperties({
		"splitLeaf", "newLeaf"
	})
	public InsertResult(final Optional<LeafNode> splitLeaf, final LeafNode newLeaf) {
		this.splitLeaf = splitLeaf;
		this.newLeaf = newLeaf;
	}

}
