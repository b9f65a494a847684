package model;

/**
 * One of the two items a timing.PairFilter or PairMatcher is given; they call none of its members.
 */
public interface Item {
}
