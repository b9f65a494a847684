package assets;

import android.content.Context;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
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

import files.ScriptSource;
import host.EngineHost;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/**
 * Reads the engine's assets. Its Gson turns engine objects into their JSON form and back; a
 * component is written with the name of its class under "class", so any component subclass is
 * read back as itself.
 */
public class AssetLoader {
    public static final String ASSET_PREFIX = "@@ASSET@@";

    public static final Gson gson = new GsonBuilder().registerTypeAdapterFactory(new TypeAdapterFactory() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            if (type.getRawType() != Component.class) return null;
            TypeAdapterFactory self = this;
            return (TypeAdapter<T>) new TypeAdapter<Component>() {
                @Override
                public void write(JsonWriter out, Component value) throws IOException {
                    if (value == null) {
                        out.nullValue();
                        return;
                    }
                    JsonObject json = gson.getDelegateAdapter(self, TypeToken.get((Class<Component>) value.getClass()))
                            .toJsonTree(value).getAsJsonObject();
                    json.addProperty("class", value.getClass().getName());
                    gson.toJson(json, out);
                }

                @Override
                public Component read(JsonReader in) throws IOException {
                    JsonElement json = gson.fromJson(in, JsonElement.class);
                    if (json == null || json.isJsonNull()) return null;
                    try {
                        Class<? extends Component> c = Class.forName(json.getAsJsonObject().get("class").getAsString())
                                .asSubclass(Component.class);
                        return gson.getDelegateAdapter(self, TypeToken.get(c)).fromJsonTree(json);
                    } catch (ClassNotFoundException | NullPointerException e) {
                        throw new JsonParseException("Unknown component: " + json, e);
                    }
                }
            };
        }
    }).create();

    public static Gson getGson() {
        return gson;
    }

    /**
     * Opens an asset of the running app; a leading "@@ASSET@@" names the asset root. A missing
     * asset throws UncheckedIOException.
     */
    public static InputStream open(String path) {
        return open(path, EngineHost.getContext());
    }

    public static InputStream open(String path, Context context) {
        if (path.startsWith(ASSET_PREFIX)) path = path.substring(ASSET_PREFIX.length());
        try {
            return context.getAssets().open(path);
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
