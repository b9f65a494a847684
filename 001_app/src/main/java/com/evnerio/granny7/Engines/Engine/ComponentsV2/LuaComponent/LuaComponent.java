package com.evnerio.granny7.Engines.Engine.ComponentsV2.LuaComponent;

import android.util.Log;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;

import assets.AssetLoader;
import lua.LuaEngineHelper;

/**
 * Engine side of a Lua script component: it runs its .lua file in its Lua globals when attached,
 * then the script's doStart once and doRepeat every frame, as the Python host names them. The
 * script-side JAVARuntime.LuaComponent reads and writes those globals and calls their functions.
 * A Lua error is logged and that call ends.
 */
public class LuaComponent extends Component {
    public static final String TYPE_NAME = "LuaComponent";

    /**
     * The script's .lua file, relative to the game folder.
     */
    public String filePath = "";
    public transient Globals globals;
    public transient JAVARuntime.LuaComponent runtimeComponent;

    public LuaComponent() {
        super(TYPE_NAME);
    }

    /**
     * Links the script-side wrapper to this component.
     */
    public void bind(JAVARuntime.LuaComponent runtimeComponent) {
        this.runtimeComponent = runtimeComponent;
    }

    /**
     * The Lua globals of this component, made on first use.
     */
    public Globals globals() {
        if (globals == null) globals = LuaEngineHelper.createGlobals();
        return globals;
    }

    /**
     * Runs the file in the globals, with myObject, myTransform, myComponent and myPhysics set.
     */
    @Override
    public void onAttach(GameObject gameObject, boolean recursive) {
        String text = AssetLoader.readText(filePath);
        if (text == null) {
            Log.e(TYPE_NAME, "no file " + filePath);
            return;
        }
        try {
            LuaEngineHelper.bind(globals(), gameObject, getRuntimeComponent());
            globals().load(text, filePath).call();
        } catch (LuaError e) {
            Log.e(TYPE_NAME, e.getMessage());
        }
    }

    @Override
    public void start(GameObject gameObject, boolean recursive) {
        callFunction("doStart");
    }

    @Override
    public void update(GameObject gameObject, boolean recursive) {
        callFunction("doRepeat");
    }

    @Override
    public void callFunction(String name, Object... args) {
        super.callFunction(name, args);
        try {
            LuaEngineHelper.invokeFunction(name, globals(), args);
        } catch (LuaError e) {
            Log.e(TYPE_NAME, name + ": " + e.getMessage());
        }
    }

    @Override
    public JAVARuntime.Component getRuntimeComponent() {
        if (runtimeComponent == null) new JAVARuntime.LuaComponent(this);
        return runtimeComponent;
    }

    @Override
    public void setRuntimeComponent(JAVARuntime.Component component) {
        this.runtimeComponent = (JAVARuntime.LuaComponent) component;
    }
}
