/*
 * Beach-line leaf holding one site and the circle events attached to its arc. locate swaps this
 * leaf for a subtree of copies plus a new leaf. Neighbour lookups climb parent links to the first
 * ancestor reached from the other side, then take that side's nearest leaf. collectCircleEvents
 * tries the triples centred on this leaf and on its two neighbours each way.
 */
package voronoi.beachline;

import geometry.Point4;
import app.geometry.sweep.CircleEvent;
import app.geometry.sweep.Site;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode(callSuper = false)
public class LeafNode extends BeachNode {

  public final Point4 site;
  public final List<CircleEvent> events = new LinkedList<>();

  public LeafNode(final Point4 site) {
    this.site = site;
  }

  /**
   * Empty unless v has both a left and a right neighbour; the triple is (left, v, right).
   */
  public static Optional<CircleEvent> findCircleEvent(final LeafNode v) {
    return v.leftNeighbor().flatMap((u) -> findCircleEventPair(v, u));
  }

  public static Optional findCircleEventPair(
      final LeafNode v, final LeafNode u) {
    return v.rightNeighbor().flatMap((w) -> findCircleEventTriple(u, v, w));
  }

  public static Optional findCircleEventTriple(
      final LeafNode u, final LeafNode v, final LeafNode w) {
    return CircleEvent.tryCreate(u, v, w);
  }

  @Override
  public LeafNode leftLeaf() {
    return this;
  }

  @Override
  public LeafNode rightLeaf() {
    return this;
  }

  @Override
  public InsertResult locate(final Point4 focus) {
    final LeafNode q = new LeafNode(focus);
    BeachNode n;
    // A site level with this one splits the arc in two, with the new leaf on the side of smaller
    // x; otherwise three arcs result. Example: site (5,3) and focus (2,1) give copy, new, copy
    // grouped as ((copy,new),copy).
    if (focus.y == site.y) {
      if (focus.x < site.x) {
        n = new InnerNode(q, copy());
      } else {
        n = new InnerNode(copy(), q);
      }
    } else {
      if (focus.x < site.x) {
        n = new InnerNode(new InnerNode(copy(), q), copy());
      } else {
        n = new InnerNode(copy(), new InnerNode(q, copy()));
      }
    }
    // This leaf is detached and reported as splitLeaf; its events stay with it, as the copies
    // start with empty lists.
    replaceInParent(n);
    setParent(null);
    return new InsertResult(Optional.of(this), q);
  }

  public final LeafNode copy() {
    return new LeafNode(site);
  }

  public Optional<LeafNode> leftNeighbor() {
    InnerNode waybackNode = null;
    InnerNode node = getParent();
    if (node == null) return Optional.empty();
    BeachNode waybackBackNode = this;
    // Stops below the parentless sentinel, so a leftmost leaf gets empty.
    while (node.getParent() != null) {
      if (node.getRight() == waybackBackNode)
        return Optional.of(node.getLeft().rightLeaf());
      waybackNode = node.getParent();
      waybackBackNode = node;
      node = waybackNode;
    }
    return Optional.empty();
  }

  public Optional<LeafNode> rightNeighbor() {
    InnerNode waybackNode = null;
    InnerNode node = getParent();
    if (node == null) return Optional.empty();
    BeachNode waybackBackNode = this;
    while (node.getParent() != null) {
      if (node.getLeft() == waybackBackNode)
        return Optional.of(node.getRight().leftLeaf());
      waybackNode = node.getParent();
      waybackBackNode = node;
      node = waybackNode;
    }
    return Optional.empty();
  }

  public void collectCircleEvents(final Consumer<Site> queue, final double sweepline) {
    leftNeighbor()
      .flatMap(LeafNode::leftNeighbor)
      .flatMap(LeafNode::findCircleEvent)
      .ifPresent(queue::accept);
    // Events are passed to queue from the leftmost triple to the rightmost.
    leftNeighbor().flatMap(LeafNode::findCircleEvent).ifPresent(queue::accept);
    findCircleEvent(this).ifPresent(queue::accept);
    rightNeighbor().flatMap(LeafNode::findCircleEvent).ifPresent(queue::accept);
    rightNeighbor()
      .flatMap(LeafNode::rightNeighbor)
      .flatMap(LeafNode::findCircleEvent)
      .ifPresent(queue::accept);
  }

  public List<CircleEvent> getEvents() {
    return Collections.unmodifiableList(events);
  }

  /**
   * Promotes the sibling into the parent's slot, dropping the parent; needs a parent, else it
   * throws.
   */
  public void remove() {
    final InnerNode parent = getParent();
    parent.replaceInParent(parent.getLeft() == this ? parent.getRight() : parent.getLeft());
    setParent(null);
  }

  public void addEvent(final CircleEvent event) {
    events.add(event);
  }
}
