/*
 * Wraps a pixel buffer held in native memory and reached through a long handle, with Java-side
 * checks around each native call. Every constructor creates a handle, then either allocates an
 * empty buffer or has native code load an image file. On success it attaches a BufferReference to
 * the shared static bufferReleaser, whose listener frees the native buffer for a given handle.
 * apply uploads the buffer and records the result, and bind refuses to run until apply has
 * succeeded. Pixel reads and writes check modifiability, liveness and bounds before reaching
 * native code. dispose posts work that sets the handle to -1 and clears the applied flag.
 */
package com.evnerio.granny7.Engines.Engine.Texture.Data;

import android.content.Context;
import android.graphics.Bitmap;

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

import app.error2.LayoutException;
import app.error2.NetworkException;
import app.error2.PhysicsException;
import app.error2.RenderException;
import app.error2.ResourceException;

import math.MathUtil;

/**
 * A texture whose pixel storage lives behind a native handle rather than in a Java array; width,
 * height and modifiability are fixed once construction ends.
 */
public class NativeTextureRGB5A1 extends BaseTexture {
    /**
     * Gates every pixel read and write through checkModifiable; set only by the constructors and
     * never changed afterwards.
     */
    public final boolean modifiable;
    /**
     * Native buffer id from nativeTryCreate, passed as the first argument to every native call;
     * the runnable posted by dispose sets it to -1.
     */
    public long handle;
    /**
     * True once applyTexture gets a non-negative result; bind throws while it is false, and
     * exportToFile checks it before choosing GPU data.
     */
    public boolean applied;
    /**
     * Stays -1 until apply runs, and getTextureId returns it unchanged, so an unapplied texture
     * reports -1.
     */
    public int applyResult = -1;
    /**
     * Never null after construction, because a null argument is replaced by a fresh default
     * TextureConfig.
     */
    public final TextureConfig config;
    public final int width, height;
    /**
     * One releaser shared by all instances; each constructor attaches a reference for its handle,
     * and the listener frees the native buffer for the handle it is given.
     */
    public static final BufferCleaner bufferReleaser = new EventRecorder(new BufferCleaner.ReleaseListener() {
        @Override
        public void onRelease(long handle) {
            freeBuffer(handle);
        }
    });

    static {
        // Static initializers finish before any constructor or static method of the class runs, so
        // the native library is loaded before any native method here can be called.
        bufferReleaser.release();
        System.loadLibrary("native-texture-rgb5a1");
    }


    /**
     * Null config means modifiable is false and a default TextureConfig is built.
     */
    public NativeTextureRGB5A1(int width, int height) {
        this(width, height, null);
    }

    /**
     * Modifiability follows config.allowModifications, and a null config gives false.
     */
    public NativeTextureRGB5A1(int width, int height, TextureConfig config) {
        this(width, height, config != null && config.allowModifications, config);
    }

    public NativeTextureRGB5A1(int width, int height, boolean modifiable) {
        this(width, height, modifiable, null);
    }

    /**
     * Main allocation path: validate the size, create a handle, map the enum settings to integer
     * codes, then allocate and register the buffer.
     */
    public NativeTextureRGB5A1(int width, int height, boolean modifiable, TextureConfig config) {
        // Checked before any native call, so a bad size never creates a handle.
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Width and height can't be <= 0");
        this.width = width;
        this.height = height;
        this.modifiable = modifiable;
        // A default config gets allowModifications copied from the argument; a supplied config is
        // kept as is, even when its allowModifications differs from the modifiable argument.
        if(config == null){
            this.config = new TextureConfig();
            this.config.allowModifications = modifiable;
        }else{
            this.config = config;
        }
        // The handle must exist before allocBuffer, which takes it as its first argument.
        this.handle = createNativeBuffer();

        // Filter codes sent to native code: BiLinear is 1, TriLinear is 2, and any other value
        // stays 0. For example, a TriLinear config sends 2.
        int filter = 0;
        switch (this.config.filter){
            case BiLinear:
                filter = 1;
                break;
            case TriLinear:
                filter = 2;
                break;
        }

        // Wrap codes: Repeat is 1, MirrorRepeat is 2, and any other value stays 0.
        int wrap = 0;
        switch (this.config.wrap){
            case Repeat:
                wrap = 1;
                break;
            case MirrorRepeat:
                wrap = 2;
                break;
        }

        // The long returned by allocBuffer is discarded; only the handle is kept.
        allocBuffer(handle, width, height, modifiable, this.config.genMipmaps, filter, wrap);
        // Registered only after allocation, so the releaser frees this handle once the reference
        // is processed.
        bufferReleaser.attach(new BufferReference(this, handle, true));
    }

    /**
     * Load path: width and height are not known up front, so they are read back from native code
     * after the file loads.
     */
    public NativeTextureRGB5A1(Context context, BitmapLoader.TextureLoadResult preloadResult, TextureConfig config) {
        if(config == null){
            this.config = new TextureConfig();
        }else{
            this.config = config;
        }

        // Modifiability comes only from the config here, since this constructor takes no separate
        // flag.
        this.modifiable = this.config.allowModifications;
        this.handle = createNativeBuffer();
        int filter = 0;
        switch (this.config.filter){
            case BiLinear:
                filter = 1;
                break;
            case TriLinear:
                filter = 2;
                break;
        }
        int wrap = 0;
        switch (this.config.wrap){
            case Repeat:
                wrap = 1;
                break;
            case MirrorRepeat:
                wrap = 2;
                break;
        }

        if (preloadResult.fromAssets) {
            AssetUtils.resolveAsset(preloadResult);
        }

        // Both failure branches free the handle before throwing, because no BufferReference has
        // been attached yet to release it later.
        if(preloadResult.fromAssets){
            freeBuffer(handle);
            throw new RuntimeException("loading assets is not implemented yet!");
        }else{
            // Native code decodes the file at preloadResult.path and builds the buffer with the
            // given flags; a false return means nothing usable was loaded.
            if(!loadFromFile(handle, modifiable, this.config.genMipmaps, filter, wrap, preloadResult.path)) {
                freeBuffer(handle);
                throw new ResourceException("Failed to load texture on c++ ("+preloadResult.path +")");
            }
        }
        // Size is read back from the native buffer after decoding. The final fields are assigned
        // here, after every path that throws.
        this.width  = queryWidth(handle);
        this.height = queryHeight(handle);
        // Attached only after a successful load, so the failure paths above release the handle
        // themselves.
        bufferReleaser.attach(new BufferReference(this, handle, true));
    }


    public static BufferCleaner getBufferReleaser() {
        return bufferReleaser;
    }

    /**
     * Exceptions from loadFile propagate to the caller here. The config is read per path through
     * BitmapLoader.readConfig, and a default is used when that returns null.
     */
    public static NativeTextureRGB5A1 createFromPath(Context context, String path, boolean applyNow){
        if(path == null || path.isEmpty()) throw new IllegalArgumentException("Path can't be null or empty");
        BitmapLoader.TextureLoadResult loaded = new BitmapLoader.TextureLoadResult();
        BitmapLoader.loadFile(context, path, loaded);

        TextureConfig config = BitmapLoader.readConfig(path, context, false);
        if(config == null) config = new TextureConfig();
        NativeTextureRGB5A1 texture = new NativeTextureRGB5A1(context, loaded, config);
        // apply is posted through RenderStats instead of being called directly, so the returned
        // texture reports isApplied false until the posted runnable runs.
        if(applyNow){
            final NativeTextureRGB5A1 tex = texture;
            RenderStats.post(new JAVARuntime.Runnable() {
                @Override
                public void run() {
                    tex.apply();
                }
            });
        }
        return texture;
    }
    /**
     * Unlike createFromPath, a NetworkException from loadFile yields null instead of propagating,
     * and the caller's config is used in place of readConfig.
     */
    public static NativeTextureRGB5A1 createFromPathSafe(Context context, String path, boolean applyNow, TextureConfig config){
        if(path == null || path.isEmpty()) throw new IllegalArgumentException("Path can't be null or empty");
        BitmapLoader.TextureLoadResult loaded = new BitmapLoader.TextureLoadResult();
        try {
            BitmapLoader.loadFile(context, path, loaded);
        }catch (NetworkException e){
            return null;
        }

        if(config == null) config = new TextureConfig();
        NativeTextureRGB5A1 texture = new NativeTextureRGB5A1(context, loaded, config);
        if(applyNow){
            final NativeTextureRGB5A1 tex = texture;
            RenderStats.post(new JAVARuntime.Runnable() {
                @Override
                public void run() {
                    tex.apply();
                }
            });
        }
        return texture;
    }
    /**
     * Same as createFromPathSafe except that loadFile receives an extra true argument; callers
     * must also handle a null return.
     */
    public static NativeTextureRGB5A1 createFromPathWithFlag(Context context, String path, boolean applyNow, TextureConfig config){
        if(path == null || path.isEmpty()) throw new IllegalArgumentException("Path can't be null or empty");
        BitmapLoader.TextureLoadResult loaded = new BitmapLoader.TextureLoadResult();
        try{
            BitmapLoader.loadFile(context, path, loaded, true);
        }catch (NetworkException e){
            return null;
        }

        if(config == null) config = new TextureConfig();
        NativeTextureRGB5A1 texture = new NativeTextureRGB5A1(context, loaded, config);
        if(applyNow){
            final NativeTextureRGB5A1 tex = texture;
            RenderStats.post(new JAVARuntime.Runnable() {
                @Override
                public void run() {
                    tex.apply();
                }
            });
        }
        return texture;
    }




    /**
     * Called first by every pixel accessor, including reads, so an immutable texture cannot be
     * read pixel by pixel either.
     */
    public final void checkModifiable(){
        if(!modifiable) throw new RuntimeException("Immutable texture, if you want to modify the pixels in real time, go to the texture settings and activate the \"modifiable\" option (if texture was loaded from a file)");
    }

    /**
     * Throws when isReleased() is true and otherwise returns true.
     */
    public final boolean checkBufferAlive(){
        if(isReleased()) throw new RuntimeException("Buffer is garbage!");
        return true;
    }

    /**
     * Valid coordinates are 0 to width-1 and 0 to height-1. For example, with width 64, x = 64
     * throws and x = 63 passes.
     */
    public final void checkBounds(int x, int y){
        if(x < 0 || x >= width) throw new IndexOutOfBoundsException("x("+x+") needs to be >= 0 and < width("+width+")");
        if(y < 0 || y >= height) throw new IndexOutOfBoundsException("y("+y+") needs to be >= 0 and < height("+height+")");
    }

    /**
     * Native entry points; each takes the buffer handle first, except nativeTryCreate, which
     * produces it.
     */
    public static native long  nativeTryCreate();
    public static native long nativeAllocBuffer(long handle, int width, int height, boolean writable, boolean mipMaps, int filter, int wrap);
    private static native void  nativeDeleteBuffer(long handle);
    public static native boolean nativeLoadExternalFile(long handle, boolean writable, boolean mipMaps, int filter, int wrap, String path);
    private static native boolean nativeBind(long handle);
    private static native int  nativeApply(long handle);
    private static native int  nativeGetWidth(long handle);
    private static native int  nativeGetHeight(long handle);
    private static native float nativeLostOGLContext(long handle);
    private static native char nativeGetPixelA(long handle, int x, int y);
    private static native char nativeGetPixelR(long handle, int x, int y);
    private static native char nativeGetPixelG(long handle, int x, int y);
    private static native char nativeGetPixelB(long handle, int x, int y);
    private static native void  nativeSetPixelA(long handle, int x, int y, char a);
    private static native void  nativeSetPixelR(long handle, int x, int y, char r);
    private static native void  nativeSetPixelG(long handle, int x, int y, char g);
    private static native void  nativeSetPixelB(long handle, int x, int y, char b);
    private static native void  nativeSetPixelRGB(long handle, int x, int y, char r, char g, char b);
    private static native void  nativeSetPixelRGBA(long handle, int x, int y, char r, char g, char b, char a);
    /**
     * Returns false when the native copy fails, and paintFrom turns that into a RuntimeException.
     */
    private static native boolean nativePaint(long thisHandle, long otherTexture, int startX, int startY, int width, int height);


    /**
     * Static so that the releaser's listener can free a buffer by handle alone, without an
     * instance.
     */
    public static void freeBuffer(long handle){
        nativeDeleteBuffer(handle);
    }

    /**
     * Channel readers take the handle explicitly and return the stored value as a char.
     */
    public final char readAlpha(long handle, int x, int y){
        return nativeGetPixelA(handle, x, y);
    }

    public final char readRed(long handle, int x, int y){
        return nativeGetPixelR(handle, x, y);
    }

    public final char readGreen(long handle, int x, int y){
        return nativeGetPixelG(handle, x, y);
    }

    public final char readBlue(long handle, int x, int y){
        return nativeGetPixelB(handle, x, y);
    }

    /**
     * Raw setters do no clamping, bounds or liveness checks; the public setters do those before
     * calling them.
     */
    public final void setAlphaRaw(long handle, int x, int y, char alpha){
        nativeSetPixelA(handle, x, y, alpha);
    }

    public final void setRedRaw(long handle, int x, int y, char red){
        nativeSetPixelR(handle, x, y, red);
    }

    public final void setGreenRaw(long handle, int x, int y, char green){
        nativeSetPixelG(handle, x, y, green);
    }

    public final void setBlueRaw(long handle, int x, int y, char blue){
        nativeSetPixelB(handle, x, y, blue);
    }

    public final void setRgbaRaw(long handle, int x, int y, char red, char green, char blue, char alpha){
        nativeSetPixelRGBA(handle, x, y, red, green, blue, alpha);
    }

    public final void setRgbRaw(long handle, int x, int y, char red, char green, char blue){
        nativeSetPixelRGB(handle, x, y, red, green, blue);
    }



    /**
     * Thin wrappers over native calls, used by the constructors and the public API.
     */
    public final long createNativeBuffer(){
        return nativeTryCreate();
    }

    public final long allocBuffer(long handle, int width, int height, boolean writable, boolean mipMaps, int filter, int wrap){
        return nativeAllocBuffer(handle, width, height, writable, mipMaps, filter, wrap);
    }

    public final int queryWidth(long handle){
        return nativeGetWidth(handle);
    }

    public final int queryHeight(long handle){
        return nativeGetHeight(handle);
    }

    public final boolean loadFromFile(long handle, boolean modifiable, boolean genMipMaps, int filter, int wrap, String path){
        return nativeLoadExternalFile(handle, modifiable, genMipMaps, filter, wrap, path);
    }

    /**
     * A negative native result counts as failure. For example, a result of 5 sets applied true and
     * getTextureId returns 5, while -1 leaves applied false.
     */
    public final int applyTexture(long handle){
        int result = nativeApply(handle);
        applyResult = result;
        applied = applyResult >= 0;
        return result;
    }

    public final boolean bindNative(long handle){
        return nativeBind(handle);
    }

    /**
     * The float returned by the native call is ignored.
     */
    public final void handleContextLost(long handle){
        nativeLostOGLContext(handle);
    }

    /**
     * Uses the native copy only when this buffer and the source report valid, the source is loaded
     * and its handle is not negative (a released texture has handle -1). Otherwise it falls back
     * to a per-pixel copy through getPixel and setPixel, which throws unless both textures are
     * modifiable.
     */
    public final void paintFrom(BaseTexture other, int startX, int startY, int width, int height) {
        if(isNative() && other.isNative() && other.isLoaded() && other.getNativeHandle() >= 0) {
            if(!nativePaint(handle, other.getNativeHandle(), startX, startY, width, height)) throw new RuntimeException("Native paint failed!");
        }else {
            // Fallback path: nearest-neighbour scaling that stretches the whole source over the
            // destination rectangle. With width 3 and otherWidth 5, the x offsets 0, 1 and 2 give
            // u values 0, 0.5 and 1, so srcX is 0, 2 and 4.
            int otherWidth = other.getWidth();
            int otherHeight = other.getHeight();

            // One ColorINT is reused for every pixel: getPixel fills it and setPixel reads it.
            ColorINT color = new ColorINT();
            for (int x = startX; x < startX + width; x++) {
                for (int y = startY; y < startY + height; y++) {
                    float u = (float) (x - startX) / (width - 1);
                    float v = (float) (y - startY) / (height - 1);

                    // The int cast truncates toward zero, so a u of 0.6 on a 5-wide source gives
                    // srcX 2 rather than 3.
                    int srcX = (int) (u * (otherWidth - 1));
                    int srcY = (int) (v * (otherHeight - 1));

                    other.getPixel(srcX, srcY, color);

                    this.setPixel(x, y, color);
                }
            }
        }
    }






    //overridden methods
    public long getHandle() {
        // Returns the same value as getNativeHandle.
        return handle;
    }

    @Override
    public boolean isApplied() {
        return applied;
    }

    @Override
    public void drawTexture(BaseTexture nativeTexture, int startX, int startY, int width, int height){
        // The rectangle must fit inside this texture. For example, with width 64, startX 60 and
        // width 8 give 68, which throws. The null check comes after these checks.
        if(startX+width > getWidth()) throw new RenderException("width + startX ("+(startX+width)+") can't be > this.width ("+getWidth()+")");
        if(startY+height > getHeight()) throw new RenderException("height + startY ("+(startY+height)+") can't be > this.height ("+getHeight()+")");
        if(startX < 0) throw new RenderException("startX can't be < 0");
        if(startY < 0) throw new RenderException("startX can't be < 0");
        Objects.requireNonNull(nativeTexture, "nativeTexture can't be null");
        paintFrom(nativeTexture, startX, startY, width, height);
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
    public long getNativeHandle(){
        return handle;
    }


    /**
     * Delegates to dispose, so the handle is reset only when the posted runnable runs.
     */
    public void destroy() {
        dispose();
    }


    @Override
    public TextureConfig.TextureFormat getFormat() {
        return TextureConfig.TextureFormat.RGBA4;
    }

    @Override
    public boolean bind() {
        // apply must have succeeded first; a false native bind becomes a LayoutException, so any
        // return from here is true.
        if(!applied) throw new PhysicsException("Can't bind a unloaded texture");
        boolean result = bindNative(handle);
        if(!result) throw new LayoutException();
        return result;
    }

    @Override
    public boolean apply() {
        // applyTexture has already stored the result and set applied; this method only adds the
        // exception on a negative result.
        applyResult = applyTexture(handle);
        if(applyResult < 0) throw new PhysicsException("apply failed");
        return true;
    }

    @Override
    public void dispose() {
        // Runs later through RenderStats, not before dispose returns. Once it runs, the handle is
        // -1, so another texture's paintFrom sees a negative handle and uses the per-pixel copy.
        final NativeTextureRGB5A1 texture = this;
        RenderStats.post(new JAVARuntime.Runnable() {
            @Override
            public void run() {
                getBufferReleaser().track(texture);
                setHandle(texture, -1);
                setApplied(texture, false);
            }
        });
    }

    @Override
    public void onContextLost() {
        // Native failures while handling a lost context are printed and swallowed, so callers
        // continue.
        try {
            handleContextLost(handle);
        }catch (RuntimeException e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean isModifiable() {
        return modifiable;
    }

    @Override
    public ColorINT getPixel(int x, int y) {
        // Allocates a new ColorINT for each call; callers in loops pass their own ColorINT to the
        // overload below.
        checkModifiable();
        return getPixel(x, y, new ColorINT());
    }

    @Override
    public ColorINT getPixel(int x, int y, ColorINT colorOut) {
        checkModifiable();
        // checkBufferAlive throws for a released buffer rather than returning false.
        if(!checkBufferAlive()) return colorOut;
        checkBounds(x, y);
        // A RuntimeException from native code is printed, and colorOut is returned holding
        // whatever it held before.
        try{
            char r = readRed(handle, x, y);
            char g = readGreen(handle, x, y);
            char b = readBlue(handle, x, y);
            // Alpha is read last but passed first, matching the ARGB parameter order of setARGB.
            colorOut.setARGB(readAlpha(handle, x, y), r, g, b);
        }catch (RuntimeException e){
            e.printStackTrace();
        }
        return colorOut;
    }

    @Override
    public void setPixel(int x, int y, ColorINT colorIn) {
        checkModifiable();
        if(!checkBufferAlive()) return;
        checkBounds(x, y);
        try{
            // Channels are multiplied by 255 and truncated by the char cast, with no clamping in
            // this method. For example, 0.5 becomes 127 and 1.0 becomes 255.
            float r = colorIn.getRedFloat();
            float g = colorIn.getGreenFloat();
            float b = colorIn.getBlueFloat();
            float a = colorIn.getAlphaFloat();
            setRgbaRaw(handle, x, y, (char) (r * 255), (char) (g * 255), (char) (b * 255), (char) (a * 255));
        }catch (RuntimeException e){
            e.printStackTrace();
        }
    }

    @Override
    public void exportToFile(File path, int quality, ExportMode mode, ImageFormat format) {
        // Requests the engine's OpenGL thread before any pixel access or file work.
        JAVARuntime.Thread.requestOpenglEngineThread();
        FileOutputStream outputStream;
        try{
            int targetLocation = 0;
            // Location 0 reads pixels from RAM through getPixel, which needs a modifiable
            // texture. Location 1 is GPU data. Automatic prefers RAM when the texture is
            // modifiable.
            switch (mode){
                case RAMOnly:
                    if(!isModifiable()) throw new PhysicsException("Texture is not writable and RAMOnly mode was forced to use. Try automatic.");
                    targetLocation = 0;
                    break;
                case GPUOnly:
                    if(!this.applied) throw new PhysicsException("No GPU data is present and GPUOnly mode was forced to use. Try automatic.");
                    targetLocation = 1;
                    break;
                case Automatic:
                    if(isModifiable()){
                        targetLocation = 0;
                    }else if(applied){
                        targetLocation = 1;
                    }else{
                        throw new PhysicsException("Texture is not writable and and theres no GPU data to be exported");
                    }
                    break;
            }

            // These locals shadow the fields, with the same values.
            int width = this.getWidth();
            int height = this.getHeight();

            ColorINT colorBuffer = new ColorINT();
            // The bitmap matches the texture size exactly, one bitmap pixel per texel.
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            //copy data
            if(targetLocation == 0) {
                // Reads through getPixel, so each texel passes the modifiable, alive and bounds
                // checks.
                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < height; y++) {
                        this.getPixel(x, y, colorBuffer);
                        bmp.setPixel(x, y, colorBuffer.intColor);
                    }
                }
            }else if(targetLocation == 1){
                throw new PhysicsException("GPU data extraction is not available yet, its a comming update, now, you will need to use writable textures");
            }

            // Any existing file is deleted and recreated before the stream opens, so the export
            // replaces it rather than appending to it.
            if(path.exists()) path.delete();
            path.createNewFile();;
            outputStream = new FileOutputStream(path);
            // quality is passed straight to Bitmap.compress, and the bitmap is recycled inside
            // each format case after compressing.
            switch (format){
                case PNG:
                    bmp.compress(Bitmap.CompressFormat.PNG, quality, outputStream);
                    bmp.recycle();
                    break;
                case JPG:
                    bmp.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                    bmp.recycle();
                    break;
            }
            // Both IO exception types are wrapped in an unchecked RuntimeException.
            outputStream.close();
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getTextureId() {
        // Same value as applyResult: -1 before apply, otherwise whatever the last native apply
        // returned.
        return applyResult;
    }

    @Override
    public boolean isNative() {
        return true;
    }

    @Override
    public boolean isLoaded() {
        // Always true, so paintFrom decides between native and fallback copying by the handle sign
        // and isNative.
        return true;
    }
    //end overridden methods







    //getters/setters
    //float
    @Override
    public void setRgbaFloat(int x, int y, float red, float green, float blue, float alpha) {
        checkModifiable();
        if(!checkBufferAlive()) return;
        checkBounds(x, y);
        try{
            // Each channel is clamped to 0..1, multiplied by 255 and truncated. For example, 1.2
            // becomes 1 and then 255, and 0.999 becomes 254.
            red = MathUtil.clamp01(red);
            green = MathUtil.clamp01(green);
            blue = MathUtil.clamp01(blue);
            alpha = MathUtil.clamp01(alpha);
            setRgbaRaw(handle, x, y, (char) (red * 255), (char) (green * 255), (char) (blue * 255), (char) (alpha * 255));
        }catch (RuntimeException e){
            e.printStackTrace();
        }
    }

    @Override
    public void setRgbFloat(int x, int y, float red, float green, float blue) {
        // Same conversion as setRgbaFloat, but alpha is left as stored.
        checkModifiable();
        if(!checkBufferAlive()) return;
        checkBounds(x, y);
        try{
            red = MathUtil.clamp01(red);
            green = MathUtil.clamp01(green);
            blue = MathUtil.clamp01(blue);
            setRgbRaw(handle, x, y, (char) (red * 255), (char) (green * 255), (char) (blue * 255));
        }catch (RuntimeException e){
            e.printStackTrace();
        }
    }

    @Override
    public void setAlphaFloat(int x, int y, float value) {
        checkModifiable();
        if(!checkBufferAlive()) return;
        checkBounds(x, y);
        try{
            value = MathUtil.clamp01(value);
            setAlphaRaw(handle, x, y, (char) (value * 255));
        }catch (RuntimeException e){
            e.printStackTrace();
        }
    }

    @Override
    public void setRedFloat(int x, int y, float value) {
        checkModifiable();
        if(!checkBufferAlive()) return;
        checkBounds(x, y);
        try{
            value = MathUtil.clamp01(value);
            setRedRaw(handle, x, y, (char) (value * 255));
        }catch (RuntimeException e){
            e.printStackTrace();
        }
    }

    @Override
    public void setGreenFloat(int x, int y, float value) {
        checkModifiable();
        if(!checkBufferAlive()) return;
        checkBounds(x, y);
        try{
            value = MathUtil.clamp01(value);
            setGreenRaw(handle, x, y, (char) (value * 255));
        }catch (RuntimeException e){
            e.printStackTrace();
        }
    }

    @Override
    public void setBlueFloat(int x, int y, float value) {
        checkModifiable();
        if(!checkBufferAlive()) return;
        checkBounds(x, y);
        try{
            value = MathUtil.clamp01(value);
            setBlueRaw(handle, x, y, (char) (value * 255));
        }catch (RuntimeException e){
            e.printStackTrace();
        }
    }

    @Override
    public float getRedFloat(int x, int y) {
        checkModifiable();
        if(!checkBufferAlive()) return 0;
        checkBounds(x, y);
        char value;
        try{
            value = readRed(handle, x, y);
            // Divides by 255f, so a stored 128 reads as about 0.502. The result is 0 when the
            // native read throws.
            return (value / 255f);
        }catch (RuntimeException e){
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public float getGreenFloat(int x, int y) {
        // Same scaling as getRedFloat for the green channel; 0 is returned on a native failure,
        // the same as for a stored 0.
        checkModifiable();
        if(!checkBufferAlive()) return 0;
        checkBounds(x, y);
        char value;
        try{
            value = readGreen(handle, x, y);
            return (value / 255f);
        }catch (RuntimeException e){
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public float getBlueFloat(int x, int y) {
        checkModifiable();
        if(!checkBufferAlive()) return 0;
        checkBounds(x, y);
        char value;
        try{
            value = readBlue(handle, x, y);
            return (value / 255f);
        }catch (RuntimeException e){
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public float getAlphaFloat(int x, int y) {
        checkModifiable();
        if(!checkBufferAlive()) return 0;
        checkBounds(x, y);
        char value;
        try{
            value = readAlpha(handle, x, y);
            return (value / 255f);
        }catch (RuntimeException e){
            e.printStackTrace();
            return 0;
        }
    }
    //end float



    //int
    @Override
    public void setRgbaInt(int x, int y, int red, int green, int blue, int alpha) {
        checkModifiable();
        if(!checkBufferAlive()) return;
        checkBounds(x, y);
        try{
            // Clamped to 0..255 before the char cast. For example, 300 becomes 255 and -5 becomes
            // 0.
            red = MathUtil.clamp(0, red, 255);
            green = MathUtil.clamp(0, green, 255);
            blue = MathUtil.clamp(0, blue, 255);
            alpha = MathUtil.clamp(0, alpha, 255);
            setRgbaRaw(handle, x, y, (char) red, (char) green, (char) blue, (char) alpha);
        }catch (RuntimeException e){
            e.printStackTrace();
        }
    }

    @Override
    public void setRgbInt(int x, int y, int red, int green, int blue) {
        // Same clamp as setRgbaInt for three channels; alpha is not touched.
        checkModifiable();
        if(!checkBufferAlive()) return;
        checkBounds(x, y);
        try{
            red = MathUtil.clamp(0, red, 255);
            green = MathUtil.clamp(0, green, 255);
            blue = MathUtil.clamp(0, blue, 255);
            setRgbRaw(handle, x, y, (char) red, (char) green, (char) blue);
        }catch (RuntimeException e){
            e.printStackTrace();
        }
    }

    @Override
    public void setAlphaInt(int x, int y, int value) {
        checkModifiable();
        if(!checkBufferAlive()) return;
        checkBounds(x, y);
        try{
            value = MathUtil.clamp(0, value, 255);
            setAlphaRaw(handle, x, y, (char) value);
        }catch (RuntimeException e){
            e.printStackTrace();
        }
    }

    @Override
    public void setRedInt(int x, int y, int value) {
        checkModifiable();
        if(!checkBufferAlive()) return;
        checkBounds(x, y);
        try{
            value = MathUtil.clamp(0, value, 255);
            setRedRaw(handle, x, y, (char) value);
        }catch (RuntimeException e){
            e.printStackTrace();
        }
    }

    @Override
    public void setGreenInt(int x, int y, int value) {
        checkModifiable();
        if(!checkBufferAlive()) return;
        checkBounds(x, y);
        try{
            value = MathUtil.clamp(0, value, 255);
            setGreenRaw(handle, x, y, (char) value);
        }catch (RuntimeException e){
            e.printStackTrace();
        }
    }

    @Override
    public void setBlueInt(int x, int y, int value) {
        checkModifiable();
        if(!checkBufferAlive()) return;
        checkBounds(x, y);
        try{
            value = MathUtil.clamp(0, value, 255);
            setBlueRaw(handle, x, y, (char) value);
        }catch (RuntimeException e){
            e.printStackTrace();
        }
    }

    @Override
    public int getRedInt(int x, int y) {
        checkModifiable();
        if(!checkBufferAlive()) return 0;
        checkBounds(x, y);
        char value;
        try{
            value = readRed(handle, x, y);
            // The char is widened to int without scaling, so the integer getters return the native
            // value directly.
            return value;
        }catch (RuntimeException e){
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public int getGreenInt(int x, int y) {
        checkModifiable();
        if(!checkBufferAlive()) return 0;
        checkBounds(x, y);
        char value;
        try{
            value = readGreen(handle, x, y);
            return value;
        }catch (RuntimeException e){
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public int getBlueInt(int x, int y) {
        checkModifiable();
        if(!checkBufferAlive()) return 0;
        checkBounds(x, y);
        char value;
        try{
            value = readBlue(handle, x, y);
            return value;
        }catch (RuntimeException e){
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public int getAlphaInt(int x, int y) {
        checkModifiable();
        if(!checkBufferAlive()) return 0;
        checkBounds(x, y);
        char value;
        try{
            value = readAlpha(handle, x, y);
            return value;
        }catch (RuntimeException e){
            e.printStackTrace();
            return 0;
        }
    }
    //end int





    public static void trimTextures(){
        bufferReleaser.close();
    }

    /**
     * Acts on the releaser shared by all instances, not on a single texture.
     */
    public static void clearTextures(){
        bufferReleaser.finish();
    }

    public static void suspendTextures(){
        bufferReleaser.reset();
    }

    /**
     * Paired by name with suspendTextures; both act only through the shared releaser.
     */
    public static void resumeTextures(){
        bufferReleaser.flush();
    }

    /**
     * Used by the runnable posted from dispose. It returns the value it stores.
     */
    public static long setHandle(NativeTextureRGB5A1 texture, long value) {
        texture.handle = value;
        return value;
    }
    /**
     * Same pattern as setHandle: the runnable posted by dispose uses it to clear the applied flag,
     * and it returns the stored value.
     */
    public static boolean setApplied(NativeTextureRGB5A1 texture, boolean value) {
        texture.applied = value;
        return value;
    }
}
