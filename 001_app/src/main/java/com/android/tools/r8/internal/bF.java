/*
 * Read-only list iterator over cF's array c, starting at position 0. aF's b() and d() supply each
 * index that is read, and add and set always throw UnsupportedOperationException.
 */
package com.android.tools.r8.internal;

final class bF extends aF
    implements cG {
  public final cF f;

  public bF(cF list) {
    super(list, 0);
    f = list;
  }

  @Override
  public final void add(Object obj) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final Object next() {
    return f.c[super.b()];
  }

  @Override
  public final Object previous() {
    return f.c[super.d()];
  }

  @Override
  public final void set(Object obj) {
    throw new UnsupportedOperationException();
  }
}
