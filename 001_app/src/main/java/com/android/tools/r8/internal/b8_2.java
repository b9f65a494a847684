/*
 * Represents one push in a chain of g8_2 nodes. The new entry c is built from the previous node's
 * d() and the pushed value, and the depth becomes previous.b + 1. d() reports the slot after this
 * entry, which the next push takes. Applying the node runs the inherited a first, then stores the
 * value into state.d if the index fits. Lookups of other indexes fall through to a.
 */
package com.android.tools.r8.internal;

final class b8_2 extends g8_2 {
  private static final boolean $assertionsOff;

  static {
    $assertionsOff = true;
  }

  private final c8_2 c;

  public b8_2(g8_2 previous, f8_2 value) {
    super(previous.b + 1, previous, null);
    this.c = c8_2.b(previous.d(), value);
    if (!$assertionsOff && !(100000 <= c.a && c.a < 200000)) {
      throw new AssertionError();
    }
  }

  @Override
  public final void a(Z7 state) {
    a.a(state);
    int index = c8_2.b(c.a);
    f8_2[] values = state.d;
    if (index < values.length) {
      values[c8_2.b(c.a)] = c8_2.a(c);
    }
  }

  @Override
  public final c8_2 b(int index) {
    return index == c8_2.b(c.a) ? c : a.b(index);
  }

  @Override
  public final c8_2 c() {
    return c;
  }

  @Override
  public final int d() {
    return c8_2.b(c.a) + 1;
  }

  @Override
  public final String toString() {
    return a.toString() + "; push(" + c8_2.a(c) + ")";
  }
}
