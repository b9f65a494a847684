/*
 * Supplies the bottom-navigation item view by giving the shared base item view the resource IDs
 * for its default margin and its layout.
 */
package bottomnav;

import android.content.Context;

import androidx.annotation.DimenRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import navbar.BaseNavigationItemView;
import resources.ResourceIds;

/**
 * Represents an individual item within the bottom navigation menu.
 *
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class BottomNavigationItemView extends BaseNavigationItemView {

  public BottomNavigationItemView(@NonNull Context context) {
    super(context);
  }

  /**
   * Returns a resource ID annotated as a dimension, not a pixel size.
   */
  @DimenRes
  @Override
  public int getItemDefaultMarginResId() {
    return ResourceIds.dimen.navigation_item_default_margin;
  }

  @LayoutRes
  @Override
  public int getItemLayoutResId() {
    return ResourceIds.layout.navigation_item;
  }
}
