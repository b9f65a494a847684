/*
 * Each test turns Python source into Lua with PythonToLuaTranspiler and passes the output through
 * ScriptSource.stripPublic. It then loads the result into LuaJ globals from LuaEngineHelper and
 * calls the loaded chunk before invoking doStart, because doStart only exists as a global once the
 * chunk's top-level code has run. Results are read back as Lua globals.
 */
package misc;

import static org.junit.Assert.assertEquals;

import app.python.PythonToLuaTranspiler;
import app.python.ScriptSource;
import app.text.Guid;

import com.evnerio.granny7.Engines.Utils.Variable;

import lua.LuaEngineHelper;
import lua.VariableBinder;

import org.junit.Test;
import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaValue;

import java.util.Collections;
import java.util.List;

/**
 * A Python script goes through the transpiler into Lua, runs its doStart hook as the Python
 * component does, and its public variable is saved and put back into a fresh run.
 */
public class PythonScriptTest {

    @Test
    public void doStartRunsAndPublicVariableSurvivesReload() {
        PythonToLuaTranspiler transpiler = new PythonToLuaTranspiler(
                "speed = 2\n\ndef doStart():\n    speed = speed * 3\n");
        transpiler.convertScript();
        String code = new ScriptSource().stripPublic(transpiler.getOutput());

        Globals globals = LuaEngineHelper.createGlobals();
        LuaValue chunk = globals.load(code);
        chunk.call();
        LuaEngineHelper.invokeFunction("doStart", globals);
        // 2 * 3 = 6 shows that the assignment inside doStart changed the global speed rather than
        // a local copy.
        assertEquals(6, globals.get("speed").toint());

        List<Guid> names = Collections.singletonList(new Guid("speed"));
        List<Variable> saved = VariableBinder.capture(names, chunk, null, globals);
        // The captured value is kept as text, so 6 comes back as the string "6".
        assertEquals("6", saved.get(0).str_value);

        Globals fresh = LuaEngineHelper.createGlobals();
        LuaValue freshChunk = fresh.load(code);
        freshChunk.call();
        // The fresh chunk has already set speed back to 2, so reading 6 afterwards shows the
        // restored value overwrote it.
        VariableBinder.restore(names, saved, freshChunk, null, fresh);
        assertEquals(6, fresh.get("speed").toint());
    }

    @Test
    public void elifAndADedentPastTwoBlocksRunAsPythonReadsThem() {
        PythonToLuaTranspiler transpiler = new PythonToLuaTranspiler(
                "x = 0\ny = 0\n\ndef doStart():\n    if x > 0:\n        x = 1\n    elif x == 0:\n"
                        + "        if y == 1:\n            x = 2\n    y = 5\n");
        transpiler.convertScript();
        String code = new ScriptSource().stripPublic(transpiler.getOutput());

        Globals globals = LuaEngineHelper.createGlobals();
        globals.load(code).call();
        LuaEngineHelper.invokeFunction("doStart", globals);
        // With x = 0 the if fails and the elif runs, but its nested if fails because y is 0, so x
        // stays 0. The y = 5 line sits at the function's level after dedenting past both blocks,
        // so it runs whichever branch was taken.
        assertEquals(0, globals.get("x").toint());
        assertEquals(5, globals.get("y").toint());
    }
}
