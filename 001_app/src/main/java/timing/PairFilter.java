/*
 * Yes-or-no test applied to a pair of Item objects.
 */
package timing;

import model.Item;

public interface PairFilter {

    boolean accept(Item a, Item b);
}
