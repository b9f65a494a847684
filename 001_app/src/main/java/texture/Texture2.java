package texture;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;

/**
 * A texture the engine samples: its size, its cells, and its life on the GPU (upload, dispose).
 */
public abstract class Texture2 {
    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * The first channel of the cell at (x, y).
     */
    public abstract float getValue(int x, int y);

    public abstract void setValue(int x, int y, float value);

    public abstract void setPixel(int x, int y, ColorINT color);

    /**
     * Sends the cells to the GPU, creating the GL texture on the first call.
     */
    public abstract void upload();

    /**
     * Deletes the GL texture; the cells stay in memory.
     */
    public abstract void dispose();
}
