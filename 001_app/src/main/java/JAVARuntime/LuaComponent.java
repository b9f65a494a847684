/*
 * Wraps an engine-side Lua component so that scripts can call its Lua functions and read or write
 * its Lua global variables by name. The wrapper and the engine component are linked both ways when
 * built: the instance field keeps the engine object, and bind receives this wrapper. Function
 * calls go to the parent Component's callFunction overloads. Variable access goes straight to
 * instance.globals(), and every such accessor first calls Thread.requestEngineThread(). The typed
 * getters all read through getVar and convert the wrapped value.
 */
package JAVARuntime;

import com.bulletphysics.collision.shapes.CompoundShape;

import annotations.Exported;

import callbacks.LodLevel;

import org.luaj.vm2.LuaValue;

@ClassCategory(cat = {"Lua", "Components"})
public final class LuaComponent extends Component {

    // Engine component whose globals table every get and set method uses; the no-argument
    // constructor fills it by creating a fresh engine component. It is transient, so Java
    // serialization skips it.
    @Exported()
    public transient com.evnerio.granny7.Engines.Engine.ComponentsV2.LuaComponent.LuaComponent instance;

    public LuaComponent() {
        this(new com.evnerio.granny7.Engines.Engine.ComponentsV2.LuaComponent.LuaComponent());
    }

    @LodLevel()
    public LuaComponent(CompoundShape body2) {

    }

    @Exported()
    public LuaComponent(com.evnerio.granny7.Engines.Engine.ComponentsV2.LuaComponent.LuaComponent component) {
        // The same component goes to the parent first, then it is stored, then bind gives the
        // engine object a reference back to this wrapper.
        super(component);
        this.instance = component;
        component.bind(this);
    }

    @MethodArgs(args = {"name"})
    public void call(String name) {
        super.callFunction(name);
    }

    @MethodArgs(args = {"name", "args"})
    public void call(String name, float args) {
        super.callFunction(name, args);
    }

    @MethodArgs(args = {"name", "args"})
    public void call(String name, int args) {
        super.callFunction(name, args);
    }

    @MethodArgs(args = {"name", "args"})
    public void call(String name, String args) {
        super.callFunction(name, args);
    }

    @MethodArgs(args = {"name", "args"})
    public void call(String name, boolean args) {
        super.callFunction(name, args);
    }

    // Catches argument lists that no single-typed overload matches; for example call("f", 1, 2)
    // boxes both ints into an Object array.
    @MethodArgs(args = {"name", "args"})
    public void call(String name, Object... args) {
        super.callFunction(name, args);
    }

    @MethodArgs(args = "name")
    public LuaValue get(String name) {
        // Returns the raw Lua value; a null from the globals table is replaced by LuaValue.NIL so
        // that callers never get null.
        Thread.requestEngineThread();
        LuaValue value = instance.globals().get(name);

        if (value != null) {
            return value;

        }
        return LuaValue.NIL;
    }

    // The typed getters fall back to a default when getVar yields null: false, 0, 0L or null
    // depending on the return type.
    @MethodArgs(args = "name")
    public boolean getBoolean(String name) {
        ValueObject object = getVar(name);
        if (object != null) return object.toBoolean();
        return false;
    }

    @MethodArgs(args = "name")
    public double getDouble(String name) {
        ValueObject object = getVar(name);
        if (object != null) return object.toDouble();
        return 0.0d;
    }

    @MethodArgs(args = "name")
    public float getFloat(String name) {
        ValueObject object = getVar(name);
        if (object != null) return object.toFloat();
        return 0.0f;
    }

    @MethodArgs(args = "name")
    public float getInt(String name) {
        ValueObject object = getVar(name);
        if (object != null) return object.toInt();
        return 0.0f;
    }

    @MethodArgs(args = "name")
    public long getLong(String name) {
        ValueObject object = getVar(name);
        if (object != null) return object.toLong();
        return 0L;
    }

    @MethodArgs(args = "name")
    public String getString(String name) {
        ValueObject object = getVar(name);
        if (object != null) return object.toString();
        return null;
    }

    @MethodArgs(args = "name")
    public ValueObject getVar(String name) {
        Thread.requestEngineThread();
        // Wraps whatever the global holds, including NIL for an unset name, in a new ValueObject
        // on each call.
        return new ValueObject(instance.globals().get(name));
    }

    @MethodArgs(args = {"name", "value"})
    public void set(String name, LuaValue value) {
        Thread.requestEngineThread();
        if (value != null) {
            instance.globals().set(name, value);
        } else {
            instance.globals().set(name, LuaValue.NIL);
        }
    }

    @MethodArgs(args = {"name", "value"})
    public void setBoolean(String name, boolean value) {
        Thread.requestEngineThread();
        // Maps the Java boolean onto the shared LuaValue.TRUE and FALSE constants.
        instance.globals().set(name, value ? LuaValue.TRUE : LuaValue.FALSE);
    }

    // This setter and the other number and string setters rely on LuaValue.set overloads that wrap
    // the Java value as a Lua value.
    @MethodArgs(args = {"name", "value"})
    public void setDouble(String name, double value) {
        Thread.requestEngineThread();
        instance.globals().set(name, value);
    }

    @MethodArgs(args = {"name", "value"})
    public void setFloat(String name, float value) {
        Thread.requestEngineThread();
        instance.globals().set(name, value);
    }

    @MethodArgs(args = {"name", "value"})
    public void setInt(String name, int value) {
        Thread.requestEngineThread();
        instance.globals().set(name, value);
    }

    @MethodArgs(args = {"name", "value"})
    public void setLong(String name, long value) {
        Thread.requestEngineThread();
        instance.globals().set(name, value);
    }

    @MethodArgs(args = {"name", "value"})
    public void setString(String name, String value) {
        Thread.requestEngineThread();
        instance.globals().set(name, value);
    }

    @MethodArgs(args = {"name", "value"})
    public void setVar(String name, ValueObject value) {
        Thread.requestEngineThread();
        if (value != null) {
            // Unwraps the Lua value through getObjectCritical; a null ValueObject clears the
            // global, as in set.
            instance.globals().set(name, value.getObjectCritical());
        } else {
            instance.globals().set(name, LuaValue.NIL);
        }
    }
}
