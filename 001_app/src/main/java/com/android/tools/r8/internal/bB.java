/*
 * Maps int indexes to WG values, returning K1.a for any absent index. The shared instance b wraps
 * an empty xp, so every lookup on it yields K1.a.
 */
package com.android.tools.r8.internal;

public final class bB {

  private static final boolean $assertionsOff;
  public static final bB b;

  static {
    $assertionsOff = true;
    b = new bB();
  }

  private final mp a;

  private bB() {
    a = new xp();
  }

  public bB(xp map) {
    if (!$assertionsOff && map.isEmpty()) {
      throw new AssertionError();
    }
    a = map;
  }

  public final WG a(int index) {
    return (WG) a.getOrDefault(index, K1.a);
  }
}
