/*
 * Callback producing a result from an Aa input and an xg_2 context; it may throw nr.
 */
package com.android.tools.r8.internal;

public interface bH {
  Object a(Aa input, xg_2 context) throws nr;
}
