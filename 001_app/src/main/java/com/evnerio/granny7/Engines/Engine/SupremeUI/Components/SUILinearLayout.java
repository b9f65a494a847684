/*
 * Hosts a linear layout view bound to the object's rect that arranges content horizontally or
 * vertically. update builds the view when none exists or when the reversal setting changed, then
 * rebinds the rect and orientation and publishes the view as the game object's layout. The
 * LayoutHolder methods are answered from flags: isVisible reports layoutReady, isEnabled reports
 * dirty, which update sets and show clears, and getCount returns the view id.
 */
package com.evnerio.granny7.Engines.Engine.SupremeUI.Components;

import JAVARuntime.Component;
import JAVARuntime.SLinearOrientation;

import android.view.View;

import app.layout.RectComponent;
import app.layout.RectLayoutRule;
import app.layout3.ViewLayout;
import app.view.LayoutHolder;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;

import inspector.Inspectable;

import engine.component.ComponentFilter;

import host.EngineHost;

import registry.ComponentDescriptor;
import registry.ComponentRegistry;

import ui2.LinearLayoutComponent;

public class SUILinearLayout extends RectComponent implements LayoutHolder
{
    public static final String NAME = "SUILinearLayout";
    public static final Class TYPE_CLASS = SUILinearLayout.class;
    public Component runtimeComponent;

    static {
        ComponentRegistry.register(new ComponentDescriptor() {
            @Override
            public Class getComponentClass() {
                return SUILinearLayout.TYPE_CLASS;
            }

            @Override
            public String getName() {
                return "SUILinearLayout";
            }
        });
    }

    @Override
    public Component getRuntimeComponent() {
        if(this.runtimeComponent == null) {
            this.runtimeComponent = new JAVARuntime.SUILinearLayout(this);
        }
        return this.runtimeComponent;
    }

    @Override
    public void setRuntimeComponent(Component component) {
        this.runtimeComponent = component;
    }

    @Override
    public String getTypeName() {
        return NAME;
    }

    @Override
    public ComponentKind getKind() {
        return ComponentKind.SUILinearLayout;
    }

    /**
     * Its constant names must match SLinearOrientation's, because the conversions below go through
     * valueOf on the name.
     */
    public enum Orientation{
        Horizontal,
        Vertical;
        public static Orientation[] all() {
            return new Orientation[]{Horizontal, Vertical};
        }
    }

    // editor
    @Inspectable
    public Orientation orientation = Orientation.Vertical;
    @Inspectable
    public boolean invertElementsOrder = false;

    /**
     * Null until the first update with a rect; set back to null when the reversal changes, so a
     * new one is built.
     */
    public LinearLayoutComponent layout = null;
    public int viewId;

    /**
     * layoutReady is set by update and cleared by clear; dirty is set by each update and cleared
     * by show.
     */
    public boolean layoutReady = false, dirty = false;

    /**
     * Creates the linear layout.
     */
    public SUILinearLayout(){
        super(NAME);
    }

    public SUILinearLayout(Orientation orientation){
        this();
        this.orientation = orientation;
    }

    public final ComponentFilter componentType
         = new RectLayoutRule();
        
    public ComponentFilter getFilter() { return componentType; }

    public static Orientation fromRuntimeOrientation(SLinearOrientation orientation) {
        // Converts by constant name; a name missing from this enum makes valueOf throw
        // IllegalArgumentException.
        return Orientation.valueOf(orientation.toString());
    }
    public static SLinearOrientation toRuntimeOrientation(Orientation orientation) {
        return SLinearOrientation.valueOf(orientation.toString());
    }


    /**
     * @return Orientation enumeration for which orientation the linear layout
     *         has.
     */
    public Orientation getOrientation(){
        return orientation;
    }

    /**
     * Sets the orientation for the layout.
     *
     * @param value
     *            Set the layout orientation.
     */
    public void setOrientation(Orientation value){
        orientation = value;
    }


    /**
     * Whether the layout adds its elements in reversed order, from the
     * orientation and {@link #invertElementsOrder}.
     *
     * @return true if elements are added in reversed order.
     */
    public final boolean isReversed(){
        // Vertical is reversed unless invertElementsOrder is set, and horizontal is reversed only
        // when it is set: Vertical with false gives true.
        boolean isReversed = false;
        switch(orientation){
            case Horizontal:
                isReversed = invertElementsOrder;
                break;
            case Vertical:
                isReversed = !invertElementsOrder;
                break;
            default:
                isReversed = false;
                break;
        }
        return isReversed;
    }

    @Override
    public void clear(){
        layoutReady = false;
    }

    @Override
    public void onDetach(GameObject gameObject, boolean recursive){
        super.onDetach(gameObject, recursive);
        // Clears the layout of the object passed in, but only while this component still holds a
        // game object.
        if(this.gameObject != null) gameObject.layout = null;
    }

    @Override
    public void update(GameObject gameObject, boolean fromProject){
        super.update(gameObject, fromProject);
        // Without a rect nothing is built and the flags keep their values.
        if(rect == null) return;

        boolean isReversed = isReversed();

        // The prepend setting is fixed when the view is built, so a change in reversal drops the
        // view and builds a new one.
        if(layout != null && layout.isPrepend() != isReversed) layout = null;

        if(layout == null){
            layout =
                new LinearLayoutComponent(
                    isReversed,
                    rect
                );
            layout.attach( EngineHost.getContext());
            // Each rebuild gets a new view id, which getCount then returns.
            viewId = View.generateViewId();
            layout.getView().setId(viewId);
        }
        // Detaches the view on each update before binding the current rect and orientation.
        layout.detach();
        layout.bindRect(rect);
        layout.setOrientation(orientation);

        layoutReady = true;
        dirty = true;

        // Publishes the view so the game object uses it as its layout.
        gameObject.layout = getLayout();
    }

    @Override
    public boolean isVisible() {
        return layoutReady;
    }

    @Override
    public int getCount() {
        // Returns the view id rather than a child count; it is 0 before the first build.
        return viewId;
    }

    @Override
    public void show() {
        dirty = false;
    }

    @Override
    public boolean isEnabled() {
        return dirty;
    }

    @Override
    public ViewLayout getLayout()
    {
        return layout;
    }

    @Override
    public com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component clone()
    {
        // Copies only the orientation; invertElementsOrder starts false in the clone.
        return new SUILinearLayout(orientation);
    }
}
