package misc;

import static org.junit.Assert.assertEquals;

import JAVARuntime.LuaComponent;

import org.junit.Test;

/**
 * A script calls a Lua function of a Lua component by name and reads the global it set.
 */
public class LuaComponentTest {

    @Test
    public void callRunsLuaFunctionWithArguments() {
        LuaComponent lua = new LuaComponent();
        lua.instance.globals().load("function add(a, b) total = a + b end").call();

        lua.call("add", 2, 3);

        assertEquals(5, lua.get("total").toint());
    }
}
