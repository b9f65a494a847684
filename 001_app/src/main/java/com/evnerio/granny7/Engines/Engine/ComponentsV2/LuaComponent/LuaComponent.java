package com.evnerio.granny7.Engines.Engine.ComponentsV2.LuaComponent;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;

import org.luaj.vm2.Globals;

import lua.LuaEngineHelper;

/**
 * Engine side of a Lua script component: it owns the Lua globals table that the script-side
 * JAVARuntime.LuaComponent reads and writes, and runs the table's functions when called.
 */
public class LuaComponent extends Component {
    public static final String TYPE_NAME = "LuaComponent";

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

    @Override
    public void callFunction(String name, Object... args) {
        super.callFunction(name, args);
        LuaEngineHelper.invokeFunction(name, globals(), args);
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
