package assets;

import android.content.Context;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.ObjectPhysics;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.PhysicsController;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIRect;
import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import app.assets.AssetPaths;
import app.layout.RectComponent;
import engine.component.ComponentFilter;
import files.ScriptSource;
import host.EngineHost;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/**
 * Reads the engine's assets. Its Gson turns engine objects into their JSON form and back; a
 * component or a physics controller is written with the name of its class under "class", so any
 * subclass is read back as itself.
 */
public class AssetLoader {
    public static final String ASSET_PREFIX = "@@ASSET@@";

    /**
     * Runtime state a component keeps beside its settings: native buffers, references, threads,
     * reflection and the components' filters (code, not settings), meshes (loaded from their
     * files; a mesh links back to its renderers), the physics library's objects
     * (whose shapes point back at their colliders), Android objects (views, bitmaps), the Lua state
     * of script hosts, the script-side views of components, links to objects and physics
     * controllers, which the hierarchy and the object's physics hold, and links to components: a
     * helper's back to its component, a UI component's to the rects and texts it finds again. None
     * of it is written or read, so saving, loading or cloning an object carries its settings only.
     */
    public static boolean isRuntimeState(FieldAttributes field) {
        Class<?> type = field.getDeclaredClass();
        while (type.isArray()) type = type.getComponentType();
        String name = type.getName();
        boolean android = false;
        for (Class<?> c = type.isEnum() ? null : type; c != null; c = c.getSuperclass()) android |= c.getName().startsWith("android");
        return name.startsWith("java.nio.") || name.startsWith("java.lang.ref.") || name.startsWith("java.lang.Thread")
                || name.startsWith("java.lang.reflect.") || type == Class.class || ComponentFilter.class.isAssignableFrom(type)
                || Vertex.class.isAssignableFrom(type)
                || name.startsWith("org.luaj.") || android
                || name.startsWith("com.bulletphysics.") || type == GameObject.class
                || JAVARuntime.Component.class.isAssignableFrom(type)
                || (Component.class.isAssignableFrom(type) && (!Component.class.isAssignableFrom(field.getDeclaringClass())
                        || SUIRect.class.isAssignableFrom(type) || RectComponent.class.isAssignableFrom(type)))
                || (type == PhysicsController.class && field.getDeclaringClass() != ObjectPhysics.class);
    }

    public static final Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return isRuntimeState(f);
        }

        @Override
        public boolean shouldSkipClass(Class<?> c) {
            return false;
        }
    }).registerTypeAdapterFactory(new TypeAdapterFactory() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            if (type.getRawType() != Component.class && type.getRawType() != PhysicsController.class) return null;
            TypeAdapterFactory self = this;
            Class<?> base = type.getRawType();
            return (TypeAdapter<T>) new TypeAdapter<Object>() {
                @Override
                public void write(JsonWriter out, Object value) throws IOException {
                    if (value == null) {
                        out.nullValue();
                        return;
                    }
                    JsonObject json = gson.getDelegateAdapter(self, TypeToken.get((Class<Object>) value.getClass()))
                            .toJsonTree(value).getAsJsonObject();
                    json.addProperty("class", value.getClass().getName());
                    gson.toJson(json, out);
                }

                @Override
                public Object read(JsonReader in) throws IOException {
                    JsonElement json = gson.fromJson(in, JsonElement.class);
                    if (json == null || json.isJsonNull()) return null;
                    try {
                        Class<?> c = Class.forName(json.getAsJsonObject().get("class").getAsString())
                                .asSubclass(base);
                        // A registered descriptor reads its own class (loading the class above
                        // registered it), so components with fields Gson cannot restore alone
                        // rebuild them.
                        synchronized (registry.ComponentRegistry.descriptors) {
                            for (registry.ComponentDescriptor d : registry.ComponentRegistry.descriptors) {
                                if (d.getComponentClass() == c) return d.create(json.getAsJsonObject());
                            }
                        }
                        return gson.getDelegateAdapter(self, TypeToken.get(c)).fromJsonTree(json);
                    } catch (ClassNotFoundException | NullPointerException | ClassCastException e) {
                        throw new JsonParseException("Unknown " + base.getSimpleName() + ": " + json, e);
                    }
                }
            };
        }
    }).create();

    public static Gson getGson() {
        return gson;
    }

    /**
     * The Gson a clone copies an object's hierarchy with: its components and physics controllers
     * are written as null, as each is copied by its own clone (GameObject.cloneComponentsFrom).
     */
    public static final Gson hierarchyGson = gson.newBuilder().registerTypeAdapterFactory(new TypeAdapterFactory() {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Class<?> c = type.getRawType();
            if (!Component.class.isAssignableFrom(c) && !PhysicsController.class.isAssignableFrom(c)) return null;
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    out.nullValue();
                }

                @Override
                public T read(JsonReader in) throws IOException {
                    in.skipValue();
                    return null;
                }
            };
        }
    }).create();

    /**
     * Writes a text file at folder/fileName under the project's asset root (see
     * fileio.JsonFiles.writeFile: packaged assets cannot be written).
     */
    public static void save(String folder, String fileName, String data) {
        String path = strings.StringUtils.normalizePath(app.assets.AssetPaths.getAssetPath() + "/" + folder + "/" + fileName);
        fileio.JsonFiles.writeFile(path, data, EngineHost.getContext());
    }

    /**
     * Opens an asset of the running app; a leading "@@ASSET@@" names the asset root. A missing
     * asset throws UncheckedIOException.
     */
    public static InputStream open(String path) {
        return open(path, EngineHost.getContext());
    }

    /**
     * Like open, but a missing asset gives null instead of an exception.
     */
    public static InputStream openStream(String path) {
        try {
            return open(path);
        } catch (UncheckedIOException e) {
            return null;
        }
    }

    public static InputStream open(String path, Context context) {
        if (path.startsWith(ASSET_PREFIX)) path = path.substring(ASSET_PREFIX.length());
        // The asset manager takes paths without a leading slash, as "@@ASSET@@/compiled/..." leaves.
        if (path.startsWith("/")) path = path.substring(1);
        try {
            return context.getAssets().open(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static final AssetLoader instance = new AssetLoader();

    public static AssetLoader getInstance() {
        return instance;
    }

    /**
     * The full form of a project file path: a path already starting with "@@ASSET@@" is kept,
     * any other is taken relative to the project's asset root (AssetPaths.getAssetPath()).
     */
    public static String resolve(String path) {
        if (path.startsWith(ASSET_PREFIX)) return path;
        return AssetPaths.getAssetPath() + "/" + path;
    }

    /**
     * Reads the JSON file at path (resolved as by resolve) into a new object of the given type.
     */
    public <T> T load(String path, Class<T> type) {
        try (InputStream in = open(resolve(path))) {
            return gson.fromJson(ScriptSource.readTextFromStream(in), type);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Reads a JSON document from in into a new object of the given type; the stream is closed.
     */
    public <T> T load(InputStream in, Class<T> type) {
        try (InputStream stream = in) {
            return gson.fromJson(ScriptSource.readTextFromStream(stream), type);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The project file an animation was read from: its name is the cache key it was loaded
     * under, resolved as by resolve.
     */
    public String getPath(com.evnerio.granny7.Engines.Engine.Animation.Animation animation) {
        return resolve(animation.getName());
    }

    /**
     * Writes the cached animation named name (as the cache holds it, edits included) as JSON to
     * path. Nothing is written when no animation of that name can be had.
     */
    public static void writeAnimation(String name, String path, Context context) {
        app.animation.AnimationHandle handle = app.animation.AnimationCache.acquire(name);
        if (handle == null || handle.getAnimation() == null) return;
        fileio.JsonFiles.writeFile(path, handle.getAnimation().toJson(), context);
    }

    /**
     * The text of the project file at path (resolved as by resolve), or null when there is no
     * such file.
     */
    public static String readText(String path) {
        return readText(openStream(resolve(path)));
    }

    /**
     * The whole text of in, which is closed afterwards; null for no stream (see openStream).
     */
    public static String readText(InputStream in) {
        if (in == null) return null;
        try (InputStream stream = in) {
            return ScriptSource.readTextFromStream(stream);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The text of an asset (see open).
     */
    public static String readAsset(String path, Context context) {
        try (InputStream in = open(path, context)) {
            return ScriptSource.readTextFromStream(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
