package com.evnerio.granny7.Engines.Engine.ComponentsV2.JavaComponent;

import android.util.Log;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import JAVARuntime.AutoWired;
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
 * fills its @AutoWired fields with the object's components of their type and restores the public
 * fields saved in the world file (an object field is saved as the guid of the object); then the
 * script gets start once and repeat every frame (disabledRepeat while disabled), posPhysics after
 * physics and onDestroy when it goes. An exception thrown by the script is logged and that call
 * ends; the other scripts go on.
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
        for (Field field : instance.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) continue;
            JsonElement saved = fields.get(field.getName());
            if (saved == null || saved.isJsonNull()) continue;
            try {
                if (field.getType() == SpatialObject.class) {
                    GameObject target = find(saved.getAsString());
                    field.set(instance, target == null ? null : target.getSelf());
                } else {
                    field.set(instance, AssetLoader.getGson().fromJson(saved, field.getGenericType()));
                }
            } catch (Exception e) {
                Log.e(TAG, className + "." + field.getName() + ": " + e);
            }
        }
        for (Class<?> c = instance.getClass(); c != JAVARuntime.Component.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(AutoWired.class) && JAVARuntime.Component.class.isAssignableFrom(field.getType())
                        && instance.myObject != null) {
                    try {
                        field.setAccessible(true);
                        field.set(instance, instance.myObject.findComponent(field.getType().asSubclass(JAVARuntime.Component.class)));
                    } catch (IllegalAccessException e) {
                        Log.e(TAG, className + "." + field.getName() + ": " + e);
                    }
                }
            }
        }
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
