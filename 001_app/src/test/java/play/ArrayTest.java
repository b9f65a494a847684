package play;

import static org.junit.Assert.assertEquals;

import com.evnerio.granny7.Activities.CompiledPlayer.CompiledPlayer;
import com.evnerio.granny7.Device;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.World.World;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.AssetRoot;

@RunWith(RobolectricTestRunner.class)
public class ArrayTest {
    @Test
    public void arrayMakesCountCopiesOneStepApart() {
        CompiledPlayer player = (CompiledPlayer) Device.launch();
        Device.surface(player, 640, 480);
        World world = AssetRoot.loadWorld("compiled/play-array.world", player);
        Device.frames(player, 2);

        // Without a parent the copies become the object's children, at one, two and three units
        // along +z; none copies another.
        GameObject post = world.objects.get(0);
        assertEquals(3, post.getChildCount());
        for (int i = 0; i < 3; i++) {
            GameObject copy = post.getChild(i);
            assertEquals(i + 1, copy.transform.position.getZ(), 1e-5f);
            assertEquals(0, copy.getChildCount());
            assertEquals(0, copy.getComponentCount());
        }
        // With a parent they join it beside the object, carrying no Array of their own.
        GameObject fence = world.objects.get(1);
        Device.frames(player, 2);
        assertEquals(3, fence.getChildCount());
        for (int i = 1; i <= 2; i++) {
            assertEquals(2f, fence.getChild(i).transform.position.getX(), 1e-5f);
            assertEquals(i, fence.getChild(i).transform.position.getZ(), 1e-5f);
        }
    }
}
