/*
 * Accepts or rejects a class for the check named CheckSyntheticClasses. Unless b.h() holds, a
 * class whose d passes c.h is rejected. Otherwise, with b.f() on, the result is c.c(clazz), and
 * with b.f() off the class passes.
 */
package com.android.tools.r8.internal;

public final class b9_2 extends SP {

  private final com.android.tools.r8.utils.v1_2.h_2 b;
  private final com.android.tools.r8.synthesis.D c;

  public b9_2(com.android.tools.r8.graph.m_2 app) {
    b = app.W().L0();
    c = app.B();
  }

  @Override
  public final boolean a(com.android.tools.r8.graph.l2_2 clazz) {
    if (!b.h()) {
      if (c.h(clazz.d)) {
        return false;
      }
    }
    if (!b.f()) {
      return true;
    }
    return c.c(clazz);
  }

  @Override
  public final String e() {
    return "CheckSyntheticClasses";
  }
}
