/*
 * Adapts a RectCoordinatorLayout to the ViewLayout contract, bound to an SUIRect. attach creates
 * the view, so it must run before setBounds, addChildView, layoutInto or applyInjection.
 * layoutInto adds the child through a reflective call to ViewGroup.addViewInLayout. It then sizes
 * the child from a SUICoordinatorInjection, reusing the shared layoutParams SizeSpec for each
 * dimension in turn.
 */
package app.coordinator;

import android.content.Context;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIRect;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Layouts.RectInjection.SUILayoutInjection;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Layouts.Types.Coordinator.Injection.SUICoordinatorInjection;

import app.layout3.ViewLayout;
import app.ui.layout2.RectCoordinatorLayout;
import ui.SizeModeMapper;
import ui.SizeSpec;

import java.lang.reflect.Method;

public class CoordinatorLayoutAdapter extends ViewLayout {
    /**
     * Null until attach; only bindRect and refresh check for that.
     */
    public RectCoordinatorLayout coordinatorView;
    public SUIRect rect;
    public CoordinatorLayoutAdapter(SUIRect rect){
        this.rect = rect;
    }
    @Override
    public void measure(SUIRect widthRect , SUIRect heightRect) {

    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        coordinatorView.measureAndLayout(left, top, right, bottom);
    }

    @Override
    public SUIRect getRect() {
        return rect;
    }

    @Override
    public boolean accepts(SUILayoutInjection injection) {
        // Only coordinator injections are accepted, and applyInjection does nothing for any other
        // kind.
        return injection instanceof SUICoordinatorInjection;
    }

    @Override
    public android.view.View getView() {
        return coordinatorView;
    }

    @Override
    public void attach(Context context) {
        // The view is given this adapter as well as the rect.
        coordinatorView = new RectCoordinatorLayout(context, rect, this);
    }
    /**
     * Scratch spec shared by every applyInjection call on this adapter; each fill call overwrites
     * it before its mode and pixels are read.
     */
    public final SizeSpec layoutParams = new SizeSpec();
    @Override
    public SUILayoutInjection getInjection() {
        return new SUICoordinatorInjection();
    }
    /**
     * Cached handle to ViewGroup.addViewInLayout, set after its first successful call so later
     * calls skip the method scan.
     */
    public Method addViewMethod = null;

    public void addChildView(android.view.View child) {
        // Find the addViewInLayout method by name and parameter count
        final int childCount;
        // Passing the current child count as the index appends the child at the end.
        childCount = coordinatorView.getChildCount();

        if (addViewMethod != null) {
            try {
                android.view.ViewGroup.LayoutParams lp = new CoordinatorLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT
                );

                // The final true is addViewInLayout's preventRequestLayout argument, so the child
                // is added without asking for a new layout pass.
                addViewMethod.invoke(coordinatorView,
                        child,
                        childCount,
                        lp,
                        true
                );
                return;
            } catch (Exception e) {
                // If the cached call fails, the code falls through to a fresh scan for the method.
                e.printStackTrace();
            }
        }
        // Looks up the method among ViewGroup's own declared methods, matched by name and a count
        // of four parameters, and makes it accessible.
        Method[] declaredMethods = android.view.ViewGroup.class.getDeclaredMethods();
        for (int i = 0; i < declaredMethods.length; i++) {
            Method method = declaredMethods[i];
            if ("addViewInLayout".equals(method.getName()) && method.getParameterTypes().length == 4) {
                method.setAccessible(true);
                try {
                    ViewGroup.LayoutParams lp = new CoordinatorLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    );

                    method.invoke(coordinatorView,
                            child,
                            childCount,
                            lp,
                            true
                    );
                    addViewMethod = method; // Cache for reuse
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    // The first candidate whose call fails ends the scan, which leads to the
                    // exception below.
                    break;
                }
            }
        }
        // Reached when no matching method was found or calling it failed.
        throw new IllegalArgumentException("The method getChildRect doesnt exist in this layout");
    }

    @Override
    public void bindRect(SUIRect newRect) {
        // Rebind the view to the new rect.
        this.rect = newRect;
        if (coordinatorView != null) {
            coordinatorView.setRect(newRect);
        }
    }

    @Override
    public void layoutInto(ViewLayout childViewLayout, SUILayoutInjection injection, InjectionMode mode) {
        ViewGroup parent = (ViewGroup) getView();
        // The child's view must be a ViewGroup, or this cast throws ClassCastException.
        ViewGroup childView = (ViewGroup) childViewLayout.getView();
        // Adding comes first because that gives the child the CoordinatorLayout.LayoutParams that
        // applyInjection casts and edits.
        addChildView(childView);
        applyInjection(childView, injection, mode);
    }

    /**
     * Asks the view for a new layout pass after its rect was rebound. Dropped while the layout
     * manager is not ready, like any request of this view.
     */
    public void refresh() {
        if (coordinatorView != null) {
            coordinatorView.requestLayout();
        }
    }

    @Override
    public void detach() {

    }

    public final void applyInjection(android.view.ViewGroup childView, SUILayoutInjection injection, InjectionMode mode) {
        // The cast relies on the child already holding CoordinatorLayout.LayoutParams, as
        // addChildView sets them.
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) childView.getLayoutParams();
        if (injection instanceof SUICoordinatorInjection) {
            SUICoordinatorInjection injectionCasted = (SUICoordinatorInjection) injection;

            // Only UseInjectionParameters is handled; any other mode throws.
            if (mode != InjectionMode.UseInjectionParameters) {
                throw new IllegalArgumentException("The type " + mode + " was not registered here!");
            }
            injectionCasted.fillWidth(layoutParams);
            if (layoutParams.getMode() == SizeModeMapper.SizeMode.MatchParent) {
                int width = coordinatorView.getWidth() - coordinatorView.getPaddingLeft() - coordinatorView.getPaddingRight();
                // Example: a width of 1000 with 20 padding on each side leaves 960, and a
                // percentage of 0.5 gives 480, truncated by the int cast. Before the view has been
                // laid out, getWidth is 0, so the child gets 0.
                int childWidth = (int) (width * injectionCasted.getWidthPercentage());
                lp.width = childWidth;
            } else if (layoutParams.getMode() == SizeModeMapper.SizeMode.WrapContent) {
                lp.width = CoordinatorLayout.LayoutParams.WRAP_CONTENT;
            } else {
                // Any mode other than MatchParent or WrapContent is read as a fixed pixel count.
                lp.width = layoutParams.getPixels();
            }
            injectionCasted.fillHeight(layoutParams);
            if (layoutParams.getMode() == SizeModeMapper.SizeMode.MatchParent) {
                int height = coordinatorView.getHeight() - coordinatorView.getPaddingTop() - coordinatorView.getPaddingBottom();
                int childHeight = (int) (height * injectionCasted.getHeightPercentage());
                lp.height = childHeight;
            } else if (layoutParams.getMode() == SizeModeMapper.SizeMode.WrapContent) {
                lp.height = CoordinatorLayout.LayoutParams.WRAP_CONTENT;
            } else {
                lp.height = layoutParams.getPixels();
            }
            injectionCasted.fillLeftMargin(layoutParams);
            if (layoutParams.getMode() == SizeModeMapper.SizeMode.MatchParent) {
                lp.leftMargin = CoordinatorLayout.LayoutParams.MATCH_PARENT;
            } else if (layoutParams.getMode() == SizeModeMapper.SizeMode.WrapContent) {
                lp.leftMargin = CoordinatorLayout.LayoutParams.WRAP_CONTENT;
            } else {
                lp.leftMargin = layoutParams.getPixels();
            }
            injectionCasted.fillBottomMargin(layoutParams);
            if (layoutParams.getMode() == SizeModeMapper.SizeMode.MatchParent) {
                lp.topMargin = CoordinatorLayout.LayoutParams.MATCH_PARENT;
            } else if (layoutParams.getMode() == SizeModeMapper.SizeMode.WrapContent) {
                lp.topMargin = CoordinatorLayout.LayoutParams.WRAP_CONTENT;
            } else {
                lp.topMargin = layoutParams.getPixels();
            }
            // The four inject calls supply the left, top, right and bottom padding, in
            // setPadding's argument order.
            childView.setPadding(
                    injectionCasted.injectCoordinates(layoutParams).getPixels(),
                    injectionCasted.inject(layoutParams).getPixels(),
                    injectionCasted.injectSize(layoutParams).getPixels(),
                    injectionCasted.injectPosition(layoutParams).getPixels()
            );
        }

    }
}
