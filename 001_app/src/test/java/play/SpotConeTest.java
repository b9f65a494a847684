/*
 * Loads a world holding one spot light, runs a frame, and checks that the light's inner and outer
 * cone cosines match its angles: cos 20° ≈ 0.9397 and cos 30° ≈ 0.8660, to within 1e-4.
 */
package play;

import static org.junit.Assert.assertEquals;

import com.evnerio.granny7.Activities.CompiledPlayer.CompiledPlayer;
import com.evnerio.granny7.Device;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Light.Light;
import com.evnerio.granny7.Engines.Engine.World.World;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.AssetRoot;

@RunWith(RobolectricTestRunner.class)
public class SpotConeTest {
    @Test
    public void spotConeCosinesComeFromItsAnglesInDegrees() {
        CompiledPlayer player = (CompiledPlayer) Device.launch();
        Device.surface(player, 640, 480);
        World world = AssetRoot.loadWorld("compiled/light-spot.world", player);
        // One frame runs before the light is read, so the values checked are the ones the light
        // holds after the world's first frame.
        Device.frames(player, 1);

        // The cosines the renderer uploads as the spot's lightParams: 20 and 30 degrees.
        Light light = (Light) world.objects.get(0).getComponent(0);
        assertEquals(0.9397f, light.getInnerCos(), 1e-4f);
        assertEquals(0.8660f, light.getOuterCos(), 1e-4f);
    }
}
