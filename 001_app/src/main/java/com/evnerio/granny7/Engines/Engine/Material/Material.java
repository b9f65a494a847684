package com.evnerio.granny7.Engines.Engine.Material;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.SkinnedModelRenderer.SkinnedModelRenderer;
import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;
import com.evnerio.granny7.Engines.Graphics.MaterialShader.Deferred.SerializableShaderEntry;
import com.evnerio.granny7.Engines.Graphics.MaterialShader.Dictionary.ShaderTemplates;
import com.evnerio.granny7.Engines.Graphics.RuntimeShading.MaterialShader;

import java.util.ArrayList;
import java.util.List;

import app.material.MaterialBinding;
import app.render.Renderer;
import app.shader2.MaterialShaderBuilder;
import assets.AssetLoader;
import scene.RenderEntry;
import scene.Renderable;
import shader.MaterialSource;
import templates.ShaderNotFoundException;

/**
 * A material: the name of the shader template it is drawn with and the values saved for that
 * shader's binder, plus (at run time) the shader binding built from the template and the model
 * renderers that draw with it. Saved as JSON (toJson / fromJson); the run-time state is transient.
 */
public class Material implements Renderable, MaterialSource {

    public static final String DEFAULT_SHADER = "PBR/Standard";

    public String name = "";
    public String shaderName = DEFAULT_SHADER;
    public List<SerializableShaderEntry> entries = new ArrayList<>();

    /** The file the material was loaded from or saved to, relative to the asset root. */
    public transient String filePath;
    /** Set once MaterialManager tracks this material. */
    public transient boolean registered;
    /** Built from the shader template by update(); null until then or after setShader. */
    public transient MaterialBinding binding;
    /** The template name the binding was built for. */
    public transient String boundShaderName;
    /** A script-written material shader drawing this material instead of the template; null when none. */
    public transient MaterialShader materialShader;
    /** The script-side wrapper, made by toJAVARuntime. */
    public transient JAVARuntime.Material runtimeObject;

    public final transient List<ModelRenderer> renderers = new ArrayList<>();
    /** Renderers queued by queueRenderer, added to renderers on the next update. */
    public final transient List<ModelRenderer> queuedRenderers = new ArrayList<>();
    /** Set when a renderer joins, leaves or changes its mesh; cleared by whoever rebuilds the draw lists. */
    public transient boolean renderersChanged;
    /** The renderers grouped by the mesh they draw; rebuilt by getEntryCount. */
    public final transient List<RenderEntry> renderEntries = new ArrayList<>();
    /** The skinned renderers drawing with this material. */
    public final transient List<SkinnedModelRenderer> skinnedRenderers = new ArrayList<>();
    /**
     * Meshes drawn with this material without a renderer, each at the model matrix of the same
     * index in instanceMatrices.
     */
    public final transient List<Vertex> instanceVertices = new ArrayList<>();
    public final transient List<float[]> instanceMatrices = new ArrayList<>();

    public Material() {
    }

    public static Material fromJson(String json) {
        Material material = AssetLoader.gson.fromJson(json, Material.class);
        if (material.entries == null) material.entries = new ArrayList<>();
        if (material.shaderName == null) material.shaderName = DEFAULT_SHADER;
        if (material.name == null) material.name = "";
        return material;
    }

    /**
     * The saved form. The binder's current values are written into the entries first.
     */
    public String toJson() {
        if (binding != null) {
            binding.getBinder().writeEntries(entries);
        }
        return AssetLoader.gson.toJson(this);
    }

    /**
     * Back to a new material's state: the default shader and no saved values.
     */
    public void reset() {
        shaderName = DEFAULT_SHADER;
        entries.clear();
        binding = null;
        boundShaderName = null;
    }

    /**
     * A material is its own entry in the draw list.
     */
    @Override
    public Material getMaterial() {
        return this;
    }

    /**
     * This material wrapped for the script API; the wrapper is made once and kept.
     */
    public JAVARuntime.Material toJAVARuntime() {
        if (runtimeObject == null) runtimeObject = new JAVARuntime.Material(this);
        return runtimeObject;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Selects the shader template by name; the binding is rebuilt on the next update.
     */
    public void setShader(String shaderName) {
        if (binding != null) {
            binding.getBinder().writeEntries(entries);
        }
        this.shaderName = shaderName;
        binding = null;
        boundShaderName = null;
    }

    /**
     * Sets a colour value (an entry of type "Color") and passes it to the binder.
     */
    public void setProperty(String name, ColorINT color) {
        SerializableShaderEntry entry = entryOf(name, "Color");
        SerializableShaderEntry.setColor(entry, color);
        applyEntries();
    }

    /**
     * Sets a texture value (an entry of type "Texture") to the image at path and passes it to the
     * binder.
     */
    public void setTextureProperty(String name, String path) {
        SerializableShaderEntry entry = entryOf(name, "Texture");
        entry.texturePath = path;
        entry.texture = null;
        applyEntries();
    }

    public final SerializableShaderEntry entryOf(String name, String type) {
        SerializableShaderEntry entry = SerializableShaderEntry.find(name, type, entries);
        if (entry == null) {
            entry = new SerializableShaderEntry(name, type);
            entries.add(entry);
        }
        return entry;
    }

    public final void applyEntries() {
        if (binding != null) {
            binding.getBinder().readEntries(entries);
        }
    }

    /**
     * Whether other can stand in for this material: the same shader and, when onlyTheSame, also
     * the same saved values.
     */
    public boolean isEquivalent(Material other, boolean onlyTheSame) {
        if (other == null) return false;
        if (other == this) return true;
        if (!shaderName.equals(other.shaderName)) return false;
        if (!onlyTheSame) return true;
        return AssetLoader.gson.toJson(savedEntries()).equals(AssetLoader.gson.toJson(other.savedEntries()));
    }

    public final List<SerializableShaderEntry> savedEntries() {
        if (binding != null) {
            binding.getBinder().writeEntries(entries);
        }
        return entries;
    }

    /**
     * Builds the binding from the shader templates when there is none for the current shader
     * name (a name no template has is looked up among the script shaders, else falls back to the
     * default opaque shader), lets a script shader schedule its start or preRender, and adds the
     * queued renderers. Runs once per frame on the GL thread through MaterialManager.update.
     */
    public void update() {
        ShaderTemplates templates = Renderer.RenderResources.shaderTemplates;
        if (templates != null && (binding == null || !shaderName.equals(boundShaderName))) {
            MaterialShaderBuilder builder;
            materialShader = null;
            try {
                builder = templates.findShaderOrSelfIlumin(shaderName);
            } catch (ShaderNotFoundException e) {
                builder = templates.defaultOpaque;
                materialShader = findScriptShader();
            }
            binding = builder.build();
            binding.getBinder().readEntries(entries);
            boundShaderName = shaderName;
        }
        if (materialShader != null) {
            materialShader.scheduleStartOrPreRender();
        }
        synchronized (queuedRenderers) {
            for (int i = 0; i < queuedRenderers.size(); i++) {
                addRenderer(queuedRenderers.get(i));
            }
            queuedRenderers.clear();
        }
    }

    /**
     * The script shader whose name is shaderName (ScriptRuntime.findShader), wrapped for the
     * render passes; null when no script gives it.
     */
    public MaterialShader findScriptShader() {
        MaterialShader shader = new MaterialShader(shaderName, null, null, this, null);
        shader.loadShader();
        return shader.getRuntimeShader() != null ? shader : null;
    }

    public void addRenderer(ModelRenderer renderer) {
        join(renderers, renderer, true);
    }

    public void removeRenderer(ModelRenderer renderer) {
        join(renderers, renderer, false);
        synchronized (queuedRenderers) {
            queuedRenderers.remove(renderer);
        }
    }

    public void addRenderer(SkinnedModelRenderer renderer) {
        join(skinnedRenderers, renderer, true);
    }

    public void removeRenderer(SkinnedModelRenderer renderer) {
        join(skinnedRenderers, renderer, false);
    }

    /**
     * Adds the renderer to (or takes it from) the list; a change marks the lists for rebuilding.
     */
    public <T> void join(List<T> list, T renderer, boolean add) {
        synchronized (renderers) {
            if (add ? !list.contains(renderer) && list.add(renderer) : list.remove(renderer)) {
                renderersChanged = true;
            }
        }
    }

    /**
     * Adds the renderer on the next update instead of now.
     */
    public void queueRenderer(ModelRenderer renderer) {
        synchronized (queuedRenderers) {
            if (!queuedRenderers.contains(renderer)) {
                queuedRenderers.add(renderer);
            }
        }
    }

    /**
     * The renderer's mesh or state changed: it is made sure to be listed and the lists are marked
     * for rebuilding.
     */
    public void refreshRenderer(ModelRenderer renderer) {
        synchronized (renderers) {
            if (!renderers.contains(renderer)) {
                renderers.add(renderer);
            }
            renderersChanged = true;
        }
    }

    /**
     * The renderer's matrix changed; nothing is kept, as each draw reads the renderer's matrix.
     */
    public void updateRendererMatrix(ModelRenderer renderer) {
    }

    /**
     * The number of render entries: the model and skinned renderers grouped by the mesh they draw,
     * leaving out those without a mesh. The groups are rebuilt first when renderersChanged is set.
     */
    public int getEntryCount() {
        synchronized (renderers) {
            if (renderersChanged) {
                renderersChanged = false;
                renderEntries.clear();
                for (int i = 0; i < renderers.size(); i++) {
                    ModelRenderer renderer = renderers.get(i);
                    Vertex vertex = renderer.getVertex();
                    if (vertex == null) continue;
                    RenderEntry entry = null;
                    for (int j = 0; j < renderEntries.size() && entry == null; j++) {
                        if (renderEntries.get(j).vertex == vertex) entry = renderEntries.get(j);
                    }
                    if (entry == null) {
                        entry = new RenderEntry(vertex);
                        renderEntries.add(entry);
                    }
                    entry.addModelRenderer(renderer);
                }
                for (int i = 0; i < skinnedRenderers.size(); i++) {
                    SkinnedModelRenderer renderer = skinnedRenderers.get(i);
                    Vertex vertex = renderer.getVertex();
                    if (vertex == null) continue;
                    RenderEntry entry = null;
                    for (int j = 0; j < renderEntries.size() && entry == null; j++) {
                        if (renderEntries.get(j).vertex == vertex) entry = renderEntries.get(j);
                    }
                    if (entry == null) {
                        entry = new RenderEntry(vertex);
                        renderEntries.add(entry);
                    }
                    entry.skinnedRenderers.add(renderer);
                }
            }
            return renderEntries.size();
        }
    }

    /**
     * The render entry at index, as counted by the last getEntryCount.
     */
    public RenderEntry getEntry(int index) {
        return renderEntries.get(index);
    }

    /**
     * Model and skinned renderers together.
     */
    public int getTotalRendererCount() {
        return getModelRendererCount() + getSkinnedRendererCount();
    }

    public int getModelRendererCount() {
        return renderers.size();
    }

    public ModelRenderer getModelRenderer(int index) {
        return renderers.get(index);
    }

    public int getSkinnedRendererCount() {
        return skinnedRenderers.size();
    }

    public SkinnedModelRenderer getSkinnedRenderer(int index) {
        return skinnedRenderers.get(index);
    }

    /**
     * Whether meshes are drawn with this material without a renderer.
     */
    public boolean isInstanced() {
        return !instanceVertices.isEmpty();
    }

    public int getInstanceCount() {
        return instanceVertices.size();
    }

    public Vertex getInstanceVertex(int index) {
        return instanceVertices.get(index);
    }

    public float[] getInstanceMatrix(int index) {
        return instanceMatrices.get(index);
    }
}
