/*
 * Item check tied to a cO owner. When cO.o(h).b() holds and the item's type after b(a()) passes
 * O0(), the item is rejected if cO.n(h) finds a definition with H1(). Otherwise it records
 * Boolean.TRUE through a and returns true. All other items return false.
 */
package com.android.tools.r8.internal;

final class bO extends com.android.tools.r8.shaking.r4_2 {
  public final cO h;

  public bO(
      cO owner,
      com.android.tools.r8.graph.m_2 app,
      com.android.tools.r8.graph.y5_2 context) {
    super(app, context);
    h = owner;
  }

  @Override
  public final boolean a(com.android.tools.r8.graph.q0_2 item) {
    if (cO.o(h).b()) {
      com.android.tools.r8.graph.q2_2 type = item.getType().b(a());
      if (type.O0()) {
        com.android.tools.r8.graph.p0_2 definition = cO.n(h).c(type);
        if (definition != null && definition.H1()) {
          return false;
        }
        a(Boolean.TRUE);
        return true;
      }
    }
    return false;
  }
}
