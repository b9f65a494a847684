/*
 * Wraps a texture whose pixels live in a native buffer reached only through the long handle from
 * nativeTryCreate, while the Java side validates, clamps and converts values before each JNI call.
 * A constructor either allocates a blank buffer of the given size or decodes a file natively, and
 * then registers the object with the shared nativeBufferManager, whose release listener deletes
 * buffers by handle. Pixel reads and writes all check modifiability, then release state, then
 * bounds, in that order. apply uploads and records applyResult and applied, bind needs applied,
 * and dispose later sets the handle to -1 on the render thread.
 */
package com.evnerio.granny7.Engines.Engine.Texture.Data;

import android.content.Context;
import android.graphics.Bitmap;

import app.error2.LayoutException;
import app.error2.NetworkException;
import app.error2.PhysicsException;
import app.error2.RenderException;
import app.error2.ResourceException;

import render.RenderStats;

import buffer.cleaner.BufferCleaner;
import buffer.cleaner.BufferReference;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;
import com.evnerio.granny7.Engines.Engine.Texture.Utils.TextureConfig;

import engine.loading.AssetUtils;
import engine.loading.BitmapLoader;
import engine.loading.EventRecorder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;

import math.MathUtil;

public class NativeTextureRGBA4 extends BaseTexture
{
    /**
     * Shared by every instance; its listener frees a native buffer by handle through
     * deleteNativeBuffer, the same path the constructors use when loading fails.
     */
    public final static BufferCleaner nativeBufferManager = new EventRecorder(new BufferCleaner.ReleaseListener() {
        @Override
        public void onRelease(long bufferHandle) {
            deleteNativeBuffer(bufferHandle);
        }
    });

    /**
     * Set from the latest native apply result in applyNativeBuffer and cleared by dispose; bind
     * and exportToFile both read it.
     */
    public boolean applied;
    /**
     * Gates every pixel getter and setter through checkModifiable, so a read-only texture rejects
     * even pixel reads.
     */
    public final boolean modifiable;
    /**
     * For the file constructor, width and height come from the native decoder rather than from
     * arguments.
     */
    public final int width;
    public final int height;
    /**
     * Never null after construction: a null argument is replaced by a default TextureConfig.
     */
    public final TextureConfig config;

    /**
     * Becomes -1 once dispose has run on the render thread.
     */
    public long nativeHandle;
    /**
     * Stays -1 until a native apply runs; getTextureId returns it unchanged, so a negative id
     * means not yet applied or a failed apply.
     */
    public int applyResult = -1;

    //----------------------------------------------------------------------------------------------------------------------------
    //                                                     NATIVE
    //----------------------------------------------------------------------------------------------------------------------------

    static {
        // The field initializer above runs first in textual order, so the manager already exists
        // here; the native methods below resolve only after loadLibrary has run.
        nativeBufferManager.release();
        System.loadLibrary("native-texture-rgba4");
    }

    private static native void nativeDeleteBuffer(long handle);

    /**
     * The returned handle is the key that every later native call of an instance receives.
     */
    public static native long nativeTryCreate();

    /**
     * filter and wrap are the 0..2 codes mapped from TextureConfig in the constructors.
     */
    public static native long nativeAllocBuffer(long nativeHandle, int w, int h, boolean writable, boolean genMips, int filter, int wrap);

    private static native int nativeGetWidth(long handle);

    private static native int nativeGetHeight(long handle);

    /**
     * Channels come back as char, an unsigned 16-bit type, so callers get non-negative values; the
     * float getters divide them by 255.
     */
    private static native char nativeGetPixelR(long handle, int x, int y);

    private static native char nativeGetPixelG(long handle, int x, int y);

    private static native char nativeGetPixelB(long handle, int x, int y);

    private static native char nativeGetPixelA(long handle, int x, int y);

    private static native void nativeSetPixelRGB(long handle, int x, int y, char r, char g, char b);

    private static native void nativeSetPixelRGBA(long handle, int x, int y, char r, char g, char b, char a);

    private static native void nativeSetPixelR(long handle, int x, int y, char v);

    private static native void nativeSetPixelG(long handle, int x, int y, char v);

    private static native void nativeSetPixelB(long handle, int x, int y, char v);

    private static native void nativeSetPixelA(long handle, int x, int y, char v);

    private static native float nativeLostOGLContext(long handle);

    private static native boolean nativePaint(long nativeHandle, long nativeTexture, int startX, int startY, int width, int height);

    private static native int nativeApply(long nativeHandle);

    private static native boolean nativeBind(long nativeHandle);

    // ---------------------------------------------------------------------------------------------------------------------------
    //                                                    JAVA
    // ---------------------------------------------------------------------------------------------------------------------------

    //Constructors//

    public NativeTextureRGBA4(int width, int height)
    {
        // Trace: (w, h) goes to (w, h, null), where the null config yields writable false, and the
        // main constructor then builds a default config with allowModifications false.
        this(width, height, (TextureConfig) null);
    }

    public NativeTextureRGBA4(int width, int height, boolean writable)
    {
        // With a null config, the main constructor copies writable into the new default config's
        // allowModifications.
        this(width, height, writable, (TextureConfig) null);
    }

    public NativeTextureRGBA4(int width, int height, TextureConfig config)
    {
        // writable is taken from the config and is false when the config is null.
        this(width, height, config != null && config.allowModifications, config);
    }

    public NativeTextureRGBA4(int width, int height, boolean writable, TextureConfig config)
    {
        // Rejects a size such as 0x16 before any native object is created, so nothing needs
        // freeing on this path.
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Width and height can't be <= 0");

        this.width = width;
        this.height = height;
        this.modifiable = writable;
        // A supplied config is kept as it is; its allowModifications is not overwritten, so
        // modifiable follows the writable argument even if the two differ.
        if (config == null) {
            this.config = new TextureConfig();
            this.config.allowModifications = writable;
        } else {
            this.config = config;
        }

        nativeHandle = tryCreateNative();
        // Maps BiLinear to 1, TriLinear to 2 and any other filter to 0; wrap below maps Repeat to
        // 1, MirrorRepeat to 2 and anything else to 0.
        int filterFlags = switch (this.config.filter) {
            case BiLinear -> 1;
            case TriLinear -> 2;
            default -> 0;
        };

        int wrapFlags = switch (this.config.wrap) {
            case Repeat -> 1;
            case MirrorRepeat -> 2;
            default -> 0;
        };

        allocNativeBuffer(nativeHandle, width, height, writable, this.config.genMipmaps, filterFlags, wrapFlags);
        // Registration comes last, so a constructor that throws earlier never leaves a reference
        // in the manager.
        nativeBufferManager.attach(new BufferReference(this, nativeHandle, true));
    }

    /**
     * Same setup as the sized constructor, except the native side decodes result.path and reports
     * the size afterwards.
     */
    public NativeTextureRGBA4(Context ctx, BitmapLoader.TextureLoadResult result, TextureConfig cfg)
    {
        if (cfg != null) {
            config = cfg;
        } else {
            config = new TextureConfig();
        }

        modifiable = config.allowModifications;
        nativeHandle = tryCreateNative();

        int filterFlags = switch (config.filter) {
            case BiLinear -> 1;
            case TriLinear -> 2;
            default -> 0;
        };

        int wrapFlags = switch (config.wrap) {
            case Repeat -> 1;
            case MirrorRepeat -> 2;
            default -> 0;
        };

        // Asset resolution gets one chance to clear fromAssets. If the flag is still set
        // afterwards, loading stops with an exception.
        if (result.fromAssets) AssetUtils.resolveAsset(result);
        if (result.fromAssets) {
            // The native object is not yet attached to the manager, so it has to be deleted here
            // by hand before throwing.
            deleteNativeBuffer(nativeHandle);
            throw new RuntimeException("loading assets is not implemented yet!");
        }

        boolean success = loadNativeFile(nativeHandle, modifiable, config.genMipmaps, filterFlags, wrapFlags, result.path);
        if (success) {
            // Known only after a successful decode, which is why the final width and height fields
            // are assigned in both branches' success path only.
            width = getNativeWidth(nativeHandle);
            height = getNativeHeight(nativeHandle);
        } else {
            // On a failed decode the handle is freed directly, and the ResourceException carries
            // the path for diagnosis.
            deleteNativeBuffer(nativeHandle);
            throw new ResourceException("Failed to load texture on c++ ("+result.path+")");
        }

        nativeBufferManager.attach(new BufferReference(this, nativeHandle, true));
    }

    /**
     * Unlike the try variants, this reads a config file through readConfig and does not catch
     * NetworkException, so every load failure reaches the caller. With immediateGpuPush the apply
     * is only posted to RenderStats, so the returned texture may not yet be applied, and an apply
     * failure is thrown on that posted runnable rather than here.
     */
    public static NativeTextureRGBA4 loadTexture(Context ctx, String path, boolean immediateGpuPush) {
        if (path == null || path.isEmpty()) throw new IllegalArgumentException("Path can't be null or empty");

        BitmapLoader.TextureLoadResult result = new BitmapLoader.TextureLoadResult();
        BitmapLoader.loadFile(ctx, path, result);
        TextureConfig cfg = BitmapLoader.readConfig(path, ctx, false);
        if (cfg == null) cfg = new TextureConfig();

        NativeTextureRGBA4 nativeTexture = new NativeTextureRGBA4(ctx, result, cfg);

        if (immediateGpuPush)
            RenderStats.post(new JAVARuntime.Runnable() {
                @Override
                public void run() {
                    nativeTexture.apply();
            }
        });

        return nativeTexture;
    }

    /**
     * Returns null only when loadFile throws NetworkException; constructor failures such as
     * ResourceException still propagate. It skips readConfig and uses cfg or a default.
     */
    public static NativeTextureRGBA4 tryLoadTexture(Context ctx, String path, boolean immediateGpuPush, TextureConfig cfg) {
        if (path == null || path.isEmpty()) throw new IllegalArgumentException("Path can't be null or empty");

        BitmapLoader.TextureLoadResult result = new BitmapLoader.TextureLoadResult();
        try {
            BitmapLoader.loadFile(ctx, path, result);
        } catch (NetworkException e) {
            return null;
        }

        NativeTextureRGBA4 nativeTexture = new NativeTextureRGBA4(ctx, result, cfg != null ? cfg : new TextureConfig());

        if (immediateGpuPush)
            RenderStats.post(new JAVARuntime.Runnable() {
                @Override
                public void run() {
                    nativeTexture.apply();
                }
            });

        return nativeTexture;
    }

    /**
     * Same as tryLoadTexture except that loadFile gets true as a fourth argument; whether the
     * native loader builds mipmaps still follows cfg.genMipmaps, which is left unchanged here.
     */
    public static NativeTextureRGBA4 tryLoadMipmappedTexture(Context ctx, String path, boolean immediateGpuPush, TextureConfig cfg) {
        if (path == null || path.isEmpty()) throw new IllegalArgumentException("Path can't be null or empty");

        BitmapLoader.TextureLoadResult result = new BitmapLoader.TextureLoadResult();
        try {
            BitmapLoader.loadFile(ctx, path, result, true);
        } catch (NetworkException e) {
            return null;
        }

        NativeTextureRGBA4 nativeTexture = new NativeTextureRGBA4(ctx, result, cfg != null ? cfg : new TextureConfig());

        if (immediateGpuPush)
            RenderStats.post(new JAVARuntime.Runnable() {
            @Override
            public void run() {
                nativeTexture.apply();
            }
        });

        return nativeTexture;
    }

    //Functions//

    @Override
    public boolean isModifiable() {
        return modifiable;
    }

    /**
     * Static, so it acts on the manager that all instances share.
     */
    public static void releaseBuffers() {
        nativeBufferManager.reset();
    }

    public static void collectBuffers() {
        nativeBufferManager.flush();
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public boolean isNative() {
        return true;
    }

    /**
     * Every constructor either finishes loading or throws, so a constructed instance always
     * reports loaded; paintFrom therefore relies on the handle check for this class.
     */
    @Override
    public boolean isLoaded() {
        return true;
    }

    @Override
    public TextureConfig.TextureFormat getFormat() {
        return TextureConfig.TextureFormat.RGBA4;
    }

    /**
     * Allocates a fresh ColorINT on each call; loops should use the overload with a cache.
     */
    @Override
    public ColorINT getPixel(int x, int y)
    {
        checkModifiable();
        return getPixel(x, y, new ColorINT());
    }

    @Override
    public ColorINT getPixel(int x, int y, ColorINT intCache)
    {
        checkModifiable();
        // checkNotGarbage either throws or returns true, so the body always runs once it is
        // reached.
        if (checkNotGarbage()) {
            checkBounds(x, y);

            try {
                char r = getNativeRed(nativeHandle, x, y);
                char g = getNativeGreen(nativeHandle, x, y);
                char b = getNativeBlue(nativeHandle, x, y);
                char a = getNativeAlpha(nativeHandle, x, y);
                // Nothing is written to intCache if any native read throws, so after a swallowed
                // exception the caller gets whatever the cache already held.
                intCache.setARGB(a, r, g, b);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }

        return intCache;
    }

    @Override
    public void setPixel(int x, int y, ColorINT color)
    {
        checkModifiable();
        if(checkNotGarbage()) {
            checkBounds(x, y);

            try {
                // Each float is scaled by 255 and truncated by the cast, so 0.5 becomes 127, not
                // 128; no clamp01 is applied here.
                setNativeRgba(nativeHandle, x, y, (char) (color.getRedFloat() * 255), (char) (color.getGreenFloat() * 255), (char) (color.getBlueFloat() * 255), (char) (color.getAlphaFloat() * 255));
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setRgbaInt(int x, int y, int r, int g, int b, int a)
    {
        checkModifiable();
        if (checkNotGarbage()) {
            checkBounds(x, y);

            try {
                // Each channel goes through MathUtil.clamp with bounds 0 and 0xFF before the char
                // cast; a raw cast of a negative int would wrap, with -1 becoming 65535.
                r = MathUtil.clamp(0, r, 0xFF);
                g = MathUtil.clamp(0, g, 0xFF);
                b = MathUtil.clamp(0, b, 0xFF);
                a = MathUtil.clamp(0, a, 0xFF);
                setNativeRgba(nativeHandle, x, y,  (char) r,  (char) g,  (char) b,  (char) a);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setRgbInt(int x, int y, int r, int g, int b)
    {
        checkModifiable();
        if (checkNotGarbage()) {
            checkBounds(x, y);

            try {
                r = MathUtil.clamp(0, r, 0xFF);
                g = MathUtil.clamp(0, g, 0xFF);
                b = MathUtil.clamp(0, b, 0xFF);
                // Only the three colour channels are sent, so the native alpha for the pixel is
                // left to the native setter.
                setNativeRgb(nativeHandle, x, y,  (char) r,  (char) g,  (char) b);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setRedInt(int x, int y, int r)
    {
        checkModifiable();
        if (checkNotGarbage()) {
            checkBounds(x, y);

            try {
                r = MathUtil.clamp(0, r, 0xFF);
                setNativeRed(nativeHandle, x, y,  (char) r);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setGreenInt(int x, int y, int g)
    {
        checkModifiable();
        if (checkNotGarbage()) {
            checkBounds(x, y);

            try {
                g = MathUtil.clamp(0, g, 0xFF);
                setNativeGreen(nativeHandle, x, y,  (char) g);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setBlueInt(int x, int y, int b)
    {
        checkModifiable();
        if (checkNotGarbage()) {
            checkBounds(x, y);

            try {
                b = MathUtil.clamp(0, b, 0xFF);
                setNativeBlue(nativeHandle, x, y,  (char) b);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setAlphaInt(int x, int y, int a)
    {
        checkModifiable();
        if (checkNotGarbage()) {
            checkBounds(x, y);

            try {
                a = MathUtil.clamp(0, a, 0xFF);
                setNativeAlpha(nativeHandle, x, y,  (char) a);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setRgbaFloat(int x, int y, float r, float g, float b, float a)
    {
        checkModifiable();
        if (checkNotGarbage()) {
            checkBounds(x, y);

            try {
                // After clamp01 the cast truncates: 1.0 maps to 255, while 0.999 gives 254.745 and
                // becomes 254.
                r = MathUtil.clamp01(r);
                g = MathUtil.clamp01(g);
                b = MathUtil.clamp01(b);
                a = MathUtil.clamp01(a);
                setNativeRgba(nativeHandle, x, y, (char) (r * 0xFF), (char) (g * 0xFF), (char) (b * 0xFF), (char) (a * 0xFF));
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setRgbFloat(int x, int y, float r, float g, float b)
    {
        checkModifiable();
        if (checkNotGarbage()) {
            checkBounds(x, y);

            try {
                r = MathUtil.clamp01(r);
                g = MathUtil.clamp01(g);
                b = MathUtil.clamp01(b);
                setNativeRgb(nativeHandle, x, y, (char) (r * 0xFF), (char) (g * 0xFF), (char) (b * 0xFF));
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setRedFloat(int x, int y, float r)
    {
        checkModifiable();
        if (checkNotGarbage()) {
            checkBounds(x, y);

            try {
                r = MathUtil.clamp01(r);
                setNativeRed(nativeHandle, x, y, (char) (r * 0xFF));
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setGreenFloat(int x, int y, float g)
    {
        checkModifiable();
        if (checkNotGarbage()) {
            checkBounds(x, y);

            try {
                g = MathUtil.clamp01(g);
                setNativeGreen(nativeHandle, x, y, (char) (g * 0xFF));
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setBlueFloat(int x, int y, float b)
    {
        checkModifiable();
        if (checkNotGarbage()) {
            checkBounds(x, y);

            try {
                b = MathUtil.clamp01(b);
                setNativeBlue(nativeHandle, x, y, (char) (b * 0xFF));
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setAlphaFloat(int x, int y, float a)
    {
        checkModifiable();
        if (checkNotGarbage()) {
            checkBounds(x, y);

            try {
                a = MathUtil.clamp01(a);
                setNativeAlpha(nativeHandle, x, y, (char) (a * 0xFF));
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getRedInt(int x, int y)
    {
        checkModifiable();
        if (checkNotGarbage()) {
            checkBounds(x, y);

            try {
                // A native exception yields 0, which the caller cannot tell apart from a real zero
                // channel.
                return getNativeRed(nativeHandle, x, y);
            } catch (RuntimeException e) {
                e.printStackTrace();
                return 0;
            }
        }

        return 0;
    }

    @Override
    public int getGreenInt(int x, int y)
    {
        checkModifiable();
        if (checkNotGarbage()) {
            checkBounds(x, y);

            try {
                return getNativeGreen(nativeHandle, x, y);
            } catch (RuntimeException e) {
                e.printStackTrace();
                return 0;
            }
        }

        return 0;
    }

    @Override
    public int getBlueInt(int x, int y)
    {
        checkModifiable();
        if (checkNotGarbage()) {
            checkBounds(x, y);

            try {
                return getNativeBlue(nativeHandle, x, y);
            } catch (RuntimeException e) {
                e.printStackTrace();
                return 0;
            }
        }

        return 0;
    }

    @Override
    public int getAlphaInt(int x, int y)
    {
        checkModifiable();
        if (checkNotGarbage()) {
            checkBounds(x, y);

            try {
                return getNativeAlpha(nativeHandle, x, y);
            } catch (RuntimeException e) {
                e.printStackTrace();
                return 0;
            }
        }

        return 0;
    }

    @Override
    public float getRedFloat(int x, int y)
    {
        checkModifiable();
        if (checkNotGarbage()) {
            checkBounds(x, y);

            try {
                char r = getNativeRed(nativeHandle, x, y);
                // Converts to 0..1, so 255 becomes 1.0 and 128 becomes about 0.502.
                return r / 255f;
            } catch (RuntimeException e) {
                e.printStackTrace();
                return 0;
            }
        }

        return 0;
    }

    @Override
    public float getGreenFloat(int x, int y)
    {
        checkModifiable();
        if (checkNotGarbage()) {
            checkBounds(x, y);

            try {
                char g = getNativeGreen(nativeHandle, x, y);
                return g / 255f;
            } catch (RuntimeException e) {
                e.printStackTrace();
                return 0;
            }
        }

        return 0;
    }

    @Override
    public float getBlueFloat(int x, int y)
    {
        checkModifiable();
        if (checkNotGarbage()) {
            checkBounds(x, y);

            try {
                char b = getNativeBlue(nativeHandle, x, y);
                return b / 255f;
            } catch (RuntimeException e) {
                e.printStackTrace();
                return 0;
            }
        }

        return 0;
    }

    @Override
    public float getAlphaFloat(int x, int y)
    {
        checkModifiable();
        if (checkNotGarbage()) {
            checkBounds(x, y);

            try {
                char a = getNativeAlpha(nativeHandle, x, y);
                return a / 255f;
            } catch (RuntimeException e) {
                e.printStackTrace();
                return 0;
            }
        }

        return 0;
    }

    @Override
    public void drawTexture(BaseTexture texture, int startX, int startY, int width, int height)
    {
        // The parameters width and height shadow the fields, so this texture's size is read
        // through getWidth and getHeight. Example: with this width 64, startX 60 and width 8 give
        // 68 > 64 and throw.
        if (width + startX > getWidth()) throw new RenderException("width + startX (" + (width + startX) + ") can't be > this.width (" + getWidth() + ")");
        if (height + startY > getHeight()) throw new RenderException("height + startY (" + (height + startY) + ") can't be > this.height (" + getHeight() + ")");
        if (startX < 0) throw new RenderException("startX can't be < 0");
        if (startY < 0) throw new RenderException("startX can't be < 0");
        // The null check comes after the rectangle checks, so a null source with a bad rectangle
        // raises RenderException first.
        Objects.requireNonNull(texture, "nativeTexture can't be null");

        paintFrom(texture, startX, startY, width, height);
    }

    public final boolean checkNotGarbage()
    {
        // Never returns false; the boolean lets callers write the check as an if condition.
        if (isReleased()) throw new RuntimeException("Buffer is garbage!");

        return true;
    }

    public final void checkBounds(int x, int y)
    {
        // The int coordinates are compared against 0f after widening; the accepted range is 0 <= x
        // < width, and likewise for y.
        if (!(x >= 0f && x < width)) throw new IndexOutOfBoundsException("x(" + x + ") needs to be >= 0 and < width(" + width + ")");
        if (!(y >= 0f && y < height)) throw new IndexOutOfBoundsException("y(" + y + ") needs to be >= 0 and < height(" + height + ")");
    }

    public final void checkModifiable()
    {
        if (!modifiable) {
            throw new RuntimeException("Immutable texture, if you want to modify the pixels in real time, go to the texture settings and activate the \"modifiable\" option (if texture was loaded from a file)");
        }
    }

    /**
     * Uses the native copy only when the source reports ready and loaded and still holds a handle
     * (>= 0); a source whose dispose has run has handle -1 and falls back to the per-pixel
     * Java copy below. Either way the target rectangle must already fit inside this texture.
     */
    public final void paintFrom(BaseTexture texture, int startX, int startY, int width, int height)
    {
        if (isNative() && texture.isNative() && texture.isLoaded() && texture.getNativeHandle() >= 0) {
            // Both handles and the target rectangle go to native code; a false result becomes an
            // exception rather than a partial Java copy.
            boolean painted = nativePaint(nativeHandle, texture.getNativeHandle(), startX, startY, width, height);
            if (!painted) throw new RuntimeException("Native paint failed!");
        } else {
            int texWidth = texture.getWidth();
            int texHeight = texture.getHeight();

            int endX = startX + width;
            int endY = startY + height;

            ColorINT cacheColor = new ColorINT();

            for (int x = startX; x < endX; x++) {
                for (int y = startY; y < endY; y++) {
                    // Maps the target rectangle's first and last columns onto the source's first
                    // and last. Example: target width 3 over a source width of 5 gives u of 0, 0.5
                    // and 1, and px of 0, 2 and 4. With width 1 the division is 0f/0, which is
                    // NaN, and (int) NaN is 0, so the copy reads source column 0.
                    float u = (x - (float) startX) / (width - 1);
                    float v = (y - (float) startY) / (height - 1);

                    int px = (int) (u * (texWidth - 1));
                    int py = (int) (v * (texHeight - 1));

                    // When the source is also this class, its getPixel requires the source to be
                    // modifiable as well.
                    texture.getPixel(px, py, cacheColor);
                    // setPixel calls checkModifiable, so the Java fallback throws unless this
                    // texture was created modifiable.
                    this.setPixel(x, y, cacheColor);
                }
            }
        }
    }

    @Override
    public boolean bind()
    {
        // Bind is allowed only after a successful apply; a native bind failure becomes a
        // LayoutException, so any value that is returned is true.
        if (applied) {
            boolean success = bindNativeBuffer(nativeHandle);
            if (!success) throw new LayoutException();
            return success;
        } else {
            throw new PhysicsException("Can't bind a unloaded texture");
        }
    }

    @Override
    public boolean apply()
    {
        // applyNativeBuffer also updates applied, so a successful call here is what later lets
        // bind and GPU export proceed.
        applyResult = applyNativeBuffer(nativeHandle);
        if (applyResult < 0) throw new PhysicsException("apply failed");
        return true;
    }

    @Override
    public boolean isApplied() {
        return applied;
    }

    @Override
    public long getNativeHandle() {
        return nativeHandle;
    }

    @Override
    public int getTextureId() {
        return applyResult;
    }

    @Override
    public void onContextLost()
    {
        try {
            // A native failure while handling the lost context is only printed and never reaches
            // the caller.
            notifyContextLost(nativeHandle);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

    }

    // NATIVE BUFFER MANAGEMENT
    // -------------------------------------------------------------------
    public static void pauseBuffers() {nativeBufferManager.close();}
    /**
     * Static, like pauseBuffers, so it affects the manager that every instance shares.
     */
    public static void resumeBuffers() {nativeBufferManager.finish();}

    /**
     * Static so the manager's release listener and the failed-load paths in the constructors can
     * free a handle without an instance.
     */
    public static void deleteNativeBuffer(long handle) {
        nativeDeleteBuffer(handle);
    }

    /**
     * Despite the parameter name, the constructor passes the handle just obtained from
     * tryCreateNative.
     */
    public final long allocNativeBuffer(long oldHandle, int w, int h, boolean writable, boolean genMips, int filter, int wrap)
    {
        return nativeAllocBuffer(oldHandle, w, h, writable, genMips, filter, wrap);
    }

    public final long tryCreateNative() {
        return nativeTryCreate();
    }

    public final int getNativeWidth(long handle) {
        return nativeGetWidth(handle);
    }

    public final int getNativeHeight(long handle) {
        return nativeGetHeight(handle);
    }

    public final char getNativeRed(long handle, int x, int y) {
        return nativeGetPixelR(handle, x, y);
    }

    public final char getNativeGreen(long handle, int x, int y) {
        return nativeGetPixelG(handle, x, y);
    }

    public final char getNativeBlue(long handle, int x, int y) {
        return nativeGetPixelB(handle, x, y);
    }

    public final char getNativeAlpha(long handle, int x, int y) {
        return nativeGetPixelA(handle, x, y);
    }

    public final void setNativeRgb(long handle, int x, int y,  char r,  char g,  char b) {
        nativeSetPixelRGB(handle, x, y, r, g, b);
    }

    public final void setNativeRgba(long handle, int x, int y,  char r,  char g,  char b,  char a) {
        nativeSetPixelRGBA(handle, x, y, r, g, b, a);
    }

    public final void setNativeRed(long handle, int x, int y,  char r) {
        nativeSetPixelR(handle, x, y, r);
    }

    public final void setNativeGreen(long handle, int x, int y,  char g) {
        nativeSetPixelG(handle, x, y, g);
    }

    public final void setNativeBlue(long handle, int x, int y,  char b) {
        nativeSetPixelB(handle, x, y, b);
    }

    public final void setNativeAlpha(long handle, int x, int y,  char a) {
        nativeSetPixelA(handle, x, y, a);
    }

    public final void notifyContextLost(long handle) {
        nativeLostOGLContext(handle);
    }

    /**
     * The loader decodes path into the existing native object and reports success as a boolean,
     * which the file constructor turns into a ResourceException on failure.
     */
    public final boolean loadNativeFile(long nativeHandle, boolean canModify, boolean genMipmaps, int filter, int wrap, String path) {
        return nativeLoadExternalFile(nativeHandle, canModify, genMipmaps, filter, wrap, path);
    }

    public static native boolean nativeLoadExternalFile(long nativeHandle, boolean canModify, boolean genMipmaps, int filterMode, int wrapMode, String path);

    public final int applyNativeBuffer(long handle) {
        applyResult = nativeApply(handle);
        // applied follows only the latest native apply result. It is cleared again only by
        // dispose.
        applied = applyResult >= 0;

        return applyResult;
    }

    public final boolean bindNativeBuffer(long handle) {
        return nativeBind(handle);
    }

    public long getNativePointer() {
        return nativeHandle;
    }

    @Override
    public void dispose() {
        // Runs later on the posted runnable, so until then nativeHandle stays valid and pixel
        // calls still go through. The object is handed to the manager before the handle is reset
        // to -1. After that, paintFrom treats this texture as a non-native source because the
        // handle is negative.
        RenderStats.post(new JAVARuntime.Runnable() {
            @Override
            public void run() {
                nativeBufferManager.track(NativeTextureRGBA4.this);
                nativeHandle = -1;
                applied = false;
            }
        });
    }

    public static BufferCleaner getBufferManager() {
        return nativeBufferManager;
    }

    /**
     * Identical to dispose, including the deferred reset of the handle.
     */
    public void destroy() {
        dispose();
    }

    @Override
    public void exportToFile(File file, int quality, ExportMode mode, ImageFormat imageFormat)
    {
        JAVARuntime.Thread.requestOpenglEngineThread();

        try {
            // Automatic prefers RAM when the texture is modifiable, then GPU when it is applied,
            // and throws otherwise; each forced mode throws when its own condition fails.
            int extractMode = 0;
            switch (mode) {
                case Automatic -> {
                    if (isModifiable()) extractMode = 0;  // RAM
                    else if (applied) extractMode = 1; // GPU
                    else {
                        throw new PhysicsException("Texture is not writable and and theres no GPU data to be exported");
                    }
                }
                case RAMOnly -> {
                    if (isModifiable()) extractMode = 0;
                    else {
                        throw new PhysicsException("Texture is not writable and RAMOnly mode was forced to use. Try automatic.");
                    }
                }

                case GPUOnly -> {
                    if (applied) extractMode = 1;
                    else {
                        throw new PhysicsException("No GPU data is present and GPUOnly mode was forced to use. Try automatic.");
                    }
                }
            }

            int width = getWidth();
            int height = getHeight();

            ColorINT cache = new ColorINT();

            // A full-size ARGB_8888 bitmap is filled column by column, with x in the outer loop
            // and y in the inner loop.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            if (extractMode == 0) {
                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < height; y++) {
                        getPixel(x, y, cache);
                        // getPixel requires modifiable. This loop is reached only in RAM mode,
                        // which is chosen only for modifiable textures.
                        bitmap.setPixel(x, y, cache.intColor);
                    }
                }
            } else if (extractMode == 1) {
                // Reached only in GPU mode, and before the file is touched, so an existing file is
                // deleted only after the pixels were read successfully.
                throw new PhysicsException("GPU data extraction is not available yet, its a comming update, now, you will need to use writable textures");
            }

            // Any existing file is deleted and recreated empty before writing; the boolean results
            // of both calls are not checked.
            if (file.exists()) file.delete();
            file.createNewFile();
            try (FileOutputStream stream = new FileOutputStream(file)) {
                switch (imageFormat) {
                    case PNG -> {
                        // quality is passed straight to Bitmap.compress; Android ignores it for
                        // lossless PNG and uses it for JPEG.
                        bitmap.compress(Bitmap.CompressFormat.PNG, quality, stream);
                        bitmap.recycle();
                    }

                    case JPG -> {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
                        bitmap.recycle();
                    }
                }
            }
        } catch (FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException and so has to be caught first;
            // both are rethrown unchecked with the cause kept.
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

}
