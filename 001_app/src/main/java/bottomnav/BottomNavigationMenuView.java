/*
 * Measures and places the bottom navigation items in a single horizontal row, each filling the
 * full height. onMeasure splits the available width between the visible children and stores each
 * share in childWidths by child position. It then measures every child to exactly that width and
 * copies the result into its layout params. onLayout places the children one after another using
 * those measured widths, from the right in right-to-left layouts. There are two width modes: a
 * shifting mode, where the selected item gets a wider share, and an equal-split mode.
 */
package bottomnav;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.view.ViewCompat;

import navbar.BaseNavigationItemView;
import navbar.BaseNavigationMenuView;
import resources.ResourceIds;

/**
 * The menu view that measures and lays out the bottom navigation items.
 *
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class BottomNavigationMenuView extends BaseNavigationMenuView {

  /**
   * Upper bound on each inactive item's share in shifting mode; it is read once from resources in
   * pixels.
   */
  public final int maxItemWidth;
  /**
   * Width reserved for each inactive item when onMeasure works out how wide the active item may
   * grow.
   */
  public final int inactiveItemMinWidth;
  public final int activeItemMaxWidth;
  public final int activeItemMinWidth;
  /**
   * Together with isShifting, chooses the shifting width mode in onMeasure; in the equal-split
   * mode it has no effect.
   */
  public boolean itemHorizontalTranslationEnabled;
  /**
   * One width per child position, written in onMeasure and read back in the same pass; a GONE
   * child gets 0.
   */
  public int[] childWidths;

  public BottomNavigationMenuView(@NonNull Context context) {
    super(context);

    // Centers this MenuView inside its parent.
    FrameLayout.LayoutParams params =
        new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    // The wrap-content size and centred gravity only take effect when the parent is a FrameLayout.
    params.gravity = Gravity.CENTER;
    this.setLayoutParams(params);

    Resources res = getResources();

    maxItemWidth = res.getDimensionPixelSize(ResourceIds.dimen.navigation_item_max_width);
    inactiveItemMinWidth = res.getDimensionPixelSize(ResourceIds.dimen.navigation_inactive_item_min_width);
    activeItemMaxWidth = res.getDimensionPixelSize(ResourceIds.dimen.navigation_active_item_max_width);
    activeItemMinWidth = res.getDimensionPixelSize(ResourceIds.dimen.navigation_active_item_min_width);



    childWidths = new int[5];
  }

  @NonNull
  @Override
  public BaseNavigationItemView createItemView(@NonNull Context context) {
    return new BottomNavigationItemView(context);
  }

  @Override
  public void onLayout(boolean changed, int left, int top, int right, int bottom) {
    final int count = getChildCount();
    final int width = right - left;
    final int height = bottom - top;
    int used = 0;
    for (int i = 0; i < count; i++) {
      final View child = getChildAt(i);
      if (child.getVisibility() == GONE) {
        continue;
      }

      // In RTL the running offset is measured from the right edge, so the first child ends up
      // rightmost.
      if (ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL) {
        child.layout(width - used - child.getMeasuredWidth(), 0, width - used, height);
      } else {
        child.layout(used, 0, child.getMeasuredWidth() + used, height);
      }

      // GONE children are skipped before this point, so they take up no horizontal space.
      used += child.getMeasuredWidth();
    }
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    MenuBuilder menu = getMenu();
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int visibleCount = menu.getVisibleItems().size();
    int childCount = getChildCount();

    int height = MeasureSpec.getSize(heightMeasureSpec);
    int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
    // The selected child is taken by its position, so the selected position must be a valid child
    // index here.
    if (isShifting(getLabelVisibilityMode(), visibleCount)
        && getItemHorizontalTranslationEnabled()) {
      View activeChild = getChildAt(getSelectedItemPosition());
      int activeItemWidth = activeItemMinWidth;
      if (activeChild.getVisibility() != View.GONE) {
        // The active child is first measured AT_MOST its maximum width to learn how wide it wants
        // to be. That width is never less than activeItemMinWidth.
        activeChild.measure(
            MeasureSpec.makeMeasureSpec(activeItemMaxWidth, MeasureSpec.AT_MOST), heightSpec);
        activeItemWidth = Math.max(activeItemWidth, activeChild.getMeasuredWidth());
      }
      int inactiveCount =
          visibleCount - (activeChild.getVisibility() != View.GONE ? 1 : 0);
      int activeMaxAvailable = width - inactiveItemMinWidth * inactiveCount;
      // Example: width 400, three inactive items and inactiveItemMinWidth 56 give
      // activeMaxAvailable 232. With a natural width of 150 and a cap of 168, activeWidth is 150.
      int activeWidth = Math.min(activeMaxAvailable, Math.min(activeItemWidth, activeItemMaxWidth));
      int inactiveMaxAvailable = width - activeWidth;
      int inactiveWidth =
          Math.min(
              inactiveMaxAvailable / (inactiveCount == 0 ? 1 : inactiveCount),
              maxItemWidth);
      // Continuing the example: the inactive items share 250, so 250/3 gives 83 each if
      // maxItemWidth allows. That leaves extra 1, which goes to the first visible child, active or
      // not.
      int extra = inactiveMaxAvailable - inactiveWidth * inactiveCount;
      for (int i = 0; i < childCount; i++) {
        if (getChildAt(i).getVisibility() != View.GONE) {
          childWidths[i] = i == getSelectedItemPosition() ? activeWidth : inactiveWidth;
          if (extra > 0) {
            childWidths[i]++;
            extra--;
          }
        } else {
          childWidths[i] = 0;
        }
      }
    } else {
      // Example: width 361 with 3 visible items gives 120 each, provided activeItemMaxWidth is at
      // least 120. The leftover 1 pixel is added to the first visible child.
      int maxAvailable = width / (visibleCount == 0 ? 1 : visibleCount);
      int childWidth = Math.min(maxAvailable, activeItemMaxWidth);
      int extra = width - childWidth * visibleCount;
      for (int i = 0; i < childCount; i++) {
        if (getChildAt(i).getVisibility() != View.GONE) {
          childWidths[i] = childWidth;
          if (extra > 0) {
            childWidths[i]++;
            extra--;
          }
        } else {
          childWidths[i] = 0;
        }
      }
    }

    int totalWidth = 0;
    for (int i = 0; i < childCount; i++) {
      View child = getChildAt(i);
      if (child.getVisibility() != View.GONE) {
        child.measure(
            MeasureSpec.makeMeasureSpec(childWidths[i], MeasureSpec.EXACTLY), heightSpec);
        // Pins the layout params to the measured width.
        child.getLayoutParams().width = child.getMeasuredWidth();
        totalWidth += child.getMeasuredWidth();
      }
    }
    // The reported width is the sum of the child widths, forced exact, so it can be narrower than
    // offered. The height follows the incoming spec.
    setMeasuredDimension(
        View.resolveSizeAndState(
            totalWidth, MeasureSpec.makeMeasureSpec(totalWidth, MeasureSpec.EXACTLY), 0),
        View.resolveSizeAndState(height, heightMeasureSpec, 0));
  }

  public boolean getItemHorizontalTranslationEnabled() {
    return itemHorizontalTranslationEnabled;
  }

  public void setItemHorizontalTranslationEnabled(boolean itemHorizontalTranslationEnabled) {
    this.itemHorizontalTranslationEnabled = itemHorizontalTranslationEnabled;
  }
}
