package fileio;

import android.content.Context;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import assets.AssetLoader;
import host.EngineHost;

/**
 * Reads and writes JSON text files with the engine's Gson. A relative path is taken under the
 * app's files folder; a path with the asset prefix, or one missing on disk, is read from the
 * app's assets (a relative one from the game folder, as AssetLoader.resolve takes it).
 */
public class JsonFiles {
    public static Gson getGson() {
        return AssetLoader.getGson();
    }

    public static File resolve(String path, Context context) {
        File file = new File(path);
        if (file.isAbsolute() || context == null) return file;
        return new File(context.getFilesDir(), path);
    }

    /**
     * Writes text as UTF-8, creating missing parent folders. Failures throw UncheckedIOException.
     */
    public static void writeFile(String path, String text, Context context) {
        File file = resolve(path, context);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The whole file as UTF-8 text, or null when it is missing or can't be read.
     */
    public static String readFile(String path) {
        Context context = EngineHost.getContext();
        try (InputStream in = open(path, context)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) bytes.write(buffer, 0, n);
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException | UncheckedIOException e) {
            return null;
        }
    }

    private static InputStream open(String path, Context context) throws IOException {
        if (!path.startsWith(AssetLoader.ASSET_PREFIX)) {
            File file = resolve(path, context);
            if (file.exists()) return new FileInputStream(file);
        }
        return AssetLoader.open(AssetLoader.resolve(path), context);
    }
}
