/*
 * Builds, at construction, the set e of types that have keep rules. Each class of the app is
 * checked against the keep information for the class itself and for each of its members, and the
 * class counts as kept if any of them matches. The filter named NoKeepRules then accepts only
 * classes whose type is absent from e.
 */
package com.android.tools.r8.internal;

import java.util.Set;

public final class bD extends SP {

  private final Set e = xP.c();
  private final com.android.tools.r8.graph.m_2 b;
  private final com.android.tools.r8.shaking.i1_2 c;
  private final com.android.tools.r8.utils.v1_2 d;

  public bD(com.android.tools.r8.graph.m_2 app) {
    b = app;
    c = app.v();
    d = app.W();
    ((com.android.tools.r8.graph.j) app.f()).d().forEach(clazz -> b(clazz));
  }

  private void b(com.android.tools.r8.graph.l2_2 clazz) {
    boolean kept;
    com.android.tools.r8.graph.q2_2 type = clazz.getType();
    kept =
        c.a(clazz).c((com.android.tools.r8.shaking.K0) d);
    for (com.android.tools.r8.graph.V0 member :
        (Iterable<com.android.tools.r8.graph.V0>) clazz.J1()) {
      if (c.a(member, clazz).c((com.android.tools.r8.shaking.K0) d)) {
        // Besides marking the class kept, a matching member adds to e whatever Tr.b yields for its
        // reference after b.a() is applied.
        Tr.a(Tr.b(member.getReference().a(b.a()), ar1.a), e);
        kept = true;
      }
    }
    if (kept) {
      e.add(type);
    }
  }

  @Override
  public final boolean a(com.android.tools.r8.graph.l2_2 clazz) {
    return !e.contains(clazz.getType());
  }

  @Override
  public final String e() {
    return "NoKeepRules";
  }
}
