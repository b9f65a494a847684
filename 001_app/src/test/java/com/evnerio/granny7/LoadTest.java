package com.evnerio.granny7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evnerio.granny7.Activities.CompiledPlayer.CompiledPlayer;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.PythonComponent.PythonComponent;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.VoxelSystem.PhysicsSystem.VoxelPhysics;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.World.World;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import assets.AssetLoader;
import core.AssetRoot;

/**
 * compiled/load-all.world: a UI tree holding every SupremeUI component, a Python script and a
 * voxel body, as the player loads them.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadTest {
    CompiledPlayer player;
    World world;

    @Before
    public void load() {
        player = (CompiledPlayer) Device.launch();
        Device.surface(player, 640, 480);
        world = AssetRoot.loadWorld("compiled/load-all.world", player);
    }

    /**
     * The UI tree and the script run; the tree saved as an object file reads back to the same
     * text with the file's settings, and its clone runs beside it.
     */
    @Test
    public void everyUiComponentAndAScriptLoadRunSaveAndClone() {
        Device.frames(player, 12, 1 / 60f);
        GameObject canvas = world.objects.get(0);
        String saved = AssetLoader.getGson().toJson(canvas);
        for (String setting : new String[]{"\"width\":320", "\"weight\":2.0", "\"inputMode\":\"Ghost\"", "\"text\":\"Go\"",
                "\"text\":\"https://example.org\"", "\"text\":\"jump\"", "\"axisName\":\"move\"", "\"maxAngle\":180.0",
                "\"value\":30.0", "\"text\":\"Dark\""}) {
            assertTrue(setting, saved.contains(setting));
        }
        GameObject loaded = GameObject.load(saved, false, false);
        assertEquals(saved, AssetLoader.getGson().toJson(loaded));
        world.objects.add(loaded.clone());
        Device.frames(player, 2, 1 / 60f);
        assertTrue(((PythonComponent) world.objects.get(1).getComponent(0)).getGlobals().get("count").toint() > 0);
    }

    /**
     * Loaded components get the attach added ones get: the collider joins the body's voxel
     * physics, whose ticker starts, so the body falls.
     */
    @Test
    public void loadedComponentsAreAttached() {
        GameObject body = world.objects.get(2);
        assertEquals(1, ((VoxelPhysics) body.getComponent(0)).colliders.size());
        Device.frames(player, 10, 1 / 24f);
        assertTrue(body.transform.position.getY() < 5);
    }
}
