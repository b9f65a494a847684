/*
 * A LinearLayout that carries an SUIRect and a ViewLayout for a layout host, and can be measured
 * and placed directly at given pixel bounds. applyBounds finds ViewGroupUtils.getDescendantRect by
 * reflection, keeps it after a successful call and reuses it later. requestLayout reaches the
 * framework only once LayoutManager.ready is set.
 */
package app.ui2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.ViewGroupUtils;

import com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIRect;

import java.lang.reflect.Method;

import app.layout3.LayoutHost;
import app.layout3.LayoutManager;
import app.layout3.ViewLayout;

public class RectLayout extends LinearLayout implements LayoutHost {
    public SUIRect rect;
    public Method getChildRectMethod = null;
    public ViewLayout layout;
    public RectLayout(@NonNull Context context, SUIRect rect, ViewLayout layout) {
        super(context);
        this.rect = rect;
        this.layout = layout;
    }
    @SuppressLint("WrongCall")
    public void layoutAt(int x, int y, int w, int h) {
        this.requestLayout();

        try {
            // onMeasure and onLayout are called directly with EXACTLY specs, so the view takes
            // exactly w by h. For x=10, y=20, w=100, h=50 the box runs from (10, 20) to (110, 70).
            // Exceptions are printed, not rethrown.
            onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            onLayout(true, x, y, x + w, y + h);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void applyBounds(View child, Rect bounds) {
        // Reuses the stored method. If that call throws, the code falls through to a fresh lookup.
        if (this.getChildRectMethod != null) {
            try {
                getChildRectMethod.invoke(null, this, child, bounds);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Methods are matched by name only, so the first declared method named getDescendantRect
        // is called with (parent, child, rect).
        Method[] methods = ViewGroupUtils.class.getDeclaredMethods();

        for (int i = 0; i < methods.length; i++) {
            Method method = methods[i];
            if (!method.getName().equals("getDescendantRect")) {
                continue;
            }

            method.setAccessible(true);

            try {
                method.invoke(null, this, child, bounds);
                this.getChildRectMethod = method;
                return;
            } catch (Exception e) {
                e.printStackTrace();
                // The scan stops after the first matching method fails, so the exception below is
                // thrown even though a method with that name exists.
                break;
            }
        }

        throw new IllegalArgumentException("The method getDescendantRect doesnt exist");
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
        // Every layout request is dropped until LayoutManager.ready is true, including the one
        // layoutAt makes.
        if (LayoutManager.ready) {
            super.requestLayout();
        }
    }

    public void setRect(SUIRect rect) {
        this.rect = rect;
    }
}
