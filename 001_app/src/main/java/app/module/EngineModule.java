/*
 * Lets a subclass run code on a dedicated game object's attach and per-frame update by overriding
 * the hook methods, and toggles that object's registration with RenderStats. activate creates the
 * object and adds moduleComponent to it when none exists, while deactivate unregisters and drops
 * it, so each activation after a deactivation builds a fresh object.
 */
package app.module;

import engine.RenderStats;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.atomic.AtomicBoolean;

public class EngineModule {
    /**
     * Compare-and-set on this flag makes activate and deactivate act only on a real state change,
     * so repeated calls do nothing.
     */
    public final AtomicBoolean active = new AtomicBoolean();
    public GameObject object;
    /**
     * Forwards the frame and attach to the module's hooks (its users tick in onDetached) and
     * reports getModuleName as its type name.
     */
    public final Component moduleComponent = new Component(null) {
        @Override
        public void update(GameObject target, boolean isRestored) {
            super.update(target, isRestored);
            EngineModule.this.onDetached();
        }

        @Override
        public void onAttach(GameObject target, boolean isRestored) {
            super.onAttach(target, isRestored);
            EngineModule.this.onAttached();
        }

        @Override
        public String getTypeName() {
            return EngineModule.this.getModuleName();
        }

        @Override
        public ComponentKind getKind() {
            return ComponentKind.AttachedModule;
        }
    };

    /**
     * Kept at runtime so the marker can be read by reflection.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface ModuleHook {

    }

    @ModuleHook
    public void onDetached() {
    }

    @ModuleHook
    public void onAttached() {
    }

    @ModuleHook
    public String getModuleName() {
        return "Engine-Module";
    }

    public boolean isActive() {
        return active.get();
    }

    public void activate() {
        if (active.compareAndSet(false, true)) {
            if (object == null) {
                object = new GameObject();
                // Clear the component's owner before adding it to the new object
                moduleComponent.gameObject = null;
                object.addComponent(moduleComponent);
            }
            RenderStats.addObject(object);
        }
    }

    public void deactivate() {
        if (active.compareAndSet(true, false)) {
            RenderStats.removeObject(object);
            // Dropping the object makes the next activate build a new one instead of re-adding
            // this one.
            object = null;
        }
    }
}
