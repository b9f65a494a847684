/*
 * Lets a ConstraintLayout act as a LayoutHost for an SUIRect and a ViewLayout, and drives its own
 * measure and layout passes. applyBounds fills a child's bounds through a reflected static method,
 * found once and cached in childRectMethod. relayout measures and lays out the view directly at a
 * given position and size, and requestLayout is held back until LayoutManager.ready is set.
 */
package app.ui.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.ViewGroupUtils;

import com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIRect;

import java.lang.reflect.Method;

import app.layout3.LayoutHost;
import app.layout3.LayoutManager;
import app.layout3.ViewLayout;

/**
 * ConstraintLayout host that fills a child's bounds by calling the coordinator layout's
 * ViewGroupUtils.getDescendantRect, which its getChildRect uses, through reflection.
 */
public class ReflectiveChildRectLayout extends ConstraintLayout implements LayoutHost
{
    public SUIRect rect;
    public ViewLayout layout;
    public Method childRectMethod = null;

    public ReflectiveChildRectLayout(@NonNull Context context, SUIRect rect, ViewLayout layout)
    {
        super(context);
        this.rect = rect;
        this.layout = layout;
    }

    @Override
    public void applyBounds(View view, Rect bounds)
    {
        // A cached method is tried first; if its call throws, the error is printed and the lookup
        // below runs again.
        if (childRectMethod != null)
        {
            try
            {
                childRectMethod.invoke(null, this, view, bounds);
                return;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // The first declared method named getDescendantRect is used, called as (this, view,
        // bounds) to fill bounds.
        Method[] methods = ViewGroupUtils.class.getDeclaredMethods();

        for (int i = 0; i < methods.length; i++)
        {
            Method m = methods[i];
            if (m.getName().equals("getDescendantRect"))
            {
                m.setAccessible(true);
                try
                {
                    // Invoked with a null receiver, so the method must be static; it is cached
                    // only after a call succeeds.
                    m.invoke(null, this, view, bounds);

                    childRectMethod = m;
                    return;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // The scan stops at the first match even when its call failed, so a failed call
                // also ends in the exception below.
                break;
            }
        }
        throw new IllegalArgumentException("The method getDescendantRect doesnt exist");
    }

    @SuppressLint("WrongCall")
    public void relayout(int x, int y, int w, int h)
    {
        // Also asks for a normal layout pass, which the override below only forwards once
        // LayoutManager.ready is true.
        requestLayout();

        try
        {
            // Measured exactly to the requested width and height.
            onMeasure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            // Right and bottom are start plus size, so x = 10 and w = 100 give right 110; any
            // exception here is printed, not thrown.
            onLayout(true, x, y, x + w, y + h);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void requestLayout()
    {
        // Calls made before LayoutManager.ready is true are dropped, not queued.
        if (LayoutManager.ready) super.requestLayout();
    }

    @Override
    public SUIRect getRect()
    {
        return rect;
    }

    @Override
    public ViewLayout getLayout()
    {
        return layout;
    }

    public void setRect(SUIRect r)
    {
        rect = r;
    }
}
