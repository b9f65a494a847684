/*
 * List that is also Comparable and RF, adding an index-range operation a(from, to).
 */
package com.android.tools.r8.internal;

import java.util.List;

public interface bG extends List, Comparable, RF {
  void a(int from, int to);
}
