/*
 * Lays out the UI views of controller components in two passes over each component's game object
 * tree. preLayout creates views for rects flagged as draw-pending and gives each rect an alignment
 * layer from its depth and sibling index. computeLayout then inserts every object's layout into
 * its nearest ancestor layout and queues attached components in pending. Next it sizes each queued
 * root to the display area and walks the hosts recursively, copying computed child bounds back
 * into their SUIRect fields. The static ready flag, pending and tmpRect are shared state across
 * these calls, and layout runs preLayout strictly before computeLayout.
 */
package app.layout3;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewGroup;

import app.coordinator.CoordinatorLayoutAdapter;
import app.script.ProfilerSample;
import app.script.ScriptBridge;
import app.ui.ControllerComponent;

import display.Display;
import display.DisplayManager;
import engine.ScreenInfo;

import app.geometry2.NormalizedRect;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIRect;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Layouts.RectInjection.SUILayoutInjection;

import host.EngineHost;

import java.util.ArrayList;
import java.util.List;

public class LayoutManager
{
    /**
     * Static, so it is shared by every instance: false while views are being inserted, true from
     * the sizing pass onward, and left unchanged when computeLayout returns early for lack of a
     * display.
     */
    public static boolean ready;

    public LayoutManager()
    {

    }
    /**
     * Scratch rectangle reused for every applyBounds call, so layoutChildren allocates nothing per
     * child; its contents are meaningful only right after applyBounds fills it.
     */
    public final Rect tmpRect=new Rect();
    /**
     * Attached components collected during the insert pass, sized in the compute pass, then
     * cleared before computeLayout returns.
     */
    public final List<ControllerComponent> pending=new ArrayList<ControllerComponent>(10);

    /**
     * Each pass is wrapped in a profiler sample only when ScriptBridge is enabled; otherwise ps
     * stays null and that null is what gets passed to apply.
     */
    public void layout(final List<ControllerComponent> components)
    {
        ProfilerSample ps=null;
        if (ScriptBridge.isEnabled())
            ps=ScriptBridge.find("Pre-layout");
        preLayout(components);
        ScriptBridge.apply(ps);

        ps=null;
        if (ScriptBridge.isEnabled())
            ps=ScriptBridge.find("Layout update");
        computeLayout(components);
        ScriptBridge.apply(ps);
    }

    public final void computeLayout(final List<ControllerComponent> components)
    {
        Display display=DisplayManager.current;

        // Without a current display nothing is inserted or sized, and pending and ready keep their
        // previous state.
        if(display == null)
            return;

        Context context =EngineHost.getContext();

        int width=0, height=0;
        NormalizedRect rect = display.getRect();
        // The normalized right and bottom edges scale the screen size, truncated to int; for
        // example a 1080-pixel width with right 0.5 gives 540.
        width = (int)(ScreenInfo.getWidth() * rect.getRight());
        height = (int)(ScreenInfo.getHeight() * rect.getBottom());

        ready=false;
        {
            ProfilerSample spInsert=null;
            if (ScriptBridge.isEnabled())
                spInsert=ScriptBridge.find("Insert");

            CoordinatorLayoutAdapter adapter, clone;
            for (int x = 0; x < components.size(); x++) {
                ControllerComponent component = components.get(x);
                // Reset each iteration so a detached component passes a null parent: its top
                // object is then not inserted anywhere, though its descendants still attach to
                // their nearest ancestor layout.
                adapter=clone=null;
                if (component.isAttached()) {
                    adapter = component.obtainView(context);
                    clone = component.obtainView(context);
                    pending.add(component);
                }
                insertViews(component.gameObject,adapter,clone);
            }
            ScriptBridge.apply(spInsert);
        }

        ready=true;
        {
            ProfilerSample spRoot=null;
            if (ScriptBridge.isEnabled())
                spRoot=ScriptBridge.find("Compute ["+pending.size()+"]");

            for (int x=0;x<pending.size();x++)
            {
                // A component that was not attached never reaches pending, so it is never sized
                // here.
                ViewLayout adapterRoot=pending.get(x).obtainView(context);

                // getLayoutParams must already be non-null on the root view, since its fields are
                // written directly.
                ViewGroup.LayoutParams params=adapterRoot.getView().getLayoutParams();
                params.width=width;
                params.height=height;
                adapterRoot.getView().setLayoutParams(params);
                // setRight and setBottom change the frame at once rather than waiting for a layout
                // pass, so the root already has the target size when layoutChildren asks it for
                // bounds.
                adapterRoot.getView().setRight(width);
                adapterRoot.getView().setBottom(height);
                adapterRoot.setBounds(0, 0, width, height);
                // The root is passed as both source and clone, so every nested child's bounds come
                // from the root host's applyBounds.
                layoutChildren(adapterRoot,adapterRoot);
            }
            ScriptBridge.apply(spRoot);
        }
        pending.clear();
    }

    public final void preLayout(final List<ControllerComponent> components)
    {
        Context context = EngineHost.getContext();
        for (int x = 0; x < components.size(); x++) {
            ControllerComponent component = components.get(x);
            CoordinatorLayoutAdapter adapter=null,clone=null;
            if (component.isAttached()) {
                adapter = component.obtainView(context);
                clone = component.obtainView(context);
            }
            prepareViews(component.gameObject,adapter,0, context,clone);
        }
    }

    /**
     * Recurses into each child that is a LayoutHost with both a rect and a layout, writing its
     * bounds before descending. Bounds are written only when the parent view is itself a
     * LayoutHost, yet they are computed by the clone's view, not the parent's. Because recursion
     * finishes before removeAllViews, views are emptied bottom-up, and the next computeLayout must
     * insert them again.
     */
    public final void layoutChildren(ViewLayout source, ViewLayout clone)
    {
        ViewGroup parent =(ViewGroup)source.getView();
        LayoutHost layoutHost=parent instanceof LayoutHost?(LayoutHost)parent:null;
        for (int x = 0; x < parent.getChildCount(); x++)
        {
            ViewGroup child=(ViewGroup)parent.getChildAt(x);
            if(child instanceof LayoutHost)
            {
                LayoutHost host=(LayoutHost) child;
                SUIRect rect=host.getRect();
                ViewLayout adapter=host.getLayout();
                if(rect!=null && adapter!=null)
                {
                    if(layoutHost!=null)
                    {
                        ((LayoutHost)clone.getView()).applyBounds(child, tmpRect);
                        // For example a tmpRect of (10, 20, 110, 70) gives left 10, top 20, width
                        // 100 and height 50.
                        int b=tmpRect.bottom;
                        int t=tmpRect.top;
                        rect.left = tmpRect.left;
                        rect.top = t;
                        rect.width = tmpRect.right - tmpRect.left;
                        rect.height = b - t;
                    }
                    layoutChildren(adapter,clone);
                }
            }
        }
        try
        {
            // Any exception from removal is printed and swallowed, so the rest of the layout still
            // runs.
            parent.removeAllViews();
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void insertViews(final GameObject current, ViewLayout parent, ViewLayout clone)
    {
        // A GameObject's own layout wins over its suiView; if both are null the object is skipped,
        // and its children attach directly to the same parent.
        ViewLayout adapter=current.layout!=null?current.layout:current.suiView;
        if(parent!=null && adapter!=null)
        {
            parent.layoutInto(adapter, current.suiLayoutInjection, ViewLayout.InjectionMode.UseInjectionParameters);
        }
        if(adapter!=null)
            parent=adapter;
        int w=current.getChildCount();
        for(int x=0;x<w;x++)
        {
            // clone is only passed down the tree unchanged.
            insertViews(current.getChild(x),parent,clone);
        }
    }

    public final void prepareViews(final GameObject current, ViewLayout parent, int layer, Context context, ViewLayout clone)
    {
        // Uses the same layout-over-suiView choice as insertViews, so both passes agree on which
        // view stands for each object.
        ViewLayout adapter=current.layout!=null?current.layout:current.suiView;
        SUIRect rect=current.suiRect;
        if(rect!=null && rect.isDrawPending())
        {
            // The flag is cleared before the view is created, so a rect builds a view once until
            // it is marked pending again, even if createView throws.
            rect.clearDrawPending();
            ViewLayout created=rect.createView(context);
            SUILayoutInjection injection=rect.getLayoutInjection();
            // A parent that rejects the rect's injection imposes its own, so the child always
            // carries an injection its parent accepts.
            if(parent!=null && parent.accepts(injection)==false)
                rect.replaceLayoutInjection(parent.getInjection());
            // The created view stands in only when the object has neither a layout nor a suiView.
            if(adapter==null)
                adapter=created;
            // The alignment is the rect's own layer plus the depth offset; for example a root at
            // layer 0 gives its third child (x = 2) offset 3, and that child's first child offset
            // 4.
            rect.setAlignment(rect.getLayer() + layer);
        }
        if(adapter!=null)
            parent=adapter;
        for(int x=0;x< current.getChildCount();x++)
            prepareViews(current.getChild(x),parent,layer+1+x, context,clone);
    }
}
