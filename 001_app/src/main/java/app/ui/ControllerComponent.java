/*
 * Component that joins the renderer's shared state cache on every update and leaves it on detach
 * or destroy. Each update marks it attached and active, and clearAttached and clearActive reset
 * those flags until the next update. obtainView builds one screen-sized coordinator layout view on
 * first request. The static block registers the type name with the component registry.
 */
package app.ui;

import JAVARuntime.Component;
import JAVARuntime.SUIController;

import android.content.Context;
import android.view.ViewGroup;

import app.coordinator.CoordinatorLayoutAdapter;
import app.layout.RectComponent;
import app.render.Renderer;
import engine.ScreenInfo;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIRect;

import engine.component.ComponentFilter;
import engine.component.ComponentTypeBinding;
import registry.ComponentDescriptor;
import registry.ComponentRegistry;

public class ControllerComponent extends RectComponent {

    public static final String typeName = "SUIController";
    public static final Class componentClass = ControllerComponent.class;

    public Component component;
    /**
     * Both flags start false and are set only by update.
     */
    public boolean attached = false, active = false;

    public CoordinatorLayoutAdapter view = null;
    /**
     * Filter built from the SUIRect class and the type names; getFilter returns it.
     */
    public final ComponentFilter descriptor = new ComponentTypeBinding(SUIRect.class, typeName, "SUIRect");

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

    public ControllerComponent() {
        super(typeName);
    }

    @Override
    public Component getRuntimeComponent() {
        // Created lazily and cached until setRuntimeComponent replaces it.
        if (component == null)
            component = new SUIController(this);
        return component;
    }

    public boolean isAttached() {
        return attached;
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this component from the shared state cache so a destroyed component is not kept
        // there.
        Renderer.RenderResources.stateCache.remove(this);
    }

    public CoordinatorLayoutAdapter obtainView(Context context) {
        // Built once; the context argument and the screen size are used only on that first call,
        // so later screen changes do not resize the view.
        if (view == null) {
            view = new CoordinatorLayoutAdapter(null);
            view.attach(context);
            final ViewGroup.LayoutParams[] params = new ViewGroup.LayoutParams[1];
            // The screen width and height are applied both as layout params and directly as the
            // view's right and bottom bounds.
            params[0] = new ViewGroup.LayoutParams(ScreenInfo.getWidth(), ScreenInfo.getHeight());
            view.getView().setRight(ScreenInfo.getWidth());
            view.getView().setBottom(ScreenInfo.getHeight());
            view.getView().setLayoutParams(params[0]);
        }
        return view;
    }

    /**
     * update sets this back to true.
     */
    public void clearAttached() {
        attached = false;
    }

    /**
     * update sets this back to true.
     */
    public void clearActive() {
        active = false;
    }

    @Override
    public void onDetach(GameObject gameObject, boolean removing) {
        super.onDetach(gameObject, removing);
        // Detaching also drops the shared cache entry, and the next update adds it again.
        Renderer.RenderResources.stateCache.remove(this);
    }

    @Override
    public void update(GameObject gameObject, boolean attached) {
        super.update(gameObject, attached);
        this.active = true;
        this.attached = true;
        // Re-added on every update, so a component removed on detach returns to the cache once it
        // is updated again.
        Renderer.RenderResources.stateCache.add(this);
    }

    @Override
    public com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component clone() {
        // Returns a fresh instance; flags, view and runtime component are not copied.
        return new ControllerComponent();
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
        return com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component.ComponentKind.SUIController;
    }

    @Override
    public void setRuntimeComponent(Component component) {
        this.component = component;
    }
}
