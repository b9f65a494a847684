/*
 * Keeps a width-by-height window of a Source, shifted by offsetX and offsetY, in an editable
 * one-channel half-float texture (R16F). Callers drive it through setSize or resize: an offset
 * change marks the grid dirty, a size mismatch or missing texture allocates a new one, and either
 * case triggers refill and sets pendingUpload. refill samples source.valueAt at global coordinates
 * through sampler. In BillinearBorders mode it blends each edge and corner cell with outside
 * neighbours inside [0, source.getSize()). finishUpload then uploads the edits, and isReady turns
 * true only after that.
 */
package app.heightfield;

import android.graphics.Bitmap;
import android.os.Build;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;
import com.evnerio.granny7.Engines.Engine.Texture.Utils.TextureConfig;
import com.evnerio.granny7.Engines.Engine.Texture.Utils.TextureConfig.FilterMode;

import texture.GlTextureSurface;
import texture.Texture2;

public class HalfFloatGrid {
    /**
     * Single lookup at global source coordinates, used by refill and every average method.
     */
    public interface Sampler { float sample(int x, int y); }
    /**
     * Normal copies each cell as sampled; BillinearBorders has refill blend edge and corner cells
     * with neighbours beyond the window.
     */
    public enum BorderMode { Normal, BillinearBorders }

    /**
     * getSize bounds the neighbour checks to 0..getSize()-1, and update runs once per refill,
     * after getSize is read.
     */
    public interface Source {
        int getSize();
        float valueAt(int x, int y);
        void update();
    }
    /**
     * Constant 1 with size 0, so no neighbour ever passes the range checks and border cells also
     * come out as 1.
     */
    public static class OneSource implements Source {
        @Override
        public int getSize() {
            return 0;
        }

        @Override
        public float valueAt(int x, int y) {
            return 1.0f;
        }

        @Override
        public void update() { }
    }
    /**
     * Constant 0 with size 0, so every refilled cell is 0 in either border mode.
     */
    public static class ZeroSource implements Source {
        @Override
        public int getSize() {
            return 0;
        }

        @Override
        public float valueAt(int x, int y) {
            return 0.0f;
        }

        @Override
        public void update() { }
    }
    /**
     * Same returns as ZeroSource from all three methods.
     */
    public static class EmptySource implements Source {
        @Override
        public int getSize() {
            return 0;
        }

        @Override
        public float valueAt(int x, int y) {
            return 0.0f;
        }

        @Override
        public void update() { }
    }

    /**
     * Lazily creates one ColorINT per thread on its first get and keeps returning it there.
     */
    public static final ThreadLocal<ColorINT> colorCache =
            new ThreadLocal<ColorINT>() {
                @Override
                public ColorINT initialValue() {
                    return new ColorINT();
                }
            };

    /**
     * Window size in cells, replaced by setSize before it is compared with the texture's size.
     */
    public int width, height;
    public final HalfFloatGrid.Source source;
    public final BorderMode borderMode;
    /**
     * Marks texture contents as out of date; starts true in the constructor, is set by invalidate
     * or an offset change, and is cleared by setSize after refill.
     */
    public boolean dirty=false;

    /**
     * Global source position of local cell (0,0), added to each local coordinate during refill.
     */
    public int offsetX, offsetY;
    /**
     * Stays null until the first setSize and becomes null again after release.
     */
    public Texture2 texture;
    /**
     * RGBA_F16 on API level Q and newer, ARGB_8888 otherwise.
     */
    public final Bitmap.Config format = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? Bitmap.Config.RGBA_F16 : Bitmap.Config.ARGB_8888 ;

    /**
     * Square variants; an omitted border mode becomes BillinearBorders and an omitted filter
     * FilterMode.Nearest.
     */
    public HalfFloatGrid(int size,
                         Source source,
                         BorderMode borderMode,
                         FilterMode filter) {
        this(size, size, source, borderMode, filter);
    }
    public HalfFloatGrid(int size,
                         Source source) {
        this(size, size, source, BorderMode.BillinearBorders, FilterMode.Nearest);
    }

    public HalfFloatGrid(int size,
                         Source source,
                         FilterMode filter) {
        this(size, size, source, BorderMode.BillinearBorders, filter);
    }

    public HalfFloatGrid(int size,
                         Source source,
                         BorderMode borderMode) {
        this(size, size, source, borderMode, FilterMode.Nearest);
    }

    // Set after a refill until the texture has been uploaded.
    public boolean pendingUpload = false;

    /**
     * Stores settings without creating a texture; dirty begins true so the first setSize fills the
     * grid.
     */
    public HalfFloatGrid(int w, int h, Source source, BorderMode borderMode, FilterMode filter) {
        this.width  = w;
        this.height = h;
        this.source = source;
        this.dirty = true;
        this.borderMode=borderMode;
        this.filter=filter;
    }

    /**
     * Makes the next setSize refill even if nothing else changed.
     */
    public void invalidate() {
        dirty = true;
    }
    /**
     * After nulling, the next setSize sees no texture and allocates one.
     */
    public void release() {
        if (texture != null) {
            texture.dispose();
            texture = null;
        }
    }

    /**
     * Row-major: width 5, cell (3,1) gives 1*5+3 = 8.
     */
    public final int index(int x, int y) {
        return y * width + x;
    }

    /**
     * Cell coordinates x,y are global; xT,yT are local. It checks column offsetX+xT-1 and row
     * offsetY+yT+1 against gridSize, and adds the diagonal only if both pass, so it divides by 1,
     * 2 or 4. With offsets 0, height 4 and gridSize 10: gx=-1 fails, gy=4 passes, so it returns
     * the mean of (0,3) and (0,4).
     */
    public final float averageSouthWest(int gridSize, int xT, int yT, int x, int y, Sampler sampler) {
        float center = sampler.sample(x, y);
        float count = 1;
        int gx = offsetX + xT - 1;
        if (gx >= 0 && gx < gridSize) {
            center += sampler.sample(gx, y);
            count++;
        }
        int gy = offsetY + yT + 1;
        if (gy >= 0 && gy < gridSize) {
            center += sampler.sample(x, gy);
            count++;
        }
        if (gx >= 0 && gx<gridSize && gy>=0 && gy<gridSize) {
            center += sampler.sample(gx, gy);
            count++;
        }
        // count is a float, so a lone centre sample divides by 1.0.
        return center / count;
    }
    /**
     * Same as averageSouthWest with the right-hand column, offsetX+xT+1.
     */
    public final float averageSouthEast(int gridSize, int xT, int yT, int x, int y, Sampler sampler) {
        float center = sampler.sample(x, y);
        float count = 1;
        int gx = offsetX + xT + 1;
        if (gx >= 0 && gx < gridSize) {
            center += sampler.sample(gx, y);
            count++;
        }
        int gy = offsetY + yT + 1;
        if (gy >= 0 && gy < gridSize) {
            center += sampler.sample(x, gy);
            count++;
        }
        if (gx >= 0 && gx<gridSize && gy>=0 && gy<gridSize) {
            center += sampler.sample(gx, gy);
            count++;
        }
        return center / count;
    }
    /**
     * With offsetX 2, xT 0 and gridSize 10, gx=1 passes, so columns 2 and 1 are averaged.
     */
    public final float averageWest(int gridSize, int xT, int x, int y, Sampler sampler) {
        float center = sampler.sample(x, y);
        float count = 1;
        int gx = offsetX + xT - 1;
        if (gx >= 0 && gx < gridSize) {
            center += sampler.sample(gx, y);
            count++;
        }
        return center / count;
    }
    /**
     * Includes row offsetY+yT-1 only when it lies in 0..gridSize-1.
     */
    public final float averageNorth(int gridSize, int yT, int x, int y, Sampler sampler) {
        float center = sampler.sample(x, y);
        float count = 1;
        int gy = offsetY + yT - 1;
        if (gy >= 0 && gy < gridSize) {
            center += sampler.sample(x, gy);
            count++;
        }
        return center / count;
    }
    /**
     * If offsetX+xT+1 reaches gridSize, for example offsetX 6, width 4 and gridSize 10 giving
     * gx=10, only the centre is returned.
     */
    public final float averageEast(int gridSize, int xT, int x, int y,Sampler sampler) {
        float center = sampler.sample(x, y);
        float count = 1;
        int gx = offsetX + xT + 1;
        if (gx >= 0 && gx < gridSize) {
            center += sampler.sample(gx, y);
            count++;
        }
        return center / count;
    }
    /**
     * Includes row offsetY+yT+1 only when it lies in 0..gridSize-1.
     */
    public final float averageSouth(int gridSize, int yT, int x, int y, Sampler sampler) {
        float center = sampler.sample(x, y);
        float count = 1;
        int gy = offsetY + yT + 1;
        if (gy >= 0 && gy < gridSize) {
            center += sampler.sample(x, gy);
            count++;
        }
        return center / count;
    }
    /**
     * With both offsets 0, gx and gy are -1, so the corner keeps its own value.
     */
    public final float averageNorthWest(int gridSize, int xT, int yT, int x, int y, Sampler sampler) {
        float center = sampler.sample(x, y);
        float count = 1;
        int gx = offsetX + xT - 1;
        if (gx >= 0 && gx < gridSize) {
            center += sampler.sample(gx, y);
            count++;
        }
        int gy = offsetY + yT - 1;
        if (gy >= 0 && gy < gridSize) {
            center += sampler.sample(x, gy);
            count++;
        }
        if (gx >= 0 && gx<gridSize && gy>=0 && gy<gridSize) {
            center += sampler.sample(gx, gy);
            count++;
        }
        return center / count;
    }
    /**
     * Mirrors averageNorthWest with the neighbour column to the right.
     */
    public final float averageNorthEast(int gridSize, int xT, int yT, int x, int y,Sampler sampler) {
        float center = sampler.sample(x, y);
        float count = 1;
        int gx = offsetX + xT + 1;
        if (gx >= 0 && gx < gridSize) {
            center += sampler.sample(gx, y);
            count++;
        }
        int gy = offsetY + yT - 1;
        if (gy >= 0 && gy < gridSize) {
            center += sampler.sample(x, gy);
            count++;
        }
        if (gx >= 0 && gx<gridSize && gy>=0 && gy<gridSize) {
            center += sampler.sample(gx, gy);
            count++;
        }
        return center / count;
    }

    /**
     * Needs an allocated texture, no upload pending and no refill owed.
     */
    public boolean isReady() {
        return texture != null && !pendingUpload && !dirty;
    }

    public int getWidth() {
        return width;
    }
    public int getHeight() {
        return height;
    }

    /**
     * Returns what the texture holds, not a fresh source read, and needs a texture.
     */
    public float getValue(int x, int y) {
        return texture.getValue(x,y);
    }
    public Texture2 getTexture() {
        return texture;
    }
    /**
     * Reads source on each call, so building it in a field initializer before the constructor sets
     * source causes no problem.
     */
    public final Sampler sampler = new Sampler() {
        @Override
        public float sample(int x, int y) {
            return source.valueAt(x,y);
        }
    };

    /**
     * Used only when setSize creates a texture; later textures keep the same filter.
     */
    public final TextureConfig.FilterMode filter;

    // Border cells are averaged with their outside neighbours that lie within the source grid.
    public final void refill() {
        // Taken before update, so this pass bounds neighbours by the size seen before update.
        int gridSize = source.getSize();
        source.update();
        // Edges excluding corners come first, then the four corners, then interior cells. Widths
        // or heights of 1 make corner writes overlap, and the last write wins.
        if(borderMode == BorderMode.BillinearBorders){
            for (int y = 1; y<height-1 ; y++) {
                float value = averageWest(gridSize, 0, offsetX + 0, offsetY + y, sampler);
                texture.setValue(0, y, value);
            }
            for (int y = 1; y<height-1 ; y++) {
                // xT = width-1 makes the tested neighbour column offsetX+width, one past the
                // window's right edge.
                float value = averageEast(gridSize, this.width - 1, offsetX + this.width - 1, offsetY + y, sampler);
                texture.setValue(width-1, y, value);
            }

            for (int x = 1; x < width - 1; x++) {
                float value = averageNorth(gridSize, 0, offsetX + x, offsetY + 0,sampler);
                texture.setValue(x, 0, value);
            }
            for (int x = 1; x < width - 1; x++) {
                float value = averageSouth(gridSize, height-1, offsetX + x, offsetY + height -1,sampler);
                texture.setValue(x, height-1, value);
            }

            {
                // Corners combine a column neighbour, a row neighbour and the diagonal, which is
                // why the edge loops skip them.
                float value = averageNorthWest(gridSize, 0, 0,  offsetX + 0, offsetY + 0,sampler);
                texture.setValue(0, 0, value);
            }
            {
                float value = averageNorthEast(gridSize, width-1, 0,  offsetX + width - 1, offsetY + 0,sampler);
                texture.setValue(width-1, 0, value);
            }

            // The average is computed outside the try. A failing write is reported with the sizes
            // and refill continues.
            float southWest = averageSouthWest(gridSize, 0, height-1, offsetX + 0, offsetY + height-1, sampler);
            try {
                texture.setValue(0, height-1, southWest);
            }catch(IndexOutOfBoundsException e){
                System.out.println("INFO ERROR: "+this.width+", "+this.height+" vs "+0+", "+(height-1));
                e.printStackTrace();
            }
            {
                float value = averageSouthEast(gridSize, width-1, height-1, offsetX + width - 1, offsetY + height-1,sampler);
                texture.setValue(width-1, height-1, value);
            }


            // Interior cells take the raw sample, with no averaging and no gridSize check.
            for (int x = 1; x < width-1; x++) {
                for (int y = 1; y < height-1; y++) {
                    int xT = offsetX + x;
                    int yT = offsetY + y;
                    float value = this.sampler.sample(xT, yT);
                    texture.setValue(x, y, value);
                }
            }
        } else if(borderMode == BorderMode.Normal){
            // No averaging here, so every coordinate in the shifted window must be valid for the
            // source.
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    int xT = offsetX + x;
                    int yT = offsetY + y;
                    float value = sampler.sample(xT, yT);
                    texture.setValue(x, y, value);
                }
            }
        }
    }

    public void resize(int size, int offsetX, int offsetY) {
        this.setSize(size, size, offsetX, offsetY);
    }

    /**
     * Width and height are stored first; the rest decides whether to reallocate and whether to
     * refill.
     */
    public void setSize(int width, int height, int offsetX, int offsetY) {
        this.width  = width;
        this.height = height;

        // Only a real offset change sets dirty, so repeated calls with the same arguments do no
        // work once clean.
        if (this.offsetX != offsetX || this.offsetY != offsetY) {
            this.dirty = true;
            this.offsetX = offsetX;
            this.offsetY = offsetY;

        }

        // True on first use, after release, or when either dimension differs from the current
        // texture's.
        boolean reallocated = texture == null || (texture.getWidth() != width || texture.getHeight() != height);

        if (reallocated) {
            if(texture!=null) {
                texture.dispose();
            }

            // Clamp wrap, no mipmaps, editable, one 16-bit float channel (R16F).
            TextureConfig config = new TextureConfig();
            config.wrap = TextureConfig.WrapMode.Clamp;
            config.filter = filter;
            config.genMipmaps = false;
            config.allowModifications = true;
            config.format = TextureConfig.TextureFormat.R16F;

            texture = new GlTextureSurface(width, height, config);


        }

        // dirty is cleared only after refill finishes, and pendingUpload stays set until
        // finishUpload runs.
        if ( reallocated || dirty) {
            refill();
            dirty = false;
            pendingUpload =true;
        }

    }

    /**
     * Leaves pendingUpload set when there is no texture, so the upload is retried on a later call.
     */
    public void finishUpload(){
        if(pendingUpload) {
            if (texture != null) {
                texture.upload();
                pendingUpload = false;
            }
        }
    }
}
