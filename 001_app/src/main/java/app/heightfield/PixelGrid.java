/*
 * Fills a texture with colour samples read from a rectangular window of a GridSource, starting at
 * offsetX, offsetY, and uploads it on request. setSizeAndOffset drives the work: it records the
 * size, creates a new clamped texture when none exists or the size differs, and calls fillPixels
 * when the texture was rebuilt, the offset changed or the grid was marked dirty. fillPixels
 * refreshes the source once and then writes each pixel through a per-thread ColorINT. It either
 * samples each pixel directly or, in BillinearBorders mode, averages edge and corner pixels with
 * the source cells just outside the window. flush must follow to upload the filled texture, and
 * release disposes it.
 */
package app.heightfield;

import android.graphics.Bitmap;
import android.os.Build;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;
import com.evnerio.granny7.Engines.Engine.Texture.Utils.TextureConfig;
import texture.GlTextureSurface;
import texture.Texture2;

public class PixelGrid {
	/**
	 * Supplies per-cell channel values. getLength is the exclusive upper bound for both x and y
	 * when border blending tests whether a neighbour cell exists. refresh is called once at the
	 * start of each fill, before any sampling.
	 */
	public interface GridSource {
		int getLength();
		void refresh();
		float getRed(int x, int y);
		float getGreen(int x, int y);
		float getBlue(int x, int y);
		float getAlpha(int x, int y);
	}

	/**
	 * Reads one channel at a source cell, so each blend helper serves all four channels; the four
	 * instances below each forward to one GridSource getter.
	 */
	public interface ChannelSampler {
		float sample(int x, int y);
	}
	
	/**
	 * Normal samples every pixel straight from the source. BillinearBorders averages each
	 * border pixel with its neighbours just outside the grid, where they lie within the source.
	 */
	public static enum BorderMode {
		Normal,
		BillinearBorders;
		
		/**
		 * Returns a new array on each call, in declaration order.
		 */
		public static BorderMode[] allModes() {
			return new BorderMode[] {Normal, BillinearBorders};
		}
	};

	/**
	 * Set by the constructor, by markDirty and by an offset change; setSizeAndOffset refills the
	 * texture while it is set and then clears it.
	 */
	public boolean dirty = false;

	/**
	 * Reports length 0, so no neighbour passes the blend range checks and border pixels keep their
	 * own sample; every channel reads 0.
	 */
	public static class ZeroSource implements GridSource {
		@Override
		public int getLength() {
			return 0;
		}

		@Override
		public void refresh() {			
		}

		@Override
		public float getRed(int x, int y) {
			return 0.0f;
		}

		@Override
		public float getGreen(int x, int y) {
			return 0;
		}

		@Override
		public float getBlue(int x, int y) {
			return 0;
		}

		@Override
		public float getAlpha(int x, int y) {
			return 0;
		}	
	}
	/**
	 * Every channel reads 1, and with length 0 the border blends fall back to each pixel's own
	 * sample, so every pixel gets 1 in all channels.
	 */
	public static class ConstantOneSource implements GridSource {
		@Override
		public int getLength() {
			return 0;
		}

		@Override
		public void refresh() {			
		}

		@Override
		public float getRed(int x, int y) {
			return 1.0f;
		}

		@Override
		public float getGreen(int x, int y) {
			return 1.0f;
		}

		@Override
		public float getBlue(int x, int y) {
			return 1.0f;
		}

		@Override
		public float getAlpha(int x, int y) {
			return 1.0f;
		}
	}
	/**
	 * Alpha reads 1 and the colour channels read 0; length 0 again turns off neighbour blending.
	 */
	public static class AlphaOnlySource implements GridSource {
		@Override
		public int getLength() {
			return 0;
		}

		@Override
		public void refresh() {			
		}

		@Override
		public float getRed(int x, int y) {
			return 0;
		}

		@Override
		public float getGreen(int x, int y) {
			return 0;
		}

		@Override
		public float getBlue(int x, int y) {
			return 0;
		}

		@Override
		public float getAlpha(int x, int y) {
			return 1.0f;
		}	
	}
	/**
	 * Scratch colour reused for every pixel of a fill. Each thread gets its own instance, so fills
	 * on different threads don't overwrite each other's value between setARGBNormalized and
	 * setPixel.
	 */
	public static final ThreadLocal<ColorINT> colorCache = new ThreadLocal<ColorINT>() {
		@Override
		public ColorINT initialValue() {
			return new ColorINT();
		}
	};
	
	/**
	 * RGBA_F16 on API level 29 (Q) and above, ARGB_8888 below, fixed at construction.
	 */
	public final Bitmap.Config bitmapConfig;
	public int width, height;
	public final GridSource source;
	public final TextureConfig.FilterMode filter;
	public final BorderMode borderMode;
	/**
	 * Source cell that maps to texture pixel (0,0); every sample reads at the offset plus the
	 * local pixel coordinate.
	 */
	public int offsetX, offsetY;
	
	/**
	 * Created or replaced by setSizeAndOffset and set to null by release; fillPixels writes into
	 * it and assumes it exists.
	 */
	public Texture2 texture;

	/**
	 * Set after each fill and cleared by flush, so one upload covers any number of fills in
	 * between.
	 */
	public boolean uploadPending;

	public final ChannelSampler redSampler = new ChannelSampler() {
		@Override
		public float sample(int x, int y) {
			return source.getRed(x,y);
		}
	};
	public final ChannelSampler greenSampler = new ChannelSampler() {
		@Override
		public float sample(int x, int y) {
			return source.getGreen(x,y);
		}
	};
	public final ChannelSampler blueSampler = new ChannelSampler() {
		@Override
		public float sample(int x, int y) {
			return source.getBlue(x,y);
		}
	};
	public final ChannelSampler alphaSampler = new ChannelSampler() {
		@Override
		public float sample(int x, int y) {
			return source.getAlpha(x,y);
		}
	};

	/**
	 * Square-grid constructors default to BillinearBorders and Nearest filtering where these are
	 * not given.
	 */
	public PixelGrid(int length, GridSource source) {
		this(length, length, source, BorderMode.BillinearBorders, TextureConfig.FilterMode.Nearest);
	}
	public PixelGrid(int length, GridSource source, TextureConfig.FilterMode filter) {
		this(length, length, source, BorderMode.BillinearBorders, filter);
	}

	public PixelGrid(int length, GridSource source, PixelGrid.BorderMode borderMode) {
		this(length, length,  source, borderMode, TextureConfig.FilterMode.Nearest);
	}

	public PixelGrid(int length, GridSource source, PixelGrid.BorderMode borderMode, TextureConfig.FilterMode filter) {
		this(length,  length,  source, borderMode, filter);

	}

	/**
	 * Starts dirty and without a texture, so nothing is sampled until setSizeAndOffset runs.
	 */
	public PixelGrid(int width, int height, GridSource source, PixelGrid.BorderMode borderMode, TextureConfig.FilterMode filter) {
		this.width = width;
		this.height = height;
		this.source = source;

		this.dirty = true;
		this.borderMode = borderMode;
		this.filter = filter;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			bitmapConfig = Bitmap.Config.RGBA_F16;
		} else {
			bitmapConfig = Bitmap.Config.ARGB_8888;
		}
	}

	/**
	 * Only sets the flag. The refill happens on the next setSizeAndOffset call, even if size and
	 * offset are unchanged.
	 */
	public void markDirty() {
		this.dirty = true;
	}

	/**
	 * After release, flush does nothing, and the next setSizeAndOffset builds a fresh texture
	 * because texture is null.
	 */
	public void release() {
		if (texture != null){
			texture.dispose();
			texture = null;
		}
	}

	/**
	 * Row stride is width, e.g. width 4 and (1,2) give 2*4+1 = 9.
	 */
	public final int index(int x, int y) {
		return (y*width) + x;
	}

	/**
	 * Averages the sample with its horizontal, vertical and diagonal neighbours outside the grid,
	 * counting only those that lie within the source.
	 */
	public final float blendNW(int arrayLength, int width, int height, int x, int y, ChannelSampler s) {
		// Here width and height are the corner's local pixel coordinates, not the grid size.
		// fillPixels passes (0, height-1), so px is the column left of the window and py the row
		// just past its last row.
		float v1 = s.sample(x,y);
		float vs = 1;

		// Example: offset (10,20) on a 4x4 grid gives own (10,23), px 9, py 24. At offsetX 0, px
		// is -1 and is skipped, so the result averages only (0,23) and (0,24).
		int px = offsetX + width-1,py = offsetY + height+1;
		if (px >= 0 && px < arrayLength){
			v1 += s.sample(px,y);
			vs += 1;
		}
		if (py >= 0 && py < arrayLength){
			v1 += s.sample(x,py);
			vs += 1;
		}
		// The diagonal is counted only when both neighbours exist, so vs ranges from 1 to 4 and
		// the result is a plain mean of the samples found.
		if (px >= 0 && px < arrayLength && py >= 0 && py < arrayLength){
			v1 += s.sample(px,py);
			vs += 1;
		}
		return v1/vs;
	}
	/**
	 * Same scheme with the column right of the window. fillPixels passes width-1, so px = offsetX
	 * + width, e.g. 10 + 3 + 1 = 14 for a 4-wide grid at offset 10.
	 */
	public final float blendNE(int arrayLength, int width, int height, int x, int y, ChannelSampler s) {
		float v1 = s.sample(x,y);
		float vs = 1;

		int px = offsetX + width+1,py = offsetY + height+1;
		if (px >= 0 && px < arrayLength){
			v1 += s.sample(px,y);
			vs += 1;
		}
		if (py >= 0 && py < arrayLength){
			v1 += s.sample(x,py);
			vs += 1;
		}
		if (px >= 0 && px < arrayLength && py >= 0 && py < arrayLength){
			v1 += s.sample(px,py);
			vs += 1;
		}
		return v1/vs;
	}
	/**
	 * Averages with the column just left of the window when it lies in [0, arrayLength); otherwise
	 * returns the pixel's own sample unchanged.
	 */
	public final float blendLeft(int arrayLength, int width, int x, int y, ChannelSampler s) {
		float v1 = s.sample(x,y);

		int px = offsetX + width-1;
		if (px >= 0 && px < arrayLength){
			v1 += s.sample(px,y);
			v1 /= 2;
		}
		return v1;
	}
	/**
	 * Called with height 0, so py = offsetY - 1, the row before the window; averages two values or
	 * returns the lone sample.
	 */
	public final float blendTop(int arrayLength, int height, int x, int y, ChannelSampler s) {
		float v1 = s.sample(x,y);

		int py = offsetY + height-1;
		if (py >= 0 && py < arrayLength){
			v1 += s.sample(x,py);
			v1 /= 2;
		}
		return v1;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Called with width - 1, giving px = offsetX + width, the first column past the window.
	 */
	public final float blendRight(int arrayLength, int width, int x, int y, ChannelSampler s) {
		float v1 = s.sample(x,y);

		int px = offsetX + width+1;
		if (px >= 0 && px < arrayLength){
			v1 += s.sample(px,y);
			v1 /= 2;
		}
		return v1;
	}
	/**
	 * Called with height - 1, giving py = offsetY + height, the first row past the window.
	 */
	public final float blendBottom(int arrayLength, int height, int x, int y, ChannelSampler s) {
		float v1 = s.sample(x,y);

		int py = offsetY + height+1;
		if (py >= 0 && py < arrayLength){
			v1 += s.sample(x,py);
			v1 /= 2;
		}
		return v1;
	}

	public Texture2 getTexture() {
		return texture;
	}

	/**
	 * Corner at local (0,0): neighbours at column offsetX - 1 and row offsetY - 1, plus their
	 * diagonal.
	 */
	public final float blendSW(int arrayLength, int width, int height, int x, int y, ChannelSampler s) {
		float v1 = s.sample(x,y);
		float vs = 1;

		int px = offsetX + width-1,py = offsetY + height-1;
		if (px >= 0 && px < arrayLength){
			v1 += s.sample(px,y);
			vs += 1;
		}
		if (py >= 0 && py < arrayLength){
			v1 += s.sample(x,py);
			vs += 1;
		}
		if (px >= 0 && px < arrayLength && py >= 0 && py < arrayLength){
			v1 += s.sample(px,py);
			vs += 1;
		}
		return v1/vs;
	}
	/**
	 * Corner at local (width-1, 0): neighbour column offsetX + width, row offsetY - 1, plus their
	 * diagonal.
	 */
	public final float blendSE(int arrayLength, int width, int height, int x, int y, ChannelSampler s) {
		float v1 = s.sample(x,y);
		float vs = 1;

		int px = offsetX + width+1,py = offsetY + height-1;
		if (px >= 0 && px < arrayLength){
			v1 += s.sample(px,y);
			vs += 1;
		}
		if (py >= 0 && py < arrayLength){
			v1 += s.sample(x,py);
			vs += 1;
		}
		if (px >= 0 && px < arrayLength && py >= 0 && py < arrayLength){
			v1 += s.sample(px,py);
			vs += 1;
		}
		return v1/vs;
	}

	public int getWidth() {
		return width;
	}

	/**
	 * Requires texture to exist at the current size, which setSizeAndOffset ensures before it
	 * calls this.
	 */
	public final void fillPixels(){
		// Read before refresh; this one length bounds both axes in every neighbour check.
		int arrayLength = source.getLength();
		source.refresh();
		float r,g,b,a;

		ColorINT color = colorCache.get();

		// Edges, corners and interior are written in separate passes, which together cover each
		// pixel once when width and height are at least 2.
		if (borderMode == BorderMode.BillinearBorders) {
			// Left and right sides
			int px = 0, width2 = width-1;
			// Only rows 1 to height-2; the corner pass covers rows 0 and height-1 in these
			// columns.
			for (int py = 1;py < height-1;++py) {
				r = blendLeft(arrayLength, px, offsetX+px,offsetY+py, redSampler);
				g = blendLeft(arrayLength, px, offsetX+px,offsetY+py, greenSampler);
				b = blendLeft(arrayLength, px, offsetX+px,offsetY+py, blueSampler);
				a = blendLeft(arrayLength, px, offsetX+px,offsetY+py, alphaSampler);

				color.setARGBNormalized(a, r, g, b);
				texture.setPixel(px, py, color);

				// px moves to the right edge and returns to 0 at the end of each iteration, so one
				// variable serves both sides of each row.
				px = width-1;

				r = blendRight(arrayLength, width2, offsetX+px,offsetY+py, redSampler);
				g = blendRight(arrayLength, width2, offsetX+px,offsetY+py, greenSampler);
				b = blendRight(arrayLength, width2, offsetX+px,offsetY+py, blueSampler);
				a = blendRight(arrayLength, width2, offsetX+px,offsetY+py, alphaSampler);

				color.setARGBNormalized(a, r, g, b);
				texture.setPixel(px, py, color);

				px = 0;
			}
			// Top and bottom sides
			int py = 0 ,height2 = height-1;
			// Columns 1 to width-2; py switches between 0 and height-1 in the same way px does
			// above.
			for (px = 1;px < width-1;++px) {
				r = blendTop(arrayLength, py, offsetX+px,offsetY+py, redSampler);
				g = blendTop(arrayLength, py, offsetX+px,offsetY+py, greenSampler);
				b = blendTop(arrayLength, py, offsetX+px,offsetY+py, blueSampler);
				a = blendTop(arrayLength, py, offsetX+px,offsetY+py, alphaSampler);

				color.setARGBNormalized(a, r, g, b);
				texture.setPixel(px, py, color);

				py = height-1;

				r = blendBottom(arrayLength, height2, offsetX+px,offsetY+py, redSampler);
				g = blendBottom(arrayLength, height2, offsetX+px,offsetY+py, greenSampler);
				b = blendBottom(arrayLength, height2, offsetX+px,offsetY+py, blueSampler);
				a = blendBottom(arrayLength, height2, offsetX+px,offsetY+py, alphaSampler);

				color.setARGBNormalized(a, r, g, b);
				texture.setPixel(px, py, color);

				py = 0;
			}

			// Corners
			px = 0;
			py = 0;

			r = blendSW(arrayLength, px, py, offsetX+px,offsetY+py, redSampler);
			g = blendSW(arrayLength, px, py, offsetX+px,offsetY+py, greenSampler);
			b = blendSW(arrayLength, px, py, offsetX+px,offsetY+py, blueSampler);
			a = blendSW(arrayLength, px, py, offsetX+px,offsetY+py, alphaSampler);

			color.setARGBNormalized(a,r,g,b);
			texture.setPixel(px, py, color);

			px = width-1;
			py = 0;

			r = blendSE(arrayLength, px, py, offsetX+px,offsetY+py, redSampler);
			g = blendSE(arrayLength, px, py, offsetX+px,offsetY+py, greenSampler);
			b = blendSE(arrayLength, px, py, offsetX+px,offsetY+py, blueSampler);
			a = blendSE(arrayLength, px, py, offsetX+px,offsetY+py, alphaSampler);

			color.setARGBNormalized(a,r,g,b);
			texture.setPixel(px, py, color);

			px = 0;
			py = height-1;

			r = blendNW(arrayLength, px, py, offsetX+px,offsetY+py, redSampler);
			g = blendNW(arrayLength, px, py, offsetX+px,offsetY+py, greenSampler);
			b = blendNW(arrayLength, px, py, offsetX+px,offsetY+py, blueSampler);
			a = blendNW(arrayLength, px, py, offsetX+px,offsetY+py, alphaSampler);

			color.setARGBNormalized(a,r,g,b);
			// If setPixel throws IndexOutOfBoundsException for this corner, the sizes and
			// coordinates are printed and the fill continues with the last corner and the
			// interior.
			try {
				texture.setPixel(px, py, color);
			}catch (IndexOutOfBoundsException e){
				System.out.println("INFO ERROR: " + width + ", " + height + " vs " + px + ", " + py);
				e.printStackTrace();
			}

			px = width-1;
			py = height-1;

			r = blendNE(arrayLength, px, py, offsetX+px,offsetY+py, redSampler);
			g = blendNE(arrayLength, px, py, offsetX+px,offsetY+py, greenSampler);
			b = blendNE(arrayLength, px, py, offsetX+px,offsetY+py, blueSampler);
			a = blendNE(arrayLength, px, py, offsetX+px,offsetY+py, alphaSampler);

			color.setARGBNormalized(a,r,g,b);
			texture.setPixel(px, py, color);

			// Everything inside
			for (px = 1;px < width-1;++px) {
				for (py = 1;py < height-1;++py) {
					r = redSampler.sample(offsetX+px,offsetY+py);
					g = greenSampler.sample(offsetX+px,offsetY+py);
					b = blueSampler.sample(offsetX+px,offsetY+py);
					a = alphaSampler.sample(offsetX+px,offsetY+py);

					color.setARGBNormalized(a,r,g,b);
					texture.setPixel(px, py, color);

				}
			}
		}else if (borderMode == BorderMode.Normal){
			// Every pixel sampled directly
			for (int px = 0;px < width;++px)
				for (int py = 0;py < height;++py) {
					// Column-major order with px outer; each pixel reads the source cell at the
					// offset plus its local position, with no blending.
					r = redSampler.sample(offsetX+px,offsetY+py);
					g = greenSampler.sample(offsetX+px,offsetY+py);
					b = blueSampler.sample(offsetX+px,offsetY+py);
					a = alphaSampler.sample(offsetX+px,offsetY+py);

					color.setARGBNormalized(a,r,g,b);
					texture.setPixel(px, py, color);
				}
		}
	}
	
	/**
	 * Square shorthand for setSizeAndOffset.
	 */
	public void setSquareSize(int size, int offsetX, int offsetY) {
		setSizeAndOffset(size, size, offsetX, offsetY);
	}
	/**
	 * Width and height are stored every time, but only an offset change sets dirty. A size change
	 * causes a refill through dimensionsChanged instead, once the texture size no longer matches.
	 */
	public void setSizeAndOffset(int width, int height, int offsetX, int offsetY) {
		this.width = width;
		this.height = height;
		if (this.offsetX != offsetX || this.offsetY != offsetY) {
			dirty = true;
			this.offsetX = offsetX;
			this.offsetY = offsetY;
		}
		boolean dimensionsChanged = false;
		// A replacement texture uses clamped wrapping, the grid's filter, no mipmaps and
		// allowModifications.
		if (texture == null || texture.getWidth() != width || texture.getHeight() != height) {
			if (texture != null) texture.dispose();

			TextureConfig textureSettings = new TextureConfig();
			textureSettings.wrap = TextureConfig.WrapMode.Clamp;
			textureSettings.filter = filter;
			textureSettings.genMipmaps = false;
			textureSettings.allowModifications = true;

			texture = new GlTextureSurface(width, height, textureSettings);

			dimensionsChanged = true;
		}

		// Refills when the texture was just built or the grid is dirty, then leaves the upload to
		// flush.
		if (dimensionsChanged || dirty) {
			fillPixels();

			dirty = false;
			uploadPending = true;
		}

	}
	/**
	 * Uploads at most once per pending fill and does nothing after release.
	 */
	public void flush() {
		if (uploadPending && texture != null) {
			texture.upload();
			uploadPending = false;
		}
	}
}
