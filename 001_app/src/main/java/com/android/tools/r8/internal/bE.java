/*
 * Base for checks that test a long value through the abstract a(long) and store a long c, which
 * i() returns. When info marks the entry at h() as known, the result is G1.b only if its value is
 * a ZP whose long passes a(long); otherwise it is wC.b. Entries not known there are delegated to
 * a(info.b(h()), state). The instruction form accepts only an operand that passes Rm::B1 and whose
 * long constant passes a(long).
 */
package com.android.tools.r8.internal;

public abstract class bE extends IP {

  public static final boolean $assertionsDisabled$;

  static {
    $assertionsDisabled$ = true;
  }

  private final long c;

  public bE(int index, long c) {
    super(index);
    this.c = c;
  }

  @Override
  public final JP a(
      com.android.tools.r8.graph.m_2 app,
      com.android.tools.r8.graph.proto.c_2 info,
      OP state) {
    if (info.a(h()).c()) {
      com.android.tools.r8.graph.proto.h_2 entry = info.a(h()).a();
      if (!entry.h()) {
        if (!$assertionsDisabled$) {
          throw new AssertionError();
        }
        return wC.b;
      }
      t1_2 value = entry.f();
      return value instanceof ZP && a(value.e().H())
          ? G1.b
          : wC.b;
    }
    if (!$assertionsDisabled$ && info.c(h())) {
      throw new AssertionError();
    }
    return a(info.b(h()), state);
  }

  public abstract boolean a(long value);

  @Override
  public final boolean a(xr instruction) {
    xW operand = b(instruction).m();
    return operand.b(Rm::B1) && a(operand.q().E().P2());
  }

  public final long i() {
    return c;
  }
}
