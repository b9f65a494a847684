/*
 * Iterates the dM map, whose keys are placed by identity hash and probed linearly, with a boolean
 * value per key. When d is set, it first returns the special slot f.e, then scans the key array
 * backwards from f.e - 1. c counts the entries left, and b holds the last returned slot, or -1
 * when there is none. Entries that remove() shifts past the cursor are queued in e and served once
 * the scan goes below 0.
 */
package com.android.tools.r8.internal;

import java.util.NoSuchElementException;

abstract class bM {
  public bN e;
  public final dM f;
  public int a;
  public int b;
  public int c;
  public boolean d;

  private bM(dM map) {
    f = map;
    a = map.e;
    b = -1;
    c = map.g;
    d = map.d;
  }

  public bM(dM map, int marker) {
    this(map);
  }

  public final int a() {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    c--;
    if (d) {
      d = false;
      return b = f.e;
    }
    Object[] keys = f.a;
    while (true) {
      int pos = a - 1;
      a = pos;
      if (pos < 0) {
        // Entries moved behind the cursor by remove() are served from e.
        b = Integer.MIN_VALUE;
        // A negative a encodes an index into e: a = -1 reads e.get(0) and a = -2 reads e.get(1).
        // The key's current slot is found by probing from its hash.
        Object key = e.get(-pos - 1);
        int slot = wj.a(System.identityHashCode(key));
        while (true) {
          slot &= f.c;
          if (key == keys[slot]) {
            return slot;
          }
          slot++;
        }
      }
      if (keys[pos] != null) {
        b = pos;
        return pos;
      }
    }
  }

  public final boolean hasNext() {
    return c != 0;
  }

  public void remove() {
    int last = b;
    if (last == -1) {
      throw new IllegalStateException();
    }
    int nullSlot = f.e;
    if (last != nullSlot) {
      int pos = a;
      if (pos >= 0) {
        Object[] keys = f.a;
        while (true) {
          // Backward-shift deletion: later keys in the probe run move into the hole so lookups
          // never meet a gap; an empty slot ends the run.
          int next = last + 1 & f.c;
          while (true) {
            Object key = keys[next];
            if (key == null) {
              keys[last] = null;
              f.g--;
              b = -1;
              return;
            }
            int mask = f.c;
            int slot = wj.a(System.identityHashCode(key)) & mask;
            // The key at next moves into last unless its home slot lies cyclically in (last,
            // next]. For example, with mask 7, last 2 and next 4, home slot 3 stays, while home
            // slots 1 and 5 move.
            if (last <= next ? last >= slot || slot > next : last >= slot && slot > next) {
              // A key moving from a lower index to a higher one lands in a slot the backward scan
              // has already passed, so it is queued in e so that it is still returned.
              if (next < last) {
                if (e == null) {
                  e = new bN(2);
                }
                e.add(keys[next]);
              }
              keys[last] = key;
              boolean[] values = f.b;
              values[last] = values[next];
              last = next;
              break;
            }
            next++;
            next &= mask;
          }
        }
      }
      // For an entry served from e, the key is removed through f.c and its place in e is set to
      // null.
      f.c(e.set(-pos - 1, null));
      b = -1;
      return;
    }
    // Removing the special slot clears flag d and the slot's key and decrements the size.
    f.d = false;
    f.a[nullSlot] = null;
    f.g--;
    b = -1;
  }
}
