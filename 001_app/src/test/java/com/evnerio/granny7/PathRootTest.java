package com.evnerio.granny7;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evnerio.granny7.Activities.CompiledPlayer.CompiledPlayer;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.AnimationPlayer.AnimationPlayer;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.HPOPV2.Chunk;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.HPOPV2.HPOPV2;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.HPOPV2.HpopV2Serializer;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.SkinnedModelRenderer.SkinnedModelRenderer;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Text3D.Text3D;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component.ComponentKind;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.World.World;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import core.AssetRoot;

@RunWith(RobolectricTestRunner.class)
public class PathRootTest {
    CompiledPlayer player;
    World world;

    /**
     * Plays path-root.world; its cube mesh and game font come from GameFiles.
     */
    void play() {
        player = (CompiledPlayer) Device.launch();
        Device.surface(player, 640, 480);
        world = AssetRoot.loadWorld("compiled/path-root.world", player);
    }

    @Test
    public void worldFilePathsAreTakenFromTheGameFolder() {
        play();
        HPOPV2 grass = (HPOPV2) world.objects.get(1).getComponent(0);
        // The data file loads on its own thread and joins the component at a later frame.
        for (int i = 0; i < 100 && grass.dataFile == null; i++) Device.frames(player, 1);

        // "Files/..." names compiled/Files/... for the animation, the HPOP data, the meshes and the
        // 3D text's font alike.
        AnimationPlayer dancer = (AnimationPlayer) world.objects.get(0).getComponent(0);
        assertNotNull(dancer.getEntryList().get(0).animation);
        assertEquals(7, grass.dataFile.hpoCount);
        assertEquals(12, ((ModelRenderer) world.objects.get(2).getComponent(0)).getVertex().getTriangleCount());
        assertEquals(12, ((SkinnedModelRenderer) world.objects.get(3).getComponent(0)).getVertex().getTriangleCount());
        Text3D sign = (Text3D) world.objects.get(4).getComponent(0);
        assertEquals("@@ASSET@@/compiled/Files/Fonts/game.ttf", sign.font.getAssetPath());
        assertTrue(sign.font.isLoaded());
    }

    /**
     * The legacy HPOP's five instances move into its HPOPV2, which counts each once; their chunk,
     * written to its data file, reads back with the instances' floats.
     */
    @Test
    public void aLegacyHpopCountsItsInstancesOnce() throws Exception {
        play();
        GameObject trees = world.objects.get(5);
        for (int i = 0; i < 100 && trees.findComponent(ComponentKind.HPOPV2) == null; i++) Device.frames(player, 1);
        Device.frames(player, 2);
        HPOPV2 hpop = trees.findComponent(ComponentKind.HPOPV2);
        assertEquals(5, hpop.getHPOCount());
        Chunk chunk = hpop.dataFile.regionList.get(0).getChunk(0), read = new Chunk();
        File saved = File.createTempFile("chunk", ".data");
        assertTrue(HpopV2Serializer.writeToFile(saved, chunk));
        HpopV2Serializer.loadFromFile(saved, read, null);
        assertArrayEquals(chunk.getPositionBuffer().buffer.toArray(), read.getPositionBuffer().buffer.toArray(), 0);
        assertArrayEquals(chunk.getRotationBuffer().buffer.toArray(), read.getRotationBuffer().buffer.toArray(), 0);

        // Once built, the chunk counts the vertices it places, so a lower vertex limit makes the
        // next item open a chunk of its own.
        for (int i = 0; i < 100 && chunk.getGroupCount() == 0; i++) Device.frames(player, 1);
        hpop.setMaxVerticesPerChunk(1);
        hpop.addItemAt(chunk.getPosition(0));
        assertEquals(2, hpop.dataFile.regionList.get(0).getChunkCount());
    }
}
