package app.scene2;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;

import app.spawn.SpawnDefinition;
import app.spawn.SpawnRecord;
import assets.AssetLoader;
import host.EngineHost;
import render.RenderStats;

/**
 * Spawns objects asked for by scripts. A submitted record is carried out on the engine thread at
 * the start of the next frame: a PREFAB definition reads its object file, an OBJ definition makes
 * an object that renders the model file. The object gets the definition's name, tag and offset
 * (its position), joins the current world's root objects and is stored in the record's first
 * field.
 */
public class ScriptSource {

    public static void submit(final SpawnRecord record) {
        if (record == null || record.definition == null) return;
        RenderStats.queue(new JAVARuntime.Runnable() {
            @Override
            public void run() {
                spawn(record);
            }
        });
    }

    /**
     * Returns the new object, or null when there is no world or the file cannot be read.
     */
    public static GameObject spawn(SpawnRecord record) {
        SpawnDefinition def = record.definition;
        if (def == null || EngineState.currentWorld == null) return null;
        GameObject spawned;
        try {
            if (def.kind == SpawnDefinition.SpawnKind.PREFAB) {
                spawned = GameObject.load(AssetLoader.readAsset(def.prefab, EngineHost.getContext()), false, false);
                if (spawned == null) return null;
            } else {
                spawned = new GameObject(def.name);
                spawned.link(null);
                spawned.addComponent(new ModelRenderer(def.prefab));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
        if (def.name != null) spawned.name = def.name;
        if (def.tag != null) spawned.getIdentity().setTag(def.tag);
        if (def.offset != null) spawned.transform.setPosition(def.offset.clone());
        EngineState.currentWorld.objects.add(spawned);
        EngineState.currentWorld.addToTags(spawned);
        record.first = spawned;
        record.definition.active = true;
        return spawned;
    }
}
