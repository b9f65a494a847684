/*
 * Base class for a layout wrapped around an Android view. Subclasses must supply the view, the
 * rect, the injection, measuring, acceptance and child insertion, since each of these throws
 * RuntimeException here. attach, detach and setBounds do nothing by default, and detachChild is
 * the only method with real shared logic.
 */
package app.layout3;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIRect;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Layouts.RectInjection.SUILayoutInjection;

public class ViewLayout
{
    /**
     * Removes the child's holder view only when this layout's view is its direct parent; a child
     * with no view holder is ignored. Both views are cast to ViewGroup.
     */
    public void detachChild(SUIRect child)
    {
        ViewGroup parent = (ViewGroup)getView();
        if (child.getViewHolder() != null)
        {
            ViewGroup childView=(ViewGroup)child.getViewHolder().getView();
            ViewGroup childParent=(ViewGroup)childView.getParent();
            if (childParent != null && childParent == parent)
            {
                parent.removeView(childView);
            }
        }
    }

    public void detach()
    {
    }

    public void layoutInto(ViewLayout child, SUILayoutInjection injection, InjectionMode mode)
    {
        throw new RuntimeException("Override this method!");
    }

    public void measure(SUIRect parentRect, SUIRect result)
    {
        throw new RuntimeException("Override this method!");
    }

    public boolean accepts(SUILayoutInjection injection)
    {
        throw new RuntimeException("Override this method!");
    }

    public void setBounds(int x, int y, int width, int height)
    {
    }

    public SUIRect getRect()
    {
        throw new RuntimeException("Override this method!");
    }

    public View getView()
    {
        throw new RuntimeException("Override this method!");
    }

    public void bindRect(SUIRect rect)
    {
        throw new RuntimeException("Override this method!");
    }

    public ViewLayout()
    {
    }
    public void attach(Context context)
    {
    }

    public SUILayoutInjection getInjection()
    {
        throw new RuntimeException("Override this method!");
    }

    public enum InjectionMode
    {
        UseInjectionParameters,
        UseBoundingBox;

        /**
         * Builds a new array on each call, holding both constants in declaration order.
         */
        public static InjectionMode[] all()
        {
            return new InjectionMode[]{UseInjectionParameters, UseBoundingBox};
        }
    }
}
