package app.ref;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.error2.EngineException;
import texture.GlTextureSurface;
import texture.ReferencedObject;
import texture.Texture2;

/**
 * The engine's built-in 1x1 textures, bound wherever a material or pass has no texture of its
 * own, and the cache of textures loaded from image files, keyed by path. Everything here lives
 * on the GL thread.
 */
public class DefaultTextures {
    /**
     * Compressed texture formats the GL context offers, set by GLRenderer from GL_EXTENSIONS.
     */
    public static boolean atcSupported;
    public static boolean s3tcSupported;

    /** Opaque white: neutral for colour maps multiplied into the result. */
    public static Texture2 white;
    /** Opaque black: neutral for maps added into the result (normal, roughness, emissive). */
    public static Texture2 black;
    /** Fully transparent black, for slots that must contribute nothing. */
    public static Texture2 blank;
    /** Mid grey: a flat height map. */
    public static Texture2 defaultHeight;
    /** Stands in for a texture that is not loaded; the same texture as white. */
    public static Texture2 fallback;

    public static final Map<String, ReferencedObject> loaded = new HashMap<>();

    /**
     * Creates the built-in textures in the current GL context.
     */
    public static void load() {
        white = solid(new ColorINT(255, 255, 255, 255));
        black = solid(new ColorINT(255, 0, 0, 0));
        blank = solid(new ColorINT(0, 0, 0, 0));
        defaultHeight = solid(new ColorINT(255, 128, 128, 128));
        fallback = white;
    }

    public static GlTextureSurface solid(ColorINT color) {
        GlTextureSurface surface = new GlTextureSurface(1, 1);
        surface.setPixel(0, 0, color);
        surface.upload();
        return surface;
    }

    /**
     * A new GL context holds none of the old textures: the cached file textures forget their GL
     * ids and are uploaded again from the pixels they keep.
     */
    public static void onSurfaceCreated(GL10 gl, EGLConfig config) {
        synchronized (loaded) {
            for (ReferencedObject texture : loaded.values()) {
                texture.textureId = 0;
                texture.upload();
            }
        }
    }

    /**
     * The texture of the image at path, loaded once and then served from the cache.
     *
     * @throws EngineException when the image can't be read
     */
    public static ReferencedObject load(String path) {
        synchronized (loaded) {
            ReferencedObject texture = loaded.get(path);
            if (texture == null) {
                texture = ReferencedObject.loadTexture(path);
                loaded.put(path, texture);
            }
            return texture;
        }
    }

    /**
     * The cached texture of path, or null when it was never loaded; reads no file.
     */
    public static ReferencedObject find(String path) {
        synchronized (loaded) {
            return loaded.get(path);
        }
    }

    /**
     * Like load, but an image that can't be read gives null.
     */
    public static ReferencedObject lookup(String path) {
        try {
            return load(path);
        } catch (EngineException e) {
            e.printStackTrace();
            return null;
        }
    }
}
