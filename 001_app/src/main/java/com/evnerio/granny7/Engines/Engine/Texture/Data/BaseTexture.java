package com.evnerio.granny7.Engines.Engine.Texture.Data;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;
import com.evnerio.granny7.Engines.Engine.Texture.Utils.TextureConfig;

import java.io.File;
import java.util.function.Consumer;

import memory.BufferCallback;
import memory.NativeBuffer;
import render.RenderStats;
import texture.Texture2;

/**
 * Root of the engine textures whose pixel store is managed by the texture itself (native
 * pixel formats, GL render targets); drawn like any other Texture2. A native store is a
 * NativeBuffer addressed by its handle, freed by a buffer cleaner once released or collected.
 * The channel accessors default to reading and writing whole pixels; a texture that keeps no
 * pixels in memory refuses them.
 */
public abstract class BaseTexture extends Texture2 implements NativeBuffer {
    public enum ExportMode { Automatic, RAMOnly, GPUOnly }

    public enum ImageFormat { PNG, JPG }

    /**
     * The handle of the native pixel store; -1 when there is none or it was released.
     */
    public long getNativeHandle() {
        return -1;
    }

    /**
     * Whether the pixels live in a native store that another native texture can paint from.
     */
    public boolean isNative() {
        return false;
    }

    /**
     * Whether the pixels may still be read and written after creation.
     */
    public boolean isModifiable() {
        return false;
    }

    /**
     * Whether apply has sent the pixels to the GPU.
     */
    public boolean isApplied() {
        return false;
    }

    public boolean isRenderTarget() {
        return false;
    }

    /**
     * Whether pixels changed since they were last sent to the GPU.
     */
    public boolean isDirty() {
        return false;
    }

    public TextureConfig.TextureFormat getFormat() {
        return TextureConfig.TextureFormat.RGBA8;
    }

    /**
     * Sends the pixels kept in memory to the GPU; true when the texture is then on the GPU. A
     * texture filled on the GPU has nothing to send.
     */
    public boolean apply() {
        return isLoaded();
    }

    @Override
    public void upload() {
        apply();
    }

    /**
     * The GL context was lost with its textures: the next apply makes the GL texture again.
     */
    public void onContextLost() {
    }

    /**
     * Paints texture, scaled, onto the rectangle (startX, startY, width, height) of this one.
     */
    public void drawTexture(BaseTexture texture, int startX, int startY, int width, int height) {
        throw new UnsupportedOperationException("This texture can't be painted on");
    }

    /**
     * Writes the pixels to file as PNG or JPG; mode says whether they are read from memory or
     * from the GPU.
     */
    public void exportToFile(File file, int quality, ExportMode mode, ImageFormat format) {
        throw new UnsupportedOperationException("This texture can't be exported");
    }

    /**
     * Reads the pixel at (x, y) into color and returns it.
     */
    public ColorINT getPixel(int x, int y, ColorINT color) {
        throw new UnsupportedOperationException("The pixels of this texture are not kept in memory");
    }

    @Override
    public void setPixel(int x, int y, ColorINT color) {
        throw new UnsupportedOperationException("The pixels of this texture are not kept in memory");
    }

    public ColorINT getPixel(int x, int y) {
        return getPixel(x, y, new ColorINT());
    }

    @Override
    public float getValue(int x, int y) {
        return getRedFloat(x, y);
    }

    @Override
    public void setValue(int x, int y, float value) {
        setRedFloat(x, y, value);
    }

    public int getRedInt(int x, int y) {
        return getPixel(x, y).getRed();
    }

    public int getGreenInt(int x, int y) {
        return getPixel(x, y).getGreen();
    }

    public int getBlueInt(int x, int y) {
        return getPixel(x, y).getBlue();
    }

    public int getAlphaInt(int x, int y) {
        return getPixel(x, y).getAlpha();
    }

    public float getRedFloat(int x, int y) {
        return getPixel(x, y).getRedFloat();
    }

    public float getGreenFloat(int x, int y) {
        return getPixel(x, y).getGreenFloat();
    }

    public float getBlueFloat(int x, int y) {
        return getPixel(x, y).getBlueFloat();
    }

    public float getAlphaFloat(int x, int y) {
        return getPixel(x, y).getAlphaFloat();
    }

    public void setRedInt(int x, int y, int r) {
        edit(x, y, color -> color.setRed(r));
    }

    public void setGreenInt(int x, int y, int g) {
        edit(x, y, color -> color.setGreen(g));
    }

    public void setBlueInt(int x, int y, int b) {
        edit(x, y, color -> color.setBlue(b));
    }

    public void setAlphaInt(int x, int y, int a) {
        edit(x, y, color -> color.setAlpha(a));
    }

    public void setRgbInt(int x, int y, int r, int g, int b) {
        edit(x, y, color -> color.setRGB(r, g, b));
    }

    public void setRgbaInt(int x, int y, int r, int g, int b, int a) {
        edit(x, y, color -> color.setARGB(a, r, g, b));
    }

    public void setRedFloat(int x, int y, float r) {
        edit(x, y, color -> color.setRedNormalized(r));
    }

    public void setGreenFloat(int x, int y, float g) {
        edit(x, y, color -> color.setGreenNormalized(g));
    }

    public void setBlueFloat(int x, int y, float b) {
        edit(x, y, color -> color.setBlueNormalized(b));
    }

    public void setAlphaFloat(int x, int y, float a) {
        edit(x, y, color -> color.setAlphaNormalized(a));
    }

    public void setRgbFloat(int x, int y, float r, float g, float b) {
        edit(x, y, color -> color.setRGBNormalized(r, g, b));
    }

    public void setRgbaFloat(int x, int y, float r, float g, float b, float a) {
        edit(x, y, color -> color.setRGBANormalized(r, g, b, a));
    }

    /**
     * Reads the pixel at (x, y), lets change alter it and writes it back.
     */
    private void edit(int x, int y, Consumer<ColorINT> change) {
        ColorINT color = getPixel(x, y);
        change.accept(color);
        setPixel(x, y, color);
    }

    private boolean released;
    private BufferCallback callback;

    @Override
    public boolean isReleased() {
        return released;
    }

    @Override
    public boolean isValid() {
        return getNativeHandle() > 0;
    }

    @Override
    public long getAddress() {
        return getNativeHandle();
    }

    @Override
    public int getType() {
        return RenderStats.RELEASABLE_TYPE;
    }

    @Override
    public boolean isPinned() {
        return false;
    }

    @Override
    public void markReleased() {
        released = true;
    }

    @Override
    public void setCallback(BufferCallback callback) {
        this.callback = callback;
    }

    /**
     * A texture collected before its store was released tells its callback, so a cleaner frees
     * the store.
     */
    @Override
    protected void finalize() {
        if (callback != null && !released && isValid()) callback.onBuffer(getAddress(), getType(), isPinned());
    }
}
