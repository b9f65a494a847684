/*
 * Gives ZB entries value semantics from a count a() and an element b(). Two entries are equal when
 * their counts match and qG.a accepts their elements. The hash is the count XOR the element's
 * hash, with null counting as 0.
 */
package com.android.tools.r8.internal;

abstract class bC implements ZB {
  public bC() {}

  @Override
  public final boolean equals(Object other) {
    if (!(other instanceof ZB)) {
      return false;
    }
    ZB entry = (ZB) other;
    return a() == entry.a() && qG.a(b(), entry.b());
  }

  @Override
  public final int hashCode() {
    Object element = b();
    return a() ^ (element == null ? 0 : element.hashCode());
  }

  @Override
  public final String toString() {
    String text = String.valueOf(b());
    int count = a();
    // A count of 1 prints only the element; element "foo" with count 3 prints "foo x 3".
    return count == 1
        ? text
        : new StringBuilder(text.length() + 14)
            .append(text)
            .append(" x ")
            .append(count)
            .toString();
  }
}
