/*
 * Holds a texture's cells in a direct buffer sized from its format, lets callers read and write
 * them as floats or colours, and sends the whole buffer to a GL texture in upload. Every accessor
 * turns (x, y) into a byte offset with the same row-by-row formula times bytesPerCell, then reads
 * or writes according to config.format. upload makes the GL texture on first use, applies filter
 * and wrap from config, and builds mipmaps when asked. Writes stay in memory until upload is
 * called again.
 */
package texture;

import android.opengl.GLES20;
import android.opengl.GLES30;
import android.util.Half;

import app.gl30.GlFacade;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;
import com.evnerio.granny7.Engines.Engine.Texture.Utils.TextureConfig;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A texture whose cells are kept in memory in the GL layout of its format (R32F: one float,
 * R16F: one half float, otherwise RGBA bytes), written cell by cell and sent to GL by upload().
 * Cells run row by row from (0, 0); a cell outside the buffer throws IndexOutOfBoundsException.
 */
public class GlTextureSurface extends Texture2 {
    public final int width, height;
    public final TextureConfig config;
    public final ByteBuffer pixels;

    public GlTextureSurface(int width, int height, TextureConfig config) {
        this.width = width;
        this.height = height;
        this.config = config;
        // The size is width * height * bytesPerCell, so a 256x256 R32F surface takes 262144 bytes.
        // Native byte order stores float and half values in the order GL reads them.
        this.pixels = ByteBuffer.allocateDirect(width * height * bytesPerCell()).order(ByteOrder.nativeOrder());
    }

    /**
     * An RGBA8 surface with bilinear filtering and repeat wrapping.
     */
    public GlTextureSurface(int width, int height) {
        this(width, height, new TextureConfig());
    }

    public final int bytesPerCell() {
        // R32F and the RGBA layout both take 4 bytes per cell; only R16F takes 2.
        return config.format == TextureConfig.TextureFormat.R16F ? 2 : 4;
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
    public float getValue(int x, int y) {
        // This is the cell's byte offset. On a 4-wide R16F surface, cell (1, 2) starts at
        // (2*4+1)*2 = 18.
        int i = (y * width + x) * bytesPerCell();
        switch (config.format) {
            case R32F:
                return pixels.getFloat(i);
            case R16F:
                return Half.toFloat(pixels.getShort(i));
            default:
                // Colour formats give only the red byte scaled to 0..1, so 255 reads as 1.0 and
                // 128 as about 0.502.
                return (pixels.get(i) & 0xFF) / 255f;
        }
    }

    /**
     * On a colour format the value goes to the red channel.
     */
    @Override
    public void setValue(int x, int y, float value) {
        int i = (y * width + x) * bytesPerCell();
        switch (config.format) {
            case R32F:
                pixels.putFloat(i, value);
                break;
            case R16F:
                pixels.putShort(i, Half.toHalf(value));
                break;
            default:
                // The value is clamped to 0..1, then scaled and truncated, so 0.5 gives 127. The
                // green, blue and alpha bytes of the cell are left as they were.
                pixels.put(i, (byte) (int) (Math.max(0f, Math.min(1f, value)) * 255));
        }
    }

    /**
     * On a float format the red channel is stored.
     */
    @Override
    public void setPixel(int x, int y, ColorINT color) {
        int i = (y * width + x) * bytesPerCell();
        switch (config.format) {
            case R32F:
            case R16F:
                // A float cell holds one channel, so green, blue and alpha are dropped.
                setValue(x, y, color.getRedFloat());
                break;
            default:
                // Bytes go in R, G, B, A order, the layout that GL_RGBA with GL_UNSIGNED_BYTE
                // reads in upload.
                pixels.put(i, (byte) color.getRed()).put(i + 1, (byte) color.getGreen())
                        .put(i + 2, (byte) color.getBlue()).put(i + 3, (byte) color.getAlpha());
        }
    }

    /**
     * The cell at (x, y) as a colour; a float format gives grey from its value, opaque.
     */
    public ColorINT getPixel(int x, int y) {
        int i = (y * width + x) * bytesPerCell();
        switch (config.format) {
            case R32F:
            case R16F:
                // The value is clamped to 0..1 and truncated to a byte, so 0.25 gives 63 and
                // values outside the range show as black or white.
                int v = (int) (Math.max(0f, Math.min(1f, getValue(x, y))) * 255);
                return new ColorINT(255, v, v, v);
            default:
                // Alpha is passed first here, read from byte i+3 where setPixel stores it,
                // followed by red, green and blue.
                return new ColorINT(pixels.get(i + 3) & 0xFF, pixels.get(i) & 0xFF,
                        pixels.get(i + 1) & 0xFF, pixels.get(i + 2) & 0xFF);
        }
    }

    @Override
    public void upload() {
        // A texture name is made only while textureId is 0, so later uploads reuse and overwrite
        // the same texture.
        if (textureId == 0) {
            int[] ids = new int[1];
            GlFacade.genTextures(1, ids, 0);
            textureId = ids[0];
        }
        GlFacade.bindTexture(GLES20.GL_TEXTURE_2D, textureId);
        int min, mag;
        switch (config.filter) {
            case Nearest:
                min = mag = GLES20.GL_NEAREST;
                break;
            case TriLinear:
                // A mipmap minifying filter is used only when mipmaps will be generated; without
                // them GL treats such a texture as incomplete.
                min = config.genMipmaps ? GLES20.GL_LINEAR_MIPMAP_LINEAR : GLES20.GL_LINEAR;
                mag = GLES20.GL_LINEAR;
                break;
            default:
                min = mag = GLES20.GL_LINEAR;
        }
        int wrap = config.wrap == TextureConfig.WrapMode.Clamp ? GLES20.GL_CLAMP_TO_EDGE
                : config.wrap == TextureConfig.WrapMode.MirrorRepeat ? GLES20.GL_MIRRORED_REPEAT : GLES20.GL_REPEAT;
        GlFacade.texParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, min);
        GlFacade.texParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, mag);
        GlFacade.texParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrap);
        GlFacade.texParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrap);
        // The position is reset so that GL reads the buffer from the first cell.
        pixels.position(0);
        switch (config.format) {
            case R32F:
                // The single-channel float formats upload as GL_RED with GL ES 3.0 constants.
                GlFacade.texImage2D(GLES20.GL_TEXTURE_2D, 0, GLES30.GL_R32F, width, height, 0, GLES30.GL_RED, GLES20.GL_FLOAT, pixels);
                break;
            case R16F:
                GlFacade.texImage2D(GLES20.GL_TEXTURE_2D, 0, GLES30.GL_R16F, width, height, 0, GLES30.GL_RED, GLES30.GL_HALF_FLOAT, pixels);
                break;
            default:
                GlFacade.texImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        }
        // Mipmaps are built from the level just uploaded, so this call has to follow texImage2D.
        if (config.genMipmaps) GlFacade.generateMipmap(GLES20.GL_TEXTURE_2D);
    }
}
