package JAVARuntime;

/**
 * A test game script that calls a function of the Lua script on its object each frame.
 */
public class LuaCaller extends Component {
    @AutoWired
    LuaComponent lua;

    public void repeat() {
        lua.call("seen", lua.getInt("frames"));
    }
}
