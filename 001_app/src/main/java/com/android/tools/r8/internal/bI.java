/*
 * Resolves a type to its definition through iI.l(b) and passes it to the abstract a(definition).
 * Returns ze_2.a() when no definition is found.
 */
package com.android.tools.r8.internal;

abstract class bI extends hI {
  public final iI b;

  private bI(iI owner) {
    super(null);
    b = owner;
  }

  public bI(iI owner, cr1 marker) {
    this(owner);
  }

  public final ze_2 a(com.android.tools.r8.graph.q2_2 type) {
    com.android.tools.r8.graph.p0_2 definition = iI.l(b).c(type);
    return definition != null ? a(definition) : ze_2.a();
  }
}
