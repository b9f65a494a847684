package assets;

import com.google.gson.Gson;

/**
 * Reads the engine's assets; its Gson turns engine objects into their JSON form and back.
 */
public class AssetLoader {
    public static final Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }
}
