package misc;

import static org.junit.Assert.assertEquals;

import com.evnerio.granny7.Activities.CompiledPlayer.CompiledPlayer;
import com.evnerio.granny7.Device;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.LuaComponent.LuaComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.AssetRoot;

/**
 * compiled/scr-lua.world: a Lua script counts the frames in its doRepeat, and a Java script on
 * its object calls one of its functions with the count it reads.
 */
@RunWith(RobolectricTestRunner.class)
public class LuaComponentTest {

    @Test
    public void luaScriptCountsFramesAndAJavaScriptCallsItsFunction() {
        CompiledPlayer player = (CompiledPlayer) Device.launch();
        Device.surface(player, 640, 480);
        LuaComponent lua = (LuaComponent) AssetRoot.loadWorld("compiled/scr-lua.world", player).objects.get(0).getComponent(0);
        Device.frames(player, 3);
        assertEquals(3, lua.globals().get("frames").toint());
        assertEquals(3, lua.globals().get("last").toint());
    }
}
