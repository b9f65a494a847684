package lua;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Utils.Variable;

import app.text.Guid;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Saves and restores the public variables of a running script: each name the script declared
 * public is read from (or written to) the Lua globals, its value kept as text in a Variable.
 */
public class VariableBinder {

    /**
     * One Variable per public name, holding the current global's text ("5", "true", "hello").
     * A nil global gives a null text. Empty when no chunk is loaded.
     */
    public static List<Variable> capture(List<Guid> names, LuaValue mainChunk, GameObject gameObject, Globals globals) {
        List<Variable> result = new ArrayList<>();
        if (names == null || mainChunk == null || globals == null) return result;
        for (int i = 0; i < names.size(); i++) {
            Guid name = names.get(i);
            if (name == null) continue;
            String key = name.toString().trim();
            LuaValue value = globals.get(key);
            result.add(new Variable(key, value.isnil() ? null : value.tojstring(), null));
        }
        return result;
    }

    /**
     * Writes each saved variable whose name the script still declares public back into the
     * globals: "true"/"false" as booleans, numbers as numbers, any other text as a string. Saved
     * names the script no longer declares are skipped.
     */
    public static void restore(List<Guid> names, List<Variable> variables, LuaValue mainChunk, GameObject gameObject, Globals globals) {
        if (names == null || variables == null || mainChunk == null || globals == null) return;
        for (int i = 0; i < variables.size(); i++) {
            Variable variable = variables.get(i);
            if (variable == null || variable.name == null || !declares(names, variable.name)) continue;
            globals.set(variable.name, toLua(variable.str_value));
        }
    }

    private static boolean declares(List<Guid> names, String name) {
        for (int i = 0; i < names.size(); i++) {
            Guid n = names.get(i);
            if (n != null && n.toString().trim().equals(name)) return true;
        }
        return false;
    }

    private static LuaValue toLua(String text) {
        if (text == null) return LuaValue.NIL;
        if (text.equals("true")) return LuaValue.TRUE;
        if (text.equals("false")) return LuaValue.FALSE;
        LuaValue number = LuaValue.valueOf(text).tonumber();
        return number.isnil() ? LuaValue.valueOf(text) : number;
    }
}
