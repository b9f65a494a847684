package lua;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;
import org.luaj.vm2.lib.jse.JsePlatform;

/**
 * Builds the Lua environment that script components run in and calls their functions.
 */
public class LuaEngineHelper {

    /**
     * Lua's standard libraries plus the script API classes with static members (Input, Time,
     * Math, Console), reachable by their class names, e.g. Input:getKey("a").
     */
    public static Globals createGlobals() {
        Globals globals = JsePlatform.standardGlobals();
        globals.set("Input", CoerceJavaToLua.coerce(JAVARuntime.Input.class));
        globals.set("Time", CoerceJavaToLua.coerce(JAVARuntime.Time.class));
        globals.set("Math", CoerceJavaToLua.coerce(JAVARuntime.Math.class));
        globals.set("Console", CoerceJavaToLua.coerce(JAVARuntime.Console.class));
        return globals;
    }

    /**
     * Gives a script on the object its myObject, myTransform, myComponent (the script-side view of
     * its component) and myPhysics.
     */
    public static void bind(Globals globals, GameObject gameObject, JAVARuntime.Component component) {
        globals.set("myObject", CoerceJavaToLua.coerce(gameObject.getSelf()));
        globals.set("myTransform", CoerceJavaToLua.coerce(gameObject.getSelf().getTransform()));
        globals.set("myComponent", CoerceJavaToLua.coerce(component));
        globals.set("myPhysics", CoerceJavaToLua.coerce(gameObject.getSelf().getPhysics()));
    }

    /**
     * Calls the global function name with the Java arguments coerced to Lua values. A missing
     * global, or one that is not a function, is skipped and gives NIL; errors raised by the
     * script are thrown as LuaError.
     */
    public static Varargs invokeFunction(String name, Globals globals, Object... args) {
        if (globals == null) return LuaValue.NIL;
        LuaValue function = globals.get(name);
        if (!function.isfunction()) return LuaValue.NIL;
        int count = args == null ? 0 : args.length;
        LuaValue[] values = new LuaValue[count];
        for (int i = 0; i < count; i++) {
            values[i] = CoerceJavaToLua.coerce(args[i]);
        }
        return function.invoke(LuaValue.varargsOf(values));
    }
}
