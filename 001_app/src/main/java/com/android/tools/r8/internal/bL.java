/*
 * Replaces instructions whose result optimization info gives as a single value fQ; the xA base
 * calls one a(...) overload per instruction kind. Field reads (AR static, ym otherwise) and
 * invokes first check resolution, static-ness and liveness, and let the base a(...) act on lens
 * rules. They then take the value from optimization info. If the value can be materialized in the
 * context, it takes over the out value's uses and is inserted at the iterator. Field writes (BR,
 * Jm) and E2 get narrower rewrites. The shared r_2 instance c is told about each field whose read
 * was replaced.
 */
package com.android.tools.r8.internal;

import java.util.Set;
import java.util.function.Function;

public final class bL extends xA {

  public static final boolean $assertionsDisabled$;
  private static final com.android.tools.r8.ir.optimize.info.r_2 c;

  static {
    $assertionsDisabled$ = true;
    c = com.android.tools.r8.ir.optimize.info.r_2.b();
  }

  public bL(com.android.tools.r8.graph.m_2 app) {
    super(app);
  }

  private static Boolean a(com.android.tools.r8.graph.Z0 field, Ei info) {
    return Boolean.valueOf(info.b(field));
  }

  /**
   * Shared path for AR and ym reads. Every case it cannot settle returns early and leaves the
   * instruction unchanged.
   */
  private void a(jk code, Set set, Y3 blocks, Um iterator, Tg instruction) {
    com.android.tools.r8.graph.Z0 field = instruction.getField();
    com.android.tools.r8.graph.c3_2.a_2 resolution =
        ((com.android.tools.r8.shaking.i_2) a.f()).c(field).l();
    // For an unresolved field, the read is replaced through iterator.d(code.i()) only when the
    // base's a(...) reports info.b(field), with FALSE as the default. Nothing else is attempted.
    if (resolution == null) {
      Function function = (Function<Ei, Boolean>) info -> a(field, info);
      if (((Boolean) a.a((Object) Boolean.FALSE, function)).booleanValue()) {
        iterator.d(code.i());
      }
      return;
    }
    com.android.tools.r8.graph.r0_2 target = resolution.r();
    com.android.tools.r8.graph.U0 definition = (com.android.tools.r8.graph.U0) target.e();
    boolean definitionIsStatic = definition.E0();
    boolean instructionIsStatic = instruction instanceof AR;
    // A static read of an instance field, or the reverse, is left untouched.
    if (definitionIsStatic != instructionIsStatic) {
      return;
    }
    // Static reads for which f1() holds are handed to iterator.a with the field's B0() and go no
    // further.
    if (instructionIsStatic && instruction.f1()) {
      iterator.a(a, code, field.B0());
      return;
    }
    // Targets that fail the liveness test are not rewritten: w5_2 targets use the app info's b,
    // and others use the lens's a.
    if (target instanceof com.android.tools.r8.graph.w5_2
        ? !((com.android.tools.r8.shaking.i_2) a.f())
            .b(a, (com.android.tools.r8.graph.Z0) target.getReference())
        : !a.t().a(target)) {
      return;
    }
    com.android.tools.r8.shaking.l_2 lens = a.t();
    // If the base consumes the read through the lens rules for the target, this method stops here.
    if (a(code, set, blocks, iterator, instruction, lens.a(target.getReference()))) {
      return;
    }
    t1_2 value;
    // Value choice when the field type fails b(a): use X0() info if c(definition) holds, with
    // instance fields falling back to the receiver's object value. Static fields otherwise use
    // Y0(), and other instance fields use a.b().a(0L). Types passing b(a) always get a.b().a(0L).
    if (!field.getType().b(a)) {
      if (((com.android.tools.r8.shaking.i_2) a.f()).c(definition)) {
        value = definition.X0().f();
        if (value.isUnknown() && !definition.E0()) {
          t1_2 objectValue = instruction.T().e().a(a, code.h());
          if (objectValue.v()) {
            value = objectValue.t().a(definition);
          }
        }
      } else if (definition.E0()) {
        value = definition.Y0().a(a.b());
        if (!$assertionsDisabled$
            && !definition.X0().f().isUnknown()
            && definition.Z0()
            && !value.equals(definition.X0().f())) {
          throw new AssertionError();
        }
      } else {
        value = a.b().a(0L);
      }
    } else {
      value = a.b().a(0L);
    }
    if (value.g()) {
      fQ singleValue = value.j();
      // Replacing a read of a field with a read of that same field gains nothing, so that case
      // stops.
      if (singleValue.B() && singleValue.p().F() == field) {
        return;
      }
      if (singleValue.b(a, code.h())) {
        U3 block = instruction.h();
        com.android.tools.r8.graph.y5_2 context = code.h();
        zH localInfo = instruction.Y0();
        Rm replacement = singleValue.a(a, code.h(), code.e, instruction);
        // The touched values go into set before g moves the out value's uses onto the
        // replacement's out value.
        set.addAll(instruction.b().a());
        instruction.b().g(replacement.b());
        // ym reads go through iterator.a(a, context), and static reads pass target.t() instead.
        if (instruction instanceof ym) {
          iterator.a(a, context);
        } else {
          if (!$assertionsDisabled$ && !instructionIsStatic) {
            throw new AssertionError();
          }
          iterator.a(a, code, target.t());
        }
        replacement.b(localInfo);
        // When block.D() holds, the replacement is added to the block returned by iterator.a(code,
        // blocks, a.W()) instead of at the current position.
        if (block.D()) {
          iterator.a(code, blocks, a.W()).a(code).add(replacement);
        } else {
          iterator.add(replacement);
        }
        // Records definition in the shared r_2 instance c.
        c.b(definition);
      }
    }
  }

  @Override
  public final void a(
      jk code,
      com.android.tools.r8.graph.y5_2 context,
      Set set,
      Y3 blocks,
      Um iterator,
      xr invoke) {
    // Invokes for which f1() holds are skipped. So are invokes whose method B0() fails O0() and
    // invokes that do not resolve.
    if (invoke.f1()) {
      return;
    }
    com.android.tools.r8.graph.e2_2 method = invoke.S2();
    if (!method.B0().O0()) {
      return;
    }
    com.android.tools.r8.graph.R4.c_2 resolution =
        ((com.android.tools.r8.shaking.i_2) a.f()).g(method).o();
    if (resolution == null) {
      return;
    }
    com.android.tools.r8.graph.r0_2 target = invoke.h(a, context);
    com.android.tools.r8.shaking.l_2 lens = a.t();
    com.android.tools.r8.graph.r0_2 resolved = resolution.q();
    // Rules for the resolved method are merged with those of the single target when there is one,
    // and the base's a(...) may consume the invoke.
    o3_2 resolvedRules = lens.a(resolved.getReference());
    o3_2 targetRules;
    if (target != null) {
      targetRules = lens.a(target.getReference());
    } else {
      targetRules = null;
    }
    if (a(
        code,
        set,
        blocks,
        iterator,
        invoke,
        targetRules != null ? resolvedRules.a(targetRules) : resolvedRules)) {
      return;
    }
    if (target != null
        && (target instanceof com.android.tools.r8.graph.y5_2
            ? !((com.android.tools.r8.shaking.i_2) a.f())
                .b(a, (com.android.tools.r8.graph.e2_2) target.getReference())
            : !a.t().a(target))) {
      return;
    }
    t1_2 value;
    // The return value is a.b().a() when I0().b(a) holds. Otherwise it comes from the target's
    // optimization info, or is WV.F() when there is no target.
    if (method.I0().b(a)) {
      value = a.b().a();
    } else if (target != null) {
      value = ((com.android.tools.r8.graph.X0) target.e()).i1().h();
    } else {
      value = WV.F();
    }
    if (value.g()) {
      fQ singleValue = value.j();
      if (singleValue.b(a, context)) {
        U3 block = invoke.h();
        zH localInfo = invoke.Y0();
        Rm replacement = singleValue.a(a, code.h(), code.e, invoke);
        set.addAll(invoke.b().a());
        // Order matters here: c(replacement) runs first, then the out value's uses move to the
        // replacement, then f(null) clears the invoke's out value before the iterator step.
        invoke.c(replacement);
        invoke.b().g(replacement.b());
        invoke.f(null);
        // Z1() invokes go through iterator.a(a, context), and Ir invokes with a known target pass
        // target.t(). Other invokes get no iterator call.
        if (invoke.Z1()) {
          iterator.a(a, context);
        } else if (invoke instanceof Ir && target != null) {
          iterator.a(a, code, target.t());
        }
        replacement.b(localInfo);
        if (block.D()) {
          iterator.a(code, blocks, a.W()).a(code).add(replacement);
        } else {
          iterator.add(replacement);
        }
        // The target's g1() info is then updated through F().
        if (target != null) {
          ((com.android.tools.r8.graph.X0) target.e()).g1().F();
        }
      }
    }
  }

  @Override
  public final void a(jk code, Um iterator, BR instruction) {
    com.android.tools.r8.graph.U0 definition =
        ((com.android.tools.r8.shaking.i_2) a.f()).c(instruction.getField()).s();
    // A BR write to a static field is handed to iterator.a with J0() when the field's e1() passes
    // b(a) or the app info's a rejects the field.
    if (definition != null
        && definition.E0()
        && (definition.e1().b(a) || !((com.android.tools.r8.shaking.i_2) a.f()).a(definition))) {
      iterator.a(a, code, definition.J0());
    }
  }

  @Override
  public final void a(jk code, Um iterator, Jm instruction) {
    com.android.tools.r8.graph.U0 definition =
        ((com.android.tools.r8.shaking.i_2) a.f()).c(instruction.getField()).s();
    // Same test as for BR, for Jm writes to instance fields, using iterator.a(a, code.h()).
    if (definition != null
        && !definition.E0()
        && (definition.e1().b(a) || !((com.android.tools.r8.shaking.i_2) a.f()).a(definition))) {
      iterator.a(a, code.h());
    }
  }

  @Override
  public final void a(jk code, Set set, Y3 blocks, Um iterator, AR instruction) {
    a(code, set, blocks, iterator, (Tg) instruction);
  }

  @Override
  public final void a(jk code, Set set, Y3 blocks, Um iterator, E2 instruction) {
    gV inValue = instruction.J2().w();
    // E2 is rewritten only if its in value passes r(), the root S() passes w(), and the root type
    // passes R().b(a) or has an S() part whose d() passes b(a). The replacement is the constant
    // a.b().a().
    if (!inValue.r()) {
      return;
    }
    gV root = inValue.a().S();
    if (!root.w()) {
      return;
    }
    fa_2 valueType = root.b();
    if (!(valueType.R().b(a)
        || (valueType.S().e()
            && valueType.S().d().b(a)))) {
      return;
    }
    U3 block = instruction.h();
    zH localInfo = instruction.Y0();
    ZP constant = a.b().a();
    Rm replacement = constant.a(a, code.h(), code.e, instruction);
    set.addAll(instruction.b().a());
    instruction.b().g(replacement.b());
    replacement.b(localInfo);
    if (block.D()) {
      iterator.a(code, blocks, a.W()).a(code).add(replacement);
    } else {
      iterator.add(replacement);
    }
  }

  @Override
  public final void a(jk code, Set set, Y3 blocks, Um iterator, ym instruction) {
    a(code, set, blocks, iterator, (Tg) instruction);
  }
}
