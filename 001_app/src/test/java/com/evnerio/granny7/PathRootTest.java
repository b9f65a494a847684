package com.evnerio.granny7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.evnerio.granny7.Activities.CompiledPlayer.CompiledPlayer;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.AnimationPlayer.AnimationPlayer;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.HPOPV2.HPOPV2;
import com.evnerio.granny7.Engines.Engine.World.World;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.AssetRoot;

@RunWith(RobolectricTestRunner.class)
public class PathRootTest {
    @Test
    public void worldFilePathsAreTakenFromTheGameFolder() {
        CompiledPlayer player = (CompiledPlayer) Device.launch();
        Device.surface(player, 640, 480);
        World world = AssetRoot.loadWorld("compiled/path-root.world", player);
        HPOPV2 grass = (HPOPV2) world.objects.get(1).getComponent(0);
        // The data file loads on its own thread and joins the component at a later frame.
        for (int i = 0; i < 100 && grass.dataFile == null; i++) Device.frames(player, 1);

        // "Files/..." names compiled/Files/... for the animation and the HPOP data alike.
        AnimationPlayer dancer = (AnimationPlayer) world.objects.get(0).getComponent(0);
        assertNotNull(dancer.getEntryList().get(0).animation);
        assertEquals(7, grass.dataFile.hpoCount);
    }
}
