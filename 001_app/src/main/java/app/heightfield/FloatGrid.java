/*
 * Copies a width-by-height window of a Source, starting at offsetX and offsetY, into an editable
 * single-channel 32-bit float texture. setSize, or resize for square windows, is the entry point.
 * It stores the size and offset, marks the grid dirty when the offset moves, and replaces the
 * texture when its size no longer matches. It then calls refill and sets pendingUpload. refill
 * reads cells through sampler, which forwards global coordinates to source.valueAt. finishUpload
 * must run afterwards to push the edits, and only then does isReady report true.
 */
package app.heightfield;

import android.graphics.Bitmap;
import android.os.Build;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;
import com.evnerio.granny7.Engines.Engine.Texture.Utils.TextureConfig;
import com.evnerio.granny7.Engines.Engine.Texture.Utils.TextureConfig.FilterMode;

import texture.GlTextureSurface;
import texture.Texture2;

public class FloatGrid {
    /**
     * Reads one value at global source coordinates; refill and every average method read cells
     * only through this.
     */
    public interface Sampler { float sample(int x, int y); }
    /**
     * Normal samples every cell directly, while BillinearBorders makes refill blend edge and
     * corner cells with neighbours just outside the window.
     */
    public enum BorderMode { Normal, BillinearBorders }

    /**
     * getSize sets the range the averaging checks accept for neighbours, 0 to getSize()-1, and
     * refill calls update once per pass, after reading getSize.
     */
    public interface Source {
        int getSize();
        float valueAt(int x, int y);
        void update();
    }
    /**
     * Gives 1 everywhere, and because getSize is 0 every neighbour check fails, so border cells
     * also get exactly 1.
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
     * Gives 0 with size 0, so refill writes 0 to every cell in either border mode.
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
     * Returns the same values as ZeroSource from all three methods.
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
     * Each thread gets its own ColorINT, built on that thread's first get and reused after that.
     */
    public static final ThreadLocal<ColorINT> colorCache =
            new ThreadLocal<ColorINT>() {
                @Override
                public ColorINT initialValue() {
                    return new ColorINT();
                }
            };

    /**
     * Current window size in cells; setSize overwrites both before comparing them with the
     * texture's size.
     */
    public int width, height;
    public final Source source;
    public final BorderMode borderMode;
    /**
     * True when the texture no longer matches the source window; the constructor, invalidate and
     * an offset change set it, and setSize clears it after refilling.
     */
    public boolean dirty=false;

    /**
     * Source coordinates of local cell (0,0); refill adds them to every local coordinate before
     * sampling.
     */
    public int offsetX, offsetY;
    /**
     * Null until the first setSize and again after release.
     */
    public Texture2 texture;
    /**
     * RGBA_F16 from API level Q onward and ARGB_8888 below it.
     */
    public final Bitmap.Config format = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? Bitmap.Config.RGBA_F16 : Bitmap.Config.ARGB_8888 ;

    /**
     * Square shortcuts; any argument left out defaults to BillinearBorders and FilterMode.Nearest.
     */
    public FloatGrid(int size,
                     Source source,
                     BorderMode borderMode,
                     FilterMode filter) {
        this(size, size, source, borderMode, filter);
    }
    public FloatGrid(int size,
                     Source source) {
        this(size, size, source, BorderMode.BillinearBorders, FilterMode.Nearest);
    }

    public FloatGrid(int size,
                     Source source,
                     FilterMode filter) {
        this(size, size, source, BorderMode.BillinearBorders, filter);
    }

    public FloatGrid(int size,
                     Source source,
                     BorderMode borderMode) {
        this(size, size, source, borderMode, FilterMode.Nearest);
    }

    // Set after a refill until the texture has been uploaded.
    public boolean pendingUpload = false;

    /**
     * Only stores settings and allocates no texture; dirty starts true, so the first setSize
     * always refills.
     */
    public FloatGrid(int w, int h, Source source, BorderMode borderMode, FilterMode filter) {
        this.width  = w;
        this.height = h;
        this.source = source;
        this.dirty = true;
        this.borderMode=borderMode;
        this.filter=filter;
    }

    /**
     * Forces the next setSize to refill even when size and offset are unchanged.
     */
    public void invalidate() {
        dirty = true;
    }
    /**
     * Nulling the reference makes the next setSize allocate a fresh texture.
     */
    public void release() {
        if (texture != null) {
            texture.dispose();
            texture = null;
        }
    }

    /**
     * Row-major index: with width 4, cell (1,2) maps to 2*4+1 = 9.
     */
    public final int index(int x, int y) {
        return y * width + x;
    }

    /**
     * x and y are the cell's global coordinates, and xT and yT are its local ones. The neighbour
     * column is offsetX+xT-1 and the neighbour row is offsetY+yT+1. The diagonal counts only when
     * both are in range, so the divisor is 1, 2 or 4, never 3. With offsets 0, height 8 and
     * gridSize 16, gx=-1 fails and gy=8 passes, giving the mean of (0,7) and (0,8).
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
        // count is a float, so this is a float division even when no neighbour was added.
        return center / count;
    }
    /**
     * Mirror of averageSouthWest, using the column to the right, offsetX+xT+1.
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
     * At most two samples. With offsetX 4, xT 0 and gridSize 16, gx=3 is in range, so the result
     * is the mean of columns 4 and 3.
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
     * Adds the row above, offsetY+yT-1, when it lies in 0..gridSize-1.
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
     * With offsetX 8, width 8, xT 7 and gridSize 16, gx=16 is out of range, so only the cell's own
     * value is returned.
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
     * Adds the row below, offsetY+yT+1, when it lies in 0..gridSize-1.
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
     * With offsets 4,4, xT=yT=0 and gridSize 16, gx=3 and gy=3 both pass, so (4,4), (3,4), (4,3)
     * and (3,3) are averaged.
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
     * Like averageNorthWest, but the neighbour column is to the right, offsetX+xT+1.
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
     * False from construction until setSize has refilled and finishUpload has uploaded, and false
     * again after invalidate or release.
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
     * Reads the texture's stored value rather than the source, so it needs setSize to have run
     * first.
     */
    public float getValue(int x, int y) {
        return texture.getValue(x,y);
    }
    public Texture2 getTexture() {
        return texture;
    }
    /**
     * Looks up source at call time, so this instance works even though it is built before the
     * constructor assigns source.
     */
    public final Sampler sampler = new Sampler() {
        @Override
        public float sample(int x, int y) {
            return source.valueAt(x,y);
        }
    };

    /**
     * Fixed at construction and applied only when setSize creates a texture.
     */
    public final FilterMode filter;

    // Border cells are averaged with their outside neighbours that lie within the source grid.
    public final void refill() {
        // Size is read before update, so neighbour checks in this pass use the size from before
        // update runs.
        int gridSize = source.getSize();
        source.update();
        // Writes edges without corners first, then the four corners, then the interior. Each cell
        // is written once when width and height are both at least 2. At 1, corner writes land on
        // the same cells and the later ones win.
        if(borderMode == BorderMode.BillinearBorders){
            for (int y = 1; y<height-1 ; y++) {
                float value = averageWest(gridSize, 0, offsetX + 0, offsetY + y, sampler);
                texture.setValue(0, y, value);
            }
            for (int y = 1; y<height-1 ; y++) {
                // Passing xT = width-1 puts the checked neighbour column at offsetX+width, just
                // past the window.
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
                // Corners need both a column and a row neighbour plus the diagonal, so the edge
                // loops stop at 1 and width-2 or height-2.
                float value = averageNorthWest(gridSize, 0, 0,  offsetX + 0, offsetY + 0,sampler);
                texture.setValue(0, 0, value);
            }
            {
                float value = averageNorthEast(gridSize, width-1, 0,  offsetX + width - 1, offsetY + 0,sampler);
                texture.setValue(width-1, 0, value);
            }

            // Only the write is guarded; if it throws IndexOutOfBoundsException, the sizes are
            // printed and refill goes on with the remaining cells.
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


            // Interior cells are sampled as they are, with no averaging and no check against
            // gridSize.
            for (int x = 1; x < width-1; x++) {
                for (int y = 1; y < height-1; y++) {
                    int xT = offsetX + x;
                    int yT = offsetY + y;
                    float value = this.sampler.sample(xT, yT);
                    texture.setValue(x, y, value);
                }
            }
        } else if(borderMode == BorderMode.Normal){
            // Every cell, borders included, is sampled directly, so the source must answer for all
            // of offsetX..offsetX+width-1 by offsetY..offsetY+height-1.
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

    public void setSize(int width, int height, int offsetX, int offsetY) {
        this.width  = width;
        this.height = height;

        // Only an offset change marks dirty. With the same offset, same size and dirty false,
        // setSize leaves the texture alone.
        if (this.offsetX != offsetX || this.offsetY != offsetY) {
            this.dirty = true;
            this.offsetX = offsetX;
            this.offsetY = offsetY;

        }

        // Compares against the texture's own size, so the first call and any call after release
        // always allocate.
        boolean reallocated = texture == null || (texture.getWidth() != width || texture.getHeight() != height);

        if (reallocated) {
            if(texture!=null) {
                texture.dispose();
            }

            // Clamped, no mipmaps, editable, one 32-bit float channel (R32F).
            TextureConfig config = new TextureConfig();
            config.wrap = TextureConfig.WrapMode.Clamp;
            config.filter = filter;
            config.genMipmaps = false;
            config.allowModifications = true;
            config.format = TextureConfig.TextureFormat.R32F;

            texture = new GlTextureSurface(width, height, config);


        }

        // A new texture always needs filling. dirty is cleared only after refill returns, and
        // pendingUpload keeps isReady false until finishUpload.
        if ( reallocated || dirty) {
            refill();
            dirty = false;
            pendingUpload =true;
        }

    }

    /**
     * Without a texture the flag stays set, so the upload happens on a later call once a texture
     * exists.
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
