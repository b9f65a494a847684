/*
 * Single-channel 16-bit float texture whose pixels live in a native library, reached through a
 * long handle. The constructor creates the handle, turns the filter and wrap settings into
 * integers, allocates the buffer and registers it with a shared BufferCleaner whose listener frees
 * buffers through deleteBuffer. Pixel access goes through checkMutable, checkBufferValid and
 * checkBounds before the native call. apply uploads the buffer and sets loaded, bind needs loaded,
 * and dispose later hands the texture to the releaser and clears its handle and flag. In the
 * ColorINT interface, the float value is the red channel.
 */
package com.evnerio.granny7.Engines.Engine.Texture.Data;

import android.graphics.Bitmap;

import render.RenderStats;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;
import com.evnerio.granny7.Engines.Engine.Texture.Utils.TextureConfig;

import buffer.cleaner.BufferCleaner;
import buffer.cleaner.BufferReference;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;

import engine.loading.EventRecorder;

import app.error2.LayoutException;
import app.error2.PhysicsException;
import app.error2.RenderException;

public class NativeTextureR16F extends BaseTexture {
    /**
     * One releaser serves every instance; it is built in the static block below.
     */
    public static final BufferCleaner bufferReleaser;
    public boolean loaded;
    /**
     * Stays -1 until apply runs; getTextureId returns this value.
     */
    public int applyResult = -1;
    public final int width;
    public final int height;
    public final boolean mutable;
    public final TextureConfig config;
    /**
     * Set to -1 by the task that dispose posts.
     */
    public long nativeHandle;

    static {
        // Runs once at class initialization, before any constructor, so the library is loaded
        // before the first native call.
        bufferReleaser = new EventRecorder(new BufferCleaner.ReleaseListener() {

            @Override
            public void onRelease(long handle) {
                NativeTextureR16F.deleteBuffer(handle);
            }

        });
        bufferReleaser.release();
        System.loadLibrary("native-texture-r16f");
    }

    public NativeTextureR16F(int width, int height){
        this(width, height, null);
    }

    public NativeTextureR16F(int width, int height, TextureConfig config){
        this(width, height, false, config);
    }

    public NativeTextureR16F(int width, int height, boolean mutable){
        this(width, height, mutable, null);
    }

    public NativeTextureR16F(int width, int height, boolean mutable, TextureConfig config){
        // Checked before any native allocation, so a rejected size never creates a handle.
        if(width <= 0 || height <= 0) throw new IllegalArgumentException("Width and height can't be <= 0");
        this.width = width;
        this.height = height;
        this.mutable = mutable;
        // A null config becomes a default TextureConfig, so this.config is never null below.
        if(config == null) this.config = new TextureConfig();
        else this.config = config;

        nativeHandle = createNativeHandle();

        // BiLinear gives filter 1, TriLinear gives 2, anything else 0; Repeat gives wrap 1,
        // MirrorRepeat gives 2, anything else 0. For example, TriLinear with MirrorRepeat passes 2
        // and 2.
        int filter = 0;
        int wrap = 0;
        switch (this.config.filter){
            case BiLinear: filter = 1; break;
            case TriLinear: filter = 2; break;
            default: filter = 0; break;
        }
        switch (this.config.wrap){
            case Repeat: wrap = 1; break;
            case MirrorRepeat: wrap = 2; break;
            default: wrap = 0; break;
        }

        // The returned value is not stored; the texture keeps the handle from createNativeHandle.
        allocBuffer(nativeHandle, width, height, mutable, this.config.genMipmaps, filter, wrap);
        bufferReleaser.attach(new BufferReference(this, nativeHandle, true));
    }

    public static void deleteBuffer(long handle){
        NativeTextureR16F.nativeDeleteBuffer(handle);
    }

    @Override
    public float getValue(int x, int y) {
        // On an immutable texture this throws once apply has succeeded, so reads are then rejected
        // too. A RuntimeException from the native read is printed and gives 0.
        checkMutable();
        if(!checkBufferValid()) return 0f;
        checkBounds(x, y);

        try {
            return getNativePixelR(nativeHandle, x, y);
        }
        catch (RuntimeException e){
            e.printStackTrace();
            return 0f;
        }
    }

    @Override
    public int getTextureId() {
        return applyResult;
    }

    public final long allocBuffer(long nativeHandle, int width, int height, boolean mutable, boolean mipmap, int filter, int wrap){
        return nativeAllocBuffer(nativeHandle, width, height, mutable, mipmap, filter, wrap);
    }

    /**
     * loaded becomes true exactly when the native result is zero or more.
     */
    public final int applyTexture(long nativeHandle){
        applyResult = nativeApply(nativeHandle);
        loaded = applyResult >= 0;
        return applyResult;
    }

    public final boolean bindBuffer(long nativeHandle){
        return nativeBind(nativeHandle);
    }

    @Override
    public TextureConfig.TextureFormat getFormat() {
        return TextureConfig.TextureFormat.R16F;
    }

    public final int getNativeHeight(long nativeHandle) {
        return nativeGetHeight(nativeHandle);
    }

    @Override
    public long getNativeHandle() {
        return nativeHandle;
    }

    public final float getNativePixelR(long nativeHandle, int x, int y){
        return nativeGetPixelR(nativeHandle, x, y);
    }

    @Override
    public boolean isApplied() {
        return loaded;
    }

    public final int getNativeWidth(long nativeHandle){
        return nativeGetWidth(nativeHandle);
    }

    @Override
    public boolean isModifiable() {
        return mutable;
    }

    @Override
    public void drawTexture(BaseTexture nativeTexture, int sx, int sy, int width, int height) {
        // The region must fit inside this texture: with width 64, sx 60 and width 8 give 68 and
        // throw.
        if(sx + width > this.getWidth()) throw new RenderException("width + startX (" + (sx + width) + ") can't be > this.width (" + getWidth() + ")");
        if(sy + height > this.getHeight()) throw new RenderException("height + startY (" + (sy + height) + ") can't be > this.height (" + getHeight() + ")");
        if(sx < 0) throw new RenderException("startX can't be < 0");
        if(sy < 0) throw new RenderException("startY can't be < 0");
        Objects.requireNonNull(nativeTexture, "nativeTexture can't be null");
        paintFrom(nativeTexture,sx,sy,width,height);
    }

    public final void notifyContextLost(long nativeHandle){
        nativeLostOGLContext(nativeHandle);
    }

    /**
     * isNative and isLoaded always return true for this class, so whether the fallback runs
     * depends on the source texture.
     */
    public final void paintFrom(BaseTexture nativeTexture, int sx, int sy, int width, int height){
        // Falls back to a per-pixel copy when the source is not native, not loaded, or has a
        // negative pointer. dispose sets the pointer to -1.
        if(!isNative() || !nativeTexture.isNative() || !nativeTexture.isLoaded() || nativeTexture.getNativeHandle() < 0){
            int otw = nativeTexture.getWidth();
            int oth = nativeTexture.getHeight();

            int maxW = width + sx;
            int maxH = height + sy;
            ColorINT color = new ColorINT();

            // Scale the target region onto the whole source texture
            for (int x = sx; x < maxW; x++)
                for (int y = sy; y < maxH; y++) {
                    // Maps the target region onto the whole source: with width 5 and source width
                    // 9, offsets 0 to 4 read columns 0, 2, 4, 6 and 8. With width 1 the offset is
                    // 0, 0 divided by 0 is NaN, and casting NaN gives column 0.
                    nativeTexture.getPixel((int)(((float)x - sx) / (width-1) * (otw-1)),(int)(((float)y - sy) / (height-1) * (oth-1)),color);
                    setPixel(x, y, color);
                }
            return;
        }
        // Only reached when both textures are native with a handle of zero or more; a false result
        // becomes a RuntimeException.
        boolean paintSuccess = nativePaint(nativeHandle, nativeTexture.getNativeHandle(), sx, sy, width, height);

        if(!paintSuccess) throw new RuntimeException("Native paint failed!");
    }

    public final void setNativePixelR(long nativeHandle, int x, int y, float val){
        nativeSetPixelR(nativeHandle, x, y, val);
    }
    public static native long nativeAllocBuffer(long nativeHandle, int width, int height, boolean mutable, boolean mipmap, int filter, int wrap);

    private static native int nativeApply(long nativeHandle);

    private static native boolean nativeBind(long nativeHandle);

    public static native long nativeTryCreate();

    private static native void nativeDeleteBuffer(long nativeHandle);

    private static native float nativeGetPixelR(long nativeHandle, int x, int y);

    private static native int nativeGetHeight(long nativeHandle);

    private static native int nativeGetWidth(long nativeHandle);

    private static native boolean nativePaint(long nativeHandle, long nativeOther, int sx, int sy, int width, int height);

    private static native float nativeLostOGLContext(long nativeHandle);

    private static native void nativeSetPixelR(long nativeHandle, int x, int y, float val);

    public final long createNativeHandle(){
        return NativeTextureR16F.nativeTryCreate();
    }


    /**
     * Mutable textures always pass; immutable ones pass only while loaded is false, so pixels can
     * be written before the first successful apply.
     */
    public final void checkMutable(){
        if(!mutable && loaded) throw new RuntimeException("Immutable texture, if you want to modify the pixels in real time, go to the texture settings and activate the \"modifiable\" option (if texture was loaded from a file)");
    }

    public void setPixelR(int x, int y, float val) {
        checkMutable();
        if(!checkBufferValid()) return;
        checkBounds(x, y);

        try {
            setNativePixelR(nativeHandle, x, y, val);
        }
        catch (RuntimeException e){
            e.printStackTrace();
        }
    }

    /**
     * The value at (x, y) as the red channel of color (clamped to 0..1); green and blue 0, alpha 1.
     */
    @Override
    public ColorINT getPixel(int x, int y, ColorINT color) {
        color.setARGBNormalized(1f, getValue(x, y), 0f, 0f);
        return color;
    }

    @Override
    public void setPixel(int x, int y, ColorINT color) {
        // Only the red channel, as a float, is stored; green, blue and alpha are dropped.
        setPixelR(x, y, color.getRedFloat());
    }

    /**
     * Either throws for a released texture or returns true.
     */
    public final boolean checkBufferValid(){
        if(isReleased()) throw new RuntimeException("Buffer is garbage!");
        return true;
    }

    public void destroy() {
        dispose();
    }

    public final void checkBounds(int x, int y){
        if(x < 0 || x >= width)
            throw new IndexOutOfBoundsException("x(" + x + ") needs to be >= 0 and < width(" + width + ")");
        if(y < 0 || y >= height)
            throw new IndexOutOfBoundsException("y(" + y + ") needs to be >= 0 and < height(" + height + ")");
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    /**
     * Always true, unlike isApplied, which reports whether apply succeeded.
     */
    @Override
    public boolean isLoaded() {
        return true;
    }

    @Override
    public void dispose() {
        // The work is posted rather than run here, so the handle stays valid until RenderStats
        // runs the task. Afterwards it is -1, which paintFrom on other textures treats as a reason
        // to copy pixel by pixel.
        final NativeTextureR16F texture = this;
        RenderStats.post(new JAVARuntime.Runnable() {
            @Override
            public void run() {
                NativeTextureR16F.getBufferReleaser().track(texture);
                NativeTextureR16F.setNativeHandle(texture, -1L);
                NativeTextureR16F.setLoaded(texture, false);
            }
        });
    }

    public static BufferCleaner getBufferReleaser() {
        return bufferReleaser;
    }

    public long getBufferHandle() {
        return nativeHandle;
    }

    /**
     * Static setters used by the posted dispose task to change another instance's fields.
     */
    public static boolean setLoaded(NativeTextureR16F texture, boolean loaded) {
        texture.loaded = loaded;
        return loaded;
    }

    @Override
    public boolean isNative() {
        return true;
    }

    @Override
    public void onContextLost() {
        try {
            notifyContextLost(nativeHandle);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public static long setNativeHandle(NativeTextureR16F texture, long nativeHandle) {
        texture.nativeHandle = nativeHandle;
        return nativeHandle;
    }

    /**
     * These four static wrappers each forward to one method of the shared bufferReleaser, so they
     * act on the releaser for all instances, not on one texture.
     */
    public static void flushPendingReleases() {
        bufferReleaser.reset();
    }

    public static void cleanPendingReleases() {
        bufferReleaser.flush();
    }

    public static void pollReleaser() {
        bufferReleaser.close();
    }

    public static void drainReleaser() {
        bufferReleaser.finish();
    }

    @Override
    public boolean apply() {
        // applyTexture also stores applyResult and updates loaded; a negative result throws
        // PhysicsException.
        applyResult = applyTexture(nativeHandle);
        if(applyResult < 0) throw new PhysicsException("apply failed");
        return true;
    }

    @Override
    public boolean bind() {
        // bind needs a successful apply first; a false native result throws LayoutException.
        if(!loaded) throw new PhysicsException("Can't bind a unloaded texture");
        boolean result = bindBuffer(nativeHandle);
        if(!result) throw new LayoutException();
        return result;
    }

    @Override
    public void exportToFile(File file, int quality, ExportMode exportMode, ImageFormat imageFormat) {
        JAVARuntime.Thread.requestOpenglEngineThread();

        try {

            int exportFromMode = 0;

            // Automatic picks the RAM path (0) for modifiable textures and otherwise the GPU path
            // (1), but only if loaded. Any choice that ends in mode 1 throws below, so only
            // modifiable textures export.
            switch (exportMode){
                case Automatic:{
                    if(isModifiable()) exportFromMode = 0;
                    else {
                        if(!loaded) throw new PhysicsException("Texture is not writable and and theres no GPU data to be exported");
                        exportFromMode = 1;
                    }
                    break;
                }
                case RAMOnly:{
                    if(!isModifiable()) throw new PhysicsException("Texture is not writable and RAMOnly mode was forced to use. Try automatic.");
                    exportFromMode = 0;
                    break;
                }
                case GPUOnly:{
                    if(!loaded) throw new PhysicsException("No GPU data is present and GPUOnly mode was forced to use. Try automatic.");
                    exportFromMode = 1;
                    break;
                }
            }

            int width = getWidth();
            int height = getHeight();
            Bitmap bitmap;
            ColorINT color = new ColorINT();
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            switch (exportFromMode){
                case 0:{
                    // Each pixel goes through getPixel, so the bitmap holds the value as red with
                    // alpha 1. Because the texture is modifiable on this path, checkMutable
                    // passes.
                    for (int x = 0; x < width; x++) {
                        for (int y = 0; y < height; y++) {
                            getPixel(x, y, color);
                            bitmap.setPixel(x, y, color.intColor);
                        }
                    }
                    break;
                }
                case 1:{
                    throw new PhysicsException("GPU data extraction is not available yet, its a comming update, now, you will need to use writable textures");
                }
            }

            // An existing file is deleted and recreated before writing.
            if(file.exists()) file.delete();
            file.createNewFile();
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                switch (imageFormat){
                    case PNG: {
                        // Android ignores quality for PNG, which is lossless; it only affects
                        // JPEG.
                        bitmap.compress(Bitmap.CompressFormat.PNG, quality, outputStream);
                        bitmap.recycle();
                        break;
                    }
                    case JPG:{
                        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                        bitmap.recycle();
                        break;
                    }
                }
            }
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void setValue(int x, int y, float val) {
        // Same path as setPixelR, including the mutability, release and bounds checks.
        setPixelR(x, y, val);
    }
}
