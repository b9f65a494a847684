/*
 * Decides whether two Item objects match, returning true or false.
 */
package timing;

import model.Item;

public interface PairMatcher {

	boolean match(Item a, Item b);
}
