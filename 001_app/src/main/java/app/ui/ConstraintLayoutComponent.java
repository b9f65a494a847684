package app.ui;

import JAVARuntime.Component;
import JAVARuntime.SUIConstraintLayout;

import android.view.View;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;

import app.layout.RectComponent;
import app.layout.RectLayoutRule;
import app.ui.constraint.ConstraintRectLayout;
import app.layout3.ViewLayout;
import app.view.LayoutHolder;

import engine.component.ComponentFilter;
import engine.registry.ComponentDescriptor;
import engine.registry.ComponentRegistry;

import host.EngineHost;

/**
 * Rect component wrapping a ConstraintRectLayout view and exposing it as the game object's layout.
 */
public class ConstraintLayoutComponent extends RectComponent implements LayoutHolder {

    public static final String typeName = "SUIConstraintLayout";
    public static final Class componentClass = ConstraintLayoutComponent.class;

    public Component component;
    public int viewId;
    public ConstraintRectLayout layout = null;
    public boolean ready = false, pending = false;

    public final ComponentFilter descriptor = new RectLayoutRule();

    static {
        ComponentRegistry.register(new ComponentDescriptor() {
            @Override
            public Class getComponentClass() {
                return componentClass;
            }

            @Override
            public String getTypeName() {
                return typeName;
            }
        });
    }

    public ConstraintLayoutComponent() {
        super(typeName);
    }

    /**
     * Created lazily and cached; setNativeComponent can replace it.
     */
    @Override
    public Component getNativeComponent() {
        if (component == null)
            component = new SUIConstraintLayout(this);
        return component;
    }

    @Override
    public void clearReferences() {
        super.clearReferences();
        // Drops the game object's link to this layout.
        if(gameObject != null) gameObject.layout = null;
    }

    @Override
    public void clear() {
        ready = false;
    }

    /**
     * The layout and its generated view id are created only on the first attach with a rect. Later
     * attaches detach and rebind the same layout to the current rect. Without a rect nothing
     * changes.
     */
    @Override
    public void onAttach(GameObject gameObject, boolean attached) {
        super.onAttach(gameObject, attached);

        if (rect != null) {
            if (layout == null) {
                layout = new ConstraintRectLayout(rect);
                layout.attach(EngineHost.getContext());
                viewId = View.generateViewId();
                layout.getView().setId(viewId);
            }

            layout.detach();
            layout.bindRect(rect);
            ready = true;
            pending = true;
            gameObject.layout = getLayout();
        }
    }

    @Override
    public boolean isVisible() {
        return ready;
    }

    /**
     * Returns the generated view id, 0 before the first attach with a rect.
     */
    @Override
    public int getCount() {
        return viewId;
    }

    @Override
    public ViewLayout getLayout() {
        return layout;
    }

    /**
     * pending is set on attach and cleared here; isEnabled reports it.
     */
    @Override
    public void show() {
        pending = false;
    }

    @Override
    public boolean isEnabled() {
        return pending;
    }

    /**
     * Returns a fresh instance; no state is copied.
     */
    @Override
    public com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component clone() {
        return new ConstraintLayoutComponent();
    }

    @Override
    public ComponentFilter getFilter() {
        return descriptor;
    }

    @Override
    public String getTypeName() {
        return typeName;
    }

    @Override
    public com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component.ComponentKind getComponentType() {
        return com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component.ComponentKind.SUIConstraintLayout;
    }

    @Override
    public void setNativeComponent(Component component) {
        this.component = component;
    }
}
