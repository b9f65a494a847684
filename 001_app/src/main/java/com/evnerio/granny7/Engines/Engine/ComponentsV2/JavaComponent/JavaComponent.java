package com.evnerio.granny7.Engines.Engine.ComponentsV2.JavaComponent;

import android.util.Log;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;

import JAVARuntime.AutoWired;
import JAVARuntime.PhysicsEntity;
import JAVARuntime.SpatialObject;
import app.scene2.EngineState;
import assets.AssetLoader;
import callbacks.ComponentCallback;
import core.AssetRoot;
import registry.ComponentDescriptor;
import registry.ComponentRegistry;
import scripting.ScriptSource;

/**
 * Hosts a Java script on an object. It makes the script by its class name, gives it its object,
 * restores the non-private fields saved in the world file (an object or component field is saved
 * as the guid of the object) and fills its other @AutoWired fields with the object's component or
 * physics body of their type; then the script gets start once and repeat every frame
 * (disabledRepeat while disabled), posPhysics after physics and onDestroy when it goes. An
 * exception thrown by the script is logged and that call ends; the other scripts go on.
 */
public class JavaComponent extends Component {
    public static final String TAG = "JavaComponent";

    static {
        ComponentRegistry.register(new ComponentDescriptor() {
            @Override
            public Class getComponentClass() {
                return JavaComponent.class;
            }

            @Override
            public String getName() {
                return "JavaComponent";
            }
        });
    }

    /**
     * The script's class name, without the JAVARuntime package.
     */
    public String className;
    public JsonObject fields = new JsonObject();
    public transient JAVARuntime.Component instance;
    public transient boolean scriptStarted;
    public transient boolean missing;

    public JavaComponent() {
        super("JavaComponent");
    }

    public JavaComponent(String className) {
        this();
        this.className = className;
    }

    @Override
    public ComponentKind getKind() {
        return ComponentKind.JavaComponent;
    }

    @Override
    public JAVARuntime.Component getRuntimeComponent() {
        return getInstance();
    }

    /**
     * The script, made on first use; null when its class can't be made.
     */
    public JAVARuntime.Component getInstance() {
        if (instance == null && !missing) {
            AssetRoot.scripts.instantiateComponent(className, new ComponentCallback() {
                @Override
                public void onComponent(JAVARuntime.Component component, Class<?> type, ScriptSource scriptSource) {
                    instance = component;
                }

                @Override
                public void onError(String message) {
                    missing = true;
                    Log.e(TAG, className + ": " + message);
                }
            });
            if (instance != null) bind();
        }
        return instance;
    }

    public void bind() {
        if (gameObject != null) instance.myObject = gameObject.getSelf();
        for (Class<?> c = instance.getClass(); c != JAVARuntime.Component.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) continue;
                JsonElement saved = Modifier.isPrivate(modifiers) ? null : fields.get(field.getName());
                try {
                    field.setAccessible(true);
                    if (saved != null && !saved.isJsonNull()) {
                        field.set(instance, restore(saved, field.getType(), field.getGenericType()));
                    } else if (field.isAnnotationPresent(AutoWired.class) && instance.myObject != null) {
                        field.set(instance, autoWired(field.getType()));
                    }
                } catch (Exception e) {
                    Log.e(TAG, className + "." + field.getName() + ": " + e);
                }
            }
        }
    }

    /**
     * A saved field value: an object, or a component of an object, by the object's guid; an array
     * entry by entry; anything else as Gson reads it.
     */
    public static Object restore(JsonElement saved, Class<?> type, Type generic) {
        if (type.isArray() && saved.isJsonArray()) {
            Class<?> entry = type.getComponentType();
            Object array = Array.newInstance(entry, saved.getAsJsonArray().size());
            for (int i = 0; i < Array.getLength(array); i++) {
                Array.set(array, i, restore(saved.getAsJsonArray().get(i), entry, entry));
            }
            return array;
        }
        if (type != SpatialObject.class && !JAVARuntime.Component.class.isAssignableFrom(type)) {
            return AssetLoader.getGson().fromJson(saved, generic);
        }
        GameObject target = saved.isJsonNull() ? null : find(saved.getAsString());
        if (target == null) return null;
        return type == SpatialObject.class ? target.getSelf()
                : target.getSelf().findComponent(type.asSubclass(JAVARuntime.Component.class));
    }

    /**
     * The @AutoWired value of a type: the object's component of that type, or its physics body.
     */
    public Object autoWired(Class<?> type) {
        if (PhysicsEntity.class.isAssignableFrom(type)) {
            Object body = instance.myObject.getPhysics().getPhysicsEntity();
            return type.isInstance(body) ? body : null;
        }
        return JAVARuntime.Component.class.isAssignableFrom(type)
                ? instance.myObject.findComponent(type.asSubclass(JAVARuntime.Component.class)) : null;
    }

    /**
     * The object of the running world with the guid, searched depth first.
     */
    public static GameObject find(String guid) {
        if (EngineState.currentWorld == null) return null;
        for (GameObject o : EngineState.currentWorld.objects) {
            GameObject found = find(o, guid);
            if (found != null) return found;
        }
        return null;
    }

    static GameObject find(GameObject object, String guid) {
        if (object.identity.guid.matches(guid)) return object;
        for (GameObject child : object.children) {
            GameObject found = find(child, guid);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Starts the script once.
     */
    public void start() {
        if (getInstance() == null || scriptStarted) return;
        scriptStarted = true;
        run("start", instance::start);
    }

    @Override
    public void start(GameObject gameObject, boolean recursive) {
        start();
    }

    @Override
    public void update(GameObject gameObject, boolean recursive) {
        if (scriptStarted) run("repeat", instance::repeat);
    }

    @Override
    public void onDisable(GameObject gameObject, boolean recursive) {
        if (getInstance() != null) run("disabledRepeat", instance::disabledRepeat);
    }

    @Override
    public void physicsUpdate(GameObject gameObject, boolean recursive) {
        if (scriptStarted) run("posPhysics", instance::posPhysics);
    }

    @Override
    public void onDestroy() {
        if (instance != null) run("onDestroy", instance::onDestroy);
    }

    public void run(String slot, Runnable call) {
        try {
            call.run();
        } catch (Exception | Error e) {
            Log.e(TAG, className + "." + slot + ": " + e, e);
        }
    }

    @Override
    public Component clone() {
        JavaComponent copy = new JavaComponent(className);
        copy.fields = fields.deepCopy();
        copy.enabled = enabled;
        return copy;
    }
}
