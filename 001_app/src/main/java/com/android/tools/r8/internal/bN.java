/*
 * Array-backed list whose contents are a[0..b), with b as the size. Slots past b are kept null so
 * removed objects are not retained. indexOf, lastIndexOf and remove(Object) compare by identity
 * (==), while removeAll uses the given collection's contains. Both add methods grow the array to
 * double its length, capped at 2147483639, or to the needed size if that is larger.
 */
package com.android.tools.r8.internal;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.RandomAccess;

public final class bN extends m1_2
    implements RandomAccess, Cloneable, Serializable {
  public int b;
  public transient Object[] a;

  public bN(int capacity) {
    if (capacity < 0) {
      throw new IllegalArgumentException("Initial capacity (" + capacity
          + ") is negative");
    }
    a = new Object[capacity];
  }

  /**
   * Removes [from, to) once M2.a has checked the bounds against b. For example, size 5 with from 1
   * and to 3 copies elements 3 and 4 to slots 1 and 2, sets the size to 3 and nulls slots 3 and 4.
   */
  @Override
  public final void a(int from, int to) {
    M2.a(b, from, to);
    System.arraycopy(a, to, a, from, b - to);
    int oldSize = b;
    int removed = to - from;
    b = oldSize - removed;
    while (true) {
      int remaining = removed - 1;
      if (removed == 0) {
        break;
      }
      a[b + remaining] = null;
      removed = remaining;
    }
  }

  @Override
  public void add(int index, Object element) {
    j(index);
    int required = b + 1;
    Object[] current = a;
    if (required > current.length) {
      // Doubling is done in long so large lengths cannot overflow int. The max with required lets
      // an empty array grow: length 0 becomes 1, and length 10 becomes 20.
      Object[] grown = new Object[(int) Math.max(Math.min(current.length * 2L, 2147483639L), required)];
      System.arraycopy(a, 0, grown, 0, b);
      a = grown;
    }
    // Elements from index onward shift right one place to open the slot.
    if (index != b) {
      System.arraycopy(a, index, a, index + 1, b - index);
    }
    a[index] = element;
    b += 1;
  }

  @Override
  public final boolean add(Object element) {
    int required = b + 1;
    Object[] current = a;
    if (required > current.length) {
      Object[] grown = new Object[(int) Math.max(Math.min(current.length * 2L, 2147483639L), required)];
      System.arraycopy(a, 0, grown, 0, b);
      a = grown;
    }
    a[b++] = element;
    return true;
  }

  @Override
  public final void clear() {
    // Only the used part is nulled, and the capacity stays.
    Arrays.fill(a, 0, b, null);
    b = 0;
  }

  @Override
  public final Object clone() {
    // The copy's array has exactly b slots, so its capacity equals the size.
    bN copy = new bN(b);
    System.arraycopy(a, 0, copy.a, 0, b);
    copy.b = b;
    return copy;
  }

  @Override
  public final Object get(int index) {
    if (index >= b) {
      throw new IndexOutOfBoundsException(x4_2.a("Index (", index,
          ") is greater than or equal to list size (").append(b).append(")").toString());
    }
    return a[index];
  }

  @Override
  public final int indexOf(Object element) {
    for (int i = 0; i < b; ++i) {
      // Identity test: an equal but distinct object is not found.
      if (element == a[i]) {
        return i;
      }
    }
    return -1;
  }

  @Override
  public final boolean isEmpty() {
    return b == 0;
  }

  @Override
  public final cG listIterator(int index) {
    j(index);
    return new aN(this, index);
  }

  @Override
  public final int lastIndexOf(Object element) {
    int remaining = b;
    while (true) {
      // Counts down from b - 1, returning the highest matching index, or -1 if none matches.
      int i = remaining - 1;
      if (remaining == 0) {
        return -1;
      }
      if (element == a[i]) {
        return i;
      }
      remaining = i;
    }
  }

  @Override
  public final Object remove(int index) {
    int oldSize = b;
    if (index >= oldSize) {
      throw new IndexOutOfBoundsException(x4_2.a("Index (", index,
          ") is greater than or equal to list size (").append(b).append(")").toString());
    }
    Object[] elements = a;
    Object removed = elements[index];
    b = oldSize - 1;
    if (index != b) {
      System.arraycopy(elements, index + 1, elements, index, b - index);
    }
    // After the left shift, the old last slot is nulled to drop its reference.
    a[b] = null;
    return removed;
  }

  @Override
  public final boolean remove(Object element) {
    int index = indexOf(element);
    if (index == -1) {
      return false;
    }
    remove(index);
    return true;
  }

  @Override
  public final boolean removeAll(Collection collection) {
    Object[] elements = a;
    int i = 0;
    int kept = 0;
    // Compacts in place: kept elements slide to the front in order, then the tail from kept to the
    // old size is nulled. Returns whether any element was removed.
    while (i < b) {
      if (!collection.contains(elements[i])) {
        elements[kept++] = elements[i];
      }
      ++i;
    }
    int oldSize = b;
    Arrays.fill(elements, kept, oldSize, (Object) null);
    boolean changed = b != kept;
    b = kept;
    return changed;
  }

  @Override
  public final Object set(int index, Object element) {
    if (index >= b) {
      throw new IndexOutOfBoundsException(x4_2.a("Index (", index,
          ") is greater than or equal to list size (").append(b).append(")").toString());
    }
    Object[] elements = a;
    Object previous = elements[index];
    elements[index] = element;
    return previous;
  }

  @Override
  public final int size() {
    return b;
  }
}
