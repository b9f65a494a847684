package app.ui.layout2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.layout3.LayoutHost;
import app.layout3.LayoutManager;
import app.layout3.ViewLayout;

import com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIRect;

import java.lang.reflect.Method;

/**
 * A subclass of {@link CoordinatorLayout} that is positioned by a {@link SUIRect}.
 * <br>
 * Its position and size are applied explicitly through
 * {@link RectCoordinatorLayout#measureAndLayout(int, int, int, int)}, and layout
 * requests are only passed on while {@link LayoutManager#ready} is set.
 */
public class RectCoordinatorLayout extends CoordinatorLayout implements LayoutHost {
    // The rect that has this layout
    public SUIRect rect;

    /**The layout that owns this view*/
    public ViewLayout layout;

    /**Cached handle of the CoordinatorLayout getChildRect method*/
    public Method childRectMethod = null;

    /**
     * Creates a new RectCoordinatorLayout with the rect that its going to have
     * @param context the context of the layout
     * @param rect the rect with the state properties
     * @param layout the layout that owns this view
     */
    public RectCoordinatorLayout(@NonNull Context context, SUIRect rect, ViewLayout layout) {
        super(context);
        this.rect = rect;
        this.layout = layout;
    }

    /**
     * Measures this layout and lays it out at the given position and size.<br>
     * @param x left position<br>
     * @param y top position<br>
     * @param w width<br>
     * @param h height<br>
     */
    @SuppressLint("WrongCall")
    public void measureAndLayout(int x, int y, int w, int h) {
        // The request only reaches CoordinatorLayout while LayoutManager.ready is set; the measure
        // and layout calls below run either way.
        requestLayout();
        try {
            // measures with exact specs
            onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            // forces to inflate the layout.
            onLayout(true, x, y, x + w, y + h);
        } catch (Exception e) {
            // Failures are only printed, so callers get no sign that measuring or laying out
            // failed.
            e.printStackTrace();
        }
    }

    /**
     * Calls the internal {@code getChildRect} method of {@code CoordinatorLayout}
     * for the specified child view, looking it up by reflection the first time.
     *
     * @param view the child view
     * @param rect the rect passed to {@code getChildRect}
     * @throws IllegalArgumentException if the method can't be found or invoked
     */
    @Override
    public void applyBounds(View view, Rect rect) {
        // A cached handle is tried first; if that call throws, the lookup below runs again.
        if(childRectMethod != null){
            try {
                childRectMethod.invoke(this, view, true, rect);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only methods declared on CoordinatorLayout itself are searched, and the first one named
        // getChildRect is invoked with (view, true, rect).
        Method[] methods = CoordinatorLayout.class.getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {
            Method method = methods[i];
            if (method.getName().equals("getChildRect")) {
                method.setAccessible(true);
                try {
                    method.invoke(this, view, true, rect);
                    // The handle is cached only after a call succeeds.
                    childRectMethod = method;
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failing call ends the search, so no later method of the same name is
                    // tried.
                    break;
                }
            }
        }
        // Reached when no such method exists or its call failed.
        throw new IllegalArgumentException("The method getChildRect doesnt exist in this layout");
    }

    @Override
    public ViewLayout getLayout() {
        return this.layout;
    }

    @Override
    public SUIRect getRect() {
        return this.rect;
    }

    @Override
    public void requestLayout() {
        // While LayoutManager.ready is false the request is dropped, not deferred.
        if(LayoutManager.ready)
        super.requestLayout();
    }

    public void setRect(SUIRect rect){
        this.rect = rect;
    }
}
