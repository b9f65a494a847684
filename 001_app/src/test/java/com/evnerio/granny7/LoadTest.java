package com.evnerio.granny7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evnerio.granny7.Activities.CompiledPlayer.CompiledPlayer;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.AnimationPlayer.AnimationPlayer;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.HPOP.HPOP;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.PathFinder.PathFinder;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.PythonComponent.PythonComponent;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.STerrain.STerrain;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.VoxelSystem.PhysicsSystem.VoxelPhysics;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component.ComponentKind;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.Rigidbody;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIText;
import com.evnerio.granny7.Engines.Engine.World.World;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.font.FontManager;
import app.render.Renderer;
import assets.AssetLoader;
import core.AssetRoot;

/**
 * compiled/load-all.world: a UI tree holding every SupremeUI component, a Python script, a voxel
 * body, V1 records, an enemy with its patrol points, and components whose files are missing, as
 * the player loads them.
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
     * Drawn objects (meshes, outlines, terrains, lights, cameras) save and clone: their meshes are
     * runtime state, and a clone copies each component by its own clone.
     */
    @Test
    public void drawnObjectsSaveAndClone() {
        world = AssetRoot.loadWorld("compiled/gfx-all.world", player);
        Device.frames(player, 3);
        for (GameObject object : world.objects) {
            if (object.findComponent(ComponentKind.ModelRenderer) != null) assertNotNull(AssetLoader.getGson().toJson(object));
            assertEquals(object.name, object.getComponentCount(), object.clone().getComponentCount());
        }
    }

    /**
     * Loaded components get the attach added ones get: the collider joins the body's voxel
     * physics, whose ticker starts, so the body falls; destroyed, the body stops.
     */
    @Test
    public void loadedComponentsAreAttached() {
        GameObject body = world.objects.get(2);
        assertEquals(1, ((VoxelPhysics) body.getComponent(0)).colliders.size());
        Device.frames(player, 10, 1 / 24f);
        assertTrue(body.transform.position.getY() < 5);
        body.destroy();
        Device.frames(player, 2, 1 / 24f);
        float y = body.transform.position.getY();
        Device.frames(player, 5, 1 / 24f);
        assertEquals(y, body.transform.position.getY(), 0);
    }

    /**
     * V1 records load as their components and work: the camera draws, the light is lit, the
     * crate's body falls, shaped by its collider.
     */
    @Test
    public void v1RecordsLoadAsTheirComponents() {
        GameObject legacy = world.objects.get(3), crate = legacy.getChild(0);
        Device.frames(player, 10, 1 / 30f);
        Camera camera = legacy.findComponent(ComponentKind.Camera);
        assertTrue(Renderer.RenderLists.containsCamera(camera) && camera.framebuffer.isValid());
        assertTrue(Renderer.RenderLists.lights.contains(legacy.findComponent(ComponentKind.Light)));
        assertTrue(crate.physics.getComponent() instanceof Rigidbody);
        assertTrue(crate.transform.position.getY() < 5);
        assertEquals(1, crate.physics.getComponent().getShape().getNumChildShapes());
    }

    /**
     * The enemy finds its patrol points by guid and heads for the first.
     */
    @Test
    public void referencesResolveByGuid() {
        Device.frames(player, 2);
        assertEquals(world.objects.get(5).getChild(0), ((PathFinder) world.objects.get(4).getComponent(1)).target);
    }

    /**
     * Missing files take their callers' branch: the default font, no terrain data, no animation,
     * and an HPOP without instances that still finishes loading.
     */
    @Test
    public void missingFilesTakeTheirCallersBranch() {
        GameObject legacy = world.objects.get(3), ground = world.objects.get(6);
        HPOP hpop = legacy.findComponent(ComponentKind.HPOP);
        for (long end = System.currentTimeMillis() + 5000; !hpop.getReadyFlag().get() && System.currentTimeMillis() < end; ) {
            Device.frames(player, 1);
        }
        Device.frames(player, 2);
        assertNotNull(legacy.findComponent(ComponentKind.HPOPV2));
        SUIText label = (SUIText) world.objects.get(0).getChild(3).getChild(1).getComponent(1);
        assertEquals(FontManager.DEFAULT_FONT_PATH, label.textEntry.font.getAssetPath());
        assertNull(((STerrain) ground.getComponent(0)).terrainData);
        assertNull(((AnimationPlayer) ground.getComponent(1)).getEntryList().get(0).getAnimation());
    }
}
