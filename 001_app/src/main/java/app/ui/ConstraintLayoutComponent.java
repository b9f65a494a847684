/*
 * Component that, once its rect exists, owns a constraint layout view with a generated view id and
 * hands that layout to its game object. Each update detaches the layout, rebinds it to the current
 * rect and marks it ready and pending. clear drops readiness, show clears pending, and onDestroy
 * unhooks the layout from the game object. The static block registers the type name with the
 * component registry when the class is initialized.
 */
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
import registry.ComponentDescriptor;
import registry.ComponentRegistry;

import host.EngineHost;

public class ConstraintLayoutComponent extends RectComponent implements LayoutHolder {

    public static final String typeName = "SUIConstraintLayout";
    public static final Class componentClass = ConstraintLayoutComponent.class;

    public Component component;
    public int viewId;
    public ConstraintRectLayout layout = null;
    /**
     * ready drives isVisible and pending drives isEnabled. update sets both, clear resets ready,
     * and show resets pending.
     */
    public boolean ready = false, pending = false;

    public final ComponentFilter descriptor = new RectLayoutRule();

    static {
        ComponentRegistry.register(new ComponentDescriptor() {
            @Override
            public Class getComponentClass() {
                return componentClass;
            }

            @Override
            public String getName() {
                return typeName;
            }
        });
    }

    public ConstraintLayoutComponent() {
        super(typeName);
    }

    /**
     * Created lazily and cached; setRuntimeComponent can replace it.
     */
    @Override
    public Component getRuntimeComponent() {
        if (component == null)
            component = new SUIConstraintLayout(this);
        return component;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the game object's reference is cleared; the layout stays cached in this component.
        if(gameObject != null) gameObject.layout = null;
    }

    @Override
    public void clear() {
        ready = false;
    }

    @Override
    public void update(GameObject gameObject, boolean attached) {
        super.update(gameObject, attached);

        if (rect != null) {
            // Created only on the first update that has a rect: attached with the host context and
            // given a fresh view id, which is kept in viewId.
            if (layout == null) {
                layout = new ConstraintRectLayout(rect);
                layout.attach(EngineHost.getContext());
                viewId = View.generateViewId();
                layout.getView().setId(viewId);
            }

            // Detached and rebound on every update, so the layout follows whichever rect the
            // component currently has.
            layout.detach();
            layout.bindRect(rect);
            ready = true;
            pending = true;
            // gameObject here is the update parameter, not the field, and it receives this
            // component's layout.
            gameObject.layout = getLayout();
        }
    }

    @Override
    public boolean isVisible() {
        return ready;
    }

    /**
     * Returns the generated view id, which is 0 until the first update that has a rect.
     */
    @Override
    public int getCount() {
        return viewId;
    }

    @Override
    public ViewLayout getLayout() {
        return layout;
    }

    @Override
    public void show() {
        pending = false;
    }

    @Override
    public boolean isEnabled() {
        return pending;
    }

    @Override
    public com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component clone() {
        // Returns a fresh instance; layout, view id and flags are not copied.
        return new ConstraintLayoutComponent();
    }

    public ComponentFilter getFilter() {
        return descriptor;
    }

    @Override
    public String getTypeName() {
        return typeName;
    }

    @Override
    public com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component.ComponentKind getKind() {
        return com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component.ComponentKind.SUIConstraintLayout;
    }

    @Override
    public void setRuntimeComponent(Component component) {
        this.component = component;
    }
}
