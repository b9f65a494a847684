/*
 * Keeps WeakHandle entries in a linked list wrapped for synchronized access.
 */
package app.cache;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class WeakReferenceList
{
    public List<WeakHandle> entries = Collections.synchronizedList(new LinkedList<WeakHandle>());
}
