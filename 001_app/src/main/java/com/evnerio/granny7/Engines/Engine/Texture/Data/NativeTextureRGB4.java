/*
 * Wraps a native RGB texel buffer, reached through a long handle, as a BaseTexture. Each
 * constructor creates the native struct, then either allocates an empty buffer or loads an image
 * file into it, and registers the handle with a shared static cleaner whose listener deletes the
 * native buffer. Pixel reads and writes go through bounds, mutability and liveness checks before a
 * JNI call, and narrow every channel to a char from 0 to 255. Uploading to the GPU (apply) and
 * dispose both run on the engine thread through RenderStats.post, and bind is refused until an
 * apply has succeeded.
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

import app.error2.LayoutException;
import app.error2.NetworkException;
import app.error2.PhysicsException;
import app.error2.ResourceException;

import math.MathUtil;

/**
 * Native buffer with one char per red, green and blue channel, kept in C++ and reached only
 * through the handle field.
 */
public class NativeTextureRGB4 extends BaseTexture{
	public void destroy(){
		dispose();
	}
	// --- CORE DATA ---
	public long handle;
	/**
	 * True only after nativeApply returned a non-negative value; bind refuses to run while it is
	 * false.
	 */
	public boolean applied;
	//result of the last apply
	public int applyResult = -1;
	// --- IMMUTABLE METADATA ---
	public final int width, height;
	/**
	 * Pixel accessors throw through checkMutable unless this is true, so a non-modifiable texture
	 * cannot be read pixel by pixel either.
	 */
	public final boolean modifiable;
	public final TextureConfig config;


	/**
	 * Shared by every instance; when a registered reference is released, the listener frees the
	 * native buffer for that handle through deleteBuffer.
	 */
	public final static BufferCleaner cleaner = new EventRecorder(new BufferCleaner.ReleaseListener(){
		@Override
		public void onRelease(long handle){
			deleteBuffer(handle);
		}
	});// The Cleaner instance

	public static BufferCleaner getCleaner(){
		return cleaner;
	}

	// Static initializer: prepare the cleaner and load the native library
	static{
		// Runs before any instance or native call of this class exists, so the shared cleaner is
		// released first and the JNI library is loaded before the first native method is reached.
		cleaner.release();
		System.loadLibrary("native-texture-rgb4");
	}

	public NativeTextureRGB4(int width,int height){
		this(width,height,null);
	}
	/**
	 * Modifiability follows config.allowModifications and is false when config is null.
	 */
	public NativeTextureRGB4(int width,int height, TextureConfig config){
		this(width,height, config != null && config.allowModifications,config);
	}
	public NativeTextureRGB4(int width,int height,boolean modifiable){
		this(width,height,modifiable,null);
	}
	/**
	 * The modifiable field always comes from the argument; when a config is passed, its
	 * allowModifications flag is kept as given and may differ from it.
	 */
	public NativeTextureRGB4(int width,int height,boolean modifiable, TextureConfig config){
		super();
		// Rejected before any native struct exists, so a bad size leaves nothing to clean up.
		if (width <= 0 || height <= 0) throw new IllegalArgumentException("Width and height can't be <= 0");
		this.width = width;
		this.height = height;
		this.modifiable = modifiable;
		//resolve config
        if (config == null) {
            this.config = new TextureConfig();
            // bridge constructor argument to config
            this.config.allowModifications = modifiable;
        } else {
            this.config = config;
        }
		// The struct must exist before allocBuffer, which fills it using the handle returned here.
		this.handle = tryCreateNative();
		int filterMode;
		// The native side takes filter and wrap as ints: BiLinear gives 1, TriLinear 2 and
		// anything else 0; likewise Repeat gives 1, MirrorRepeat 2 and any other wrap 0.
		switch (this.config.filter){
			case BiLinear:filterMode = 1;break;
			case TriLinear:filterMode = 2;break;
			default:filterMode = 0;break;
		}
		int wrapMode;
		switch (this.config.wrap){
			case Repeat:wrapMode = 1;break;
			case MirrorRepeat:wrapMode = 2;break;
			default:wrapMode = 0;break;
		}
        allocBuffer(this.handle,width,height,modifiable,this.config.genMipmaps,filterMode,wrapMode);
		// Registered only after allocation, so the cleaner never sees a handle whose buffer was
		// not set up.
		cleaner.attach(new BufferReference(this, this.handle, true));
	}
	/**
	 * Creates a new buffer by loading a texture from an external file.
	 * @param context app context
	 * @param loadedExernal load result from BitmapLoader
	 */
	public NativeTextureRGB4(Context context,BitmapLoader.TextureLoadResult loadedExernal,TextureConfig config){
		// Width and height are not known yet here; they are read back from the native side once
		// the file has loaded.
		this.config = config == null ? new TextureConfig() : config;
		this.modifiable = this.config.allowModifications;
		this.handle = tryCreateNative();
		// convert enums to ints for the bridge
		int filterMode;
		switch (this.config.filter){
			case BiLinear:filterMode = 1;break;
			case TriLinear:filterMode = 2;break;
			default:filterMode = 0;break;
		}
		int wrapMode;
		switch (this.config.wrap){
			case Repeat:wrapMode = 1;break;
			case MirrorRepeat:wrapMode = 2;break;
			default:wrapMode = 0;break;
		}
		//load from assets if needed
		if(loadedExernal.fromAssets){AssetUtils.resolveAsset(loadedExernal);}
		//error here if needs loading internal assets, not implemented yet
		if(loadedExernal.fromAssets){deleteBuffer(handle);throw new RuntimeException("loading assets is not implemented yet!");}
		// On failure the handle is freed at once because it has not been attached to the cleaner
		// yet, and a ResourceException carrying the path is thrown.
		if(!loadExternal(handle,modifiable,this.config.genMipmaps,filterMode,wrapMode,loadedExernal.path)){
			deleteBuffer(handle);
			throw new ResourceException("Failed to load texture on c++ ("+loadedExernal.path+")");
		}
		// Read after a successful load, so the final dimension fields match the decoded image.
		this.width = readWidth(handle);
		this.height = readHeight(handle);
		// Attached last, so a thrown load error never leaves a cleaner entry pointing at a deleted
		// buffer.
		cleaner.attach(new BufferReference(this, this.handle, true));
	}
	/**
	 * Exceptions from BitmapLoader.loadFile propagate to the caller. The config is read for the
	 * path, and defaults are used when none is found.
	 */
	public static NativeTextureRGB4 loadFromFile(final Context context,String path,boolean applyNow){
		if(path==null||path.isEmpty()){throw new IllegalArgumentException("Path can't be null or empty");}
		//settings
		final BitmapLoader.TextureLoadResult loadedTexture = new BitmapLoader.TextureLoadResult();
		BitmapLoader.loadFile(context,path,loadedTexture);
		TextureConfig config = BitmapLoader.readConfig(path,context,false);
		if(config == null){
			config = new TextureConfig();
		}
		// Built on the calling thread; only the GPU upload is deferred.
		final NativeTextureRGB4 texture = new NativeTextureRGB4(context,loadedTexture,config);
		//apply if needed
		if(applyNow)RenderStats.post(new JAVARuntime.Runnable(){
			@Override
			public void run(){
				texture.apply();
			}
		});
		return texture;
	}
	/**
	 * Returns null only when loading throws NetworkException; other failures, including a failed
	 * native load in the constructor, still throw. The given config is used as is, and is not read
	 * from the file.
	 */
	public static NativeTextureRGB4 loadFromFileOrNull(final Context context,String path,boolean applyNow, TextureConfig config){
		if(path==null||path.isEmpty()){throw new IllegalArgumentException("Path can't be null or empty");}
		//settings
		final BitmapLoader.TextureLoadResult loadedTexture = new BitmapLoader.TextureLoadResult();
		try{
			BitmapLoader.loadFile(context,path,loadedTexture);
		}catch(NetworkException e){
			return null;
		}
		final TextureConfig fconfig;
		if(config == null){
			fconfig = new TextureConfig();
		}else{
			fconfig = config;
		}
		final NativeTextureRGB4 texture = new NativeTextureRGB4(context,loadedTexture,fconfig);
		//apply if needed
		if(applyNow)RenderStats.post(new JAVARuntime.Runnable(){
			@Override
			public void run(){
				texture.apply();
			}
		});
		return texture;
	}
	/**
	 * The texture is built on the calling thread before returning; only apply is posted to
	 * the engine thread.
	 */
	public static NativeTextureRGB4 loadFromFileAsync(final Context context,String path,boolean applyNow, TextureConfig config){
		if(path==null||path.isEmpty()){throw new IllegalArgumentException("Path can't be null or empty");}
		//settings
		final BitmapLoader.TextureLoadResult loadedTexture = new BitmapLoader.TextureLoadResult();
		try{
			// The extra true argument is the only difference from loadFromFileOrNull; null is
			// likewise returned on NetworkException.
			BitmapLoader.loadFile(context,path,loadedTexture,true);
		}catch(NetworkException e){
			return null;
		}
		final TextureConfig fconfig;
		if(config == null){
			fconfig = new TextureConfig();
		}else{
			fconfig = config;
		}
		final NativeTextureRGB4 texture = new NativeTextureRGB4(context,loadedTexture,fconfig);
		//apply if needed
		if(applyNow)RenderStats.post(new JAVARuntime.Runnable(){
			@Override
			public void run(){
				texture.apply();
			}
		});
		return texture;
	}

	/**
	 * These four static methods each delegate to one cleaner call and share state with every
	 * texture of this class.
	 */
	public static void startCleaner(){
		cleaner.reset();
	}

	public static void stopCleaner(){
		cleaner.flush();
	}

	public static void pauseCleaner(){
		cleaner.close();
	}

	public static void resumeCleaner(){
		cleaner.finish();
	}

	public static native long nativeTryCreate();
	public static native long nativeAllocBuffer(long handle,int width,int height, boolean modifiable,boolean genMipmaps,int filterMode,int wrapMode);
	private static native void nativeDeleteBuffer(long handle);
	private static native int nativeApply(long handle);
	private static native boolean nativeBind(long handle);
	public static native boolean nativeLoadExternalFile(long handle, boolean modifiable, boolean genMipmaps, int filterMode, int wrapMode, String path);
	// --- JNI Implementations: Data Access ---
	private static native int nativeGetWidth(long handle);
	private static native int nativeGetHeight(long handle);

	// --- JNI Implementations: Color Access ---
	private static native char nativeGetPixelR(long handle, int x, int y);
	private static native char nativeGetPixelG(long handle, int x, int y);
	private static native char nativeGetPixelB(long handle, int x, int y);

	private static native void nativeSetPixelR(long handle, int x, int y, char r);
	private static native void nativeSetPixelG(long handle, int x, int y, char g);
	private static native void nativeSetPixelB(long handle, int x, int y, char b);
	private static native void nativeSetPixelRGB(long handle, int imgx, int imgy, char r, char g, char b);
	private static native float nativeLostOGLContext(long handle);

	/**
	 * tries to create the native struct in C++
	 */
	public final long tryCreateNative() {
		return nativeTryCreate();
	}

	/**
	 * allocates the pixel buffers in the native struct
	 */
	public final long allocBuffer(long handle, int w, int h, boolean modifiable,boolean genMipmaps,int filterMode,int wrapMode) {
		return nativeAllocBuffer(handle, w, h, modifiable,genMipmaps,filterMode,wrapMode);
	}

	/**
	 * Deletes the native buffer of the given handle
	 */
	public static void deleteBuffer(long handle){
		nativeDeleteBuffer(handle);
	}
	/**
	 * Sends the data to the GPU and stores the result of the operation
	 */
	public final int apply(long handle) {
		int r = nativeApply(handle);
		applyResult = r;
		applied = r >= 0;
		return r;
	}

	/**
	 * Binds the native texture
	 */
	public final boolean bind(long handle) {
		return nativeBind(handle);
	}


	public final int readWidth(long handle) { return nativeGetWidth(handle); }
	public final int readHeight(long handle) { return nativeGetHeight(handle); }
	public final boolean loadExternal(long handle, boolean modifiable,boolean genMipmaps,int filterMode,int wrapMode, String filename) { return nativeLoadExternalFile(handle, modifiable,genMipmaps,filterMode,wrapMode, filename); }


	public final char readRed(long handle, int x, int y) { return nativeGetPixelR(handle, x, y); }
	public final char readGreen(long handle, int x, int y) { return nativeGetPixelG(handle, x, y); }
	public final char readBlue(long handle, int x, int y) { return nativeGetPixelB(handle, x, y); }

	public final void writeRed(long handle, int x, int y, char r) { nativeSetPixelR(handle, x, y, r); }
	public final void writeGreen(long handle, int x, int y, char g) { nativeSetPixelG(handle, x, y, g); }
	public final void writeBlue(long handle, int x, int y, char b) { nativeSetPixelB(handle, x, y, b); }
	public final void writeRgb(long handle, int x, int y, char r, char g, char b) {
		nativeSetPixelRGB(handle, x, y, r, g, b);
	}
	/**
	 * sends lost OpenGL context signal to the native texel buffer
	 */
	public final void lostContext(long handle) {
		nativeLostOGLContext(handle);
	}


	// --- MEMORY METHODS ---
	@Override
	public boolean isNative() {
		return true;
	}

	@Override
	public boolean isLoaded() {
		return true;
	}

	@Override
	public boolean isApplied(){
		return applied;
	}

	@Override
	public boolean isModifiable(){
		return modifiable;
	}

	@Override
	public TextureConfig.TextureFormat getFormat() {
		return TextureConfig.TextureFormat.RGBA4;
	}

	@Override
	public int getWidth() {
		return width;
	}


	@Override
	public int getHeight() {
		return height;
	}


	/**
	 * Throws when BaseTexture reports the buffer released, and otherwise returns true.
	 */
	public final boolean checkAlive() {
		if (isReleased()) throw new RuntimeException("Buffer is garbage!");
		return true;
	}

	/**
	 * Valid coordinates are 0 to width-1 and 0 to height-1; with width 64, x = 64 throws
	 * IndexOutOfBoundsException.
	 */
	public final void checkBounds(int x, int y) {
		if (x < 0 || x >= width) throw new IndexOutOfBoundsException("x(" + x + ") needs to be >= 0 and < width(" + width + ")");
		if (y < 0 || y >= height) throw new IndexOutOfBoundsException("y(" + y + ") needs to be >= 0 and < height(" + height + ")");
	}

	@Override
	public void dispose(){
		final NativeTextureRGB4 texture = this;
		RenderStats.post(new JAVARuntime.Runnable(){
			@Override
			public void run(){
				// Hands the texture to the cleaner, whose listener deletes the native buffer for
				// its handle.
				getCleaner().track(texture);// delete the struct to avoid memory leaks
				setHandle(texture,-1L);// assign -1 to indicate deleted buffer
				setApplied(texture,false);
			}
		});
	}
	public static long setHandle(NativeTextureRGB4 buffer, long handle){
		buffer.handle = handle;
		return handle;
	}
	public static boolean setApplied(NativeTextureRGB4 buffer, boolean applied){
		buffer.applied = applied;
		return applied;
	}
	public long getHandle(){
		return handle;
	}

	@Override
	public long getNativeHandle() {
		return handle;
	}

	@Override
	public int getTextureId(){
		return applyResult;
	}

	/**
	 *
	 * @return true if the buffer was successfully applied to ogl
	 */
	@Override
	public boolean apply(){
		// A negative result throws PhysicsException, so this method only ever returns true;
		// applied is updated inside apply(long).
		int r = apply(handle);
		applyResult = r;
		if(r<0){
			throw new PhysicsException("apply failed");
		}else{
			return true;
		}
	}

	/**
	 * Binds the applied texture
	 *
	 * @return true if the bind was successful, else it throws exception
	 */
	@Override
	public boolean bind(){
		// Binding needs a successful earlier apply; a false result from the native bind becomes a
		// LayoutException.
		if(!applied){throw new PhysicsException("Can't bind a unloaded texture");}
		
		boolean b = bind(handle);
		if(!b){throw new LayoutException();}
		return b;
	}

	@Override
	public void exportToFile(File export,int quality,ExportMode mode,ImageFormat format){
		// Export must run on the OpenGL engine thread, so the thread is requested before any pixel
		// or GPU access.
		JAVARuntime.Thread.requestOpenglEngineThread();
		try{
			int metodoFinal = 0;//0:ram,1:gpu
			switch(mode){
				// Automatic prefers reading RAM pixels when the texture is modifiable, then GPU
				// data if applied, and throws when neither is available.
				case Automatic:
					if(isModifiable())metodoFinal = 0;
					else if(applied)metodoFinal = 1;
					else throw new PhysicsException("Texture is not writable and and theres no GPU data to be exported");
					break;
				case RAMOnly:
					if(isModifiable())metodoFinal = 0;
					else throw new PhysicsException("Texture is not writable and RAMOnly mode was forced to use. Try automatic.");
					break;
				case GPUOnly:
					if(applied)metodoFinal = 1;
					else throw new PhysicsException("No GPU data is present and GPUOnly mode was forced to use. Try automatic.");
					break;
			}
			int width = getWidth();
			int height = getHeight();
			ColorINT pixel = new ColorINT();
			// ARGB_8888 holds 8 bits per channel, so each char channel from 0 to 255 fits without
			// scaling.
			Bitmap bmp = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
			if(metodoFinal == 0){
				// The loops run x outer and y inner over width times height pixels; a 4x2 texture
				// takes 8 getPixel calls.
				for(int x=0; x != width; x++){
					for(int y=0; y != height; y++){
						// getPixel also calls checkMutable, and alpha comes out as 255
						// for every pixel.
						getPixel(x,y,pixel);
						bmp.setPixel(x,y,pixel.intColor);
					}
				}
			}else if(metodoFinal == 1){

				// The GPU branch always throws, so only modifiable textures get past this point.
				throw new PhysicsException("GPU data extraction is not available yet, its a comming update, now, you will need to use writable textures");
			}
			// An existing file is removed and recreated, so the export replaces it rather than
			// appending.
			if(export.exists())export.delete();
			export.createNewFile();//ensure exists or throw exception
			//start writting
			FileOutputStream exporter = new FileOutputStream(export);
			try{
				switch(format){
					case PNG:
						// Quality is passed straight to Bitmap.compress, and the bitmap is
						// recycled once it is written.
						bmp.compress(Bitmap.CompressFormat.PNG,quality,exporter);
						bmp.recycle();
						break;
					case JPG:
						bmp.compress(Bitmap.CompressFormat.JPEG,quality,exporter);
						bmp.recycle();
						break;
				}
			}finally{
				// The stream is closed even when compress throws.
				exporter.close();
			}

		}catch(FileNotFoundException e){
			throw new RuntimeException(e);
		}catch(IOException e){
			throw new RuntimeException(e);
		}
	}


	// --- Pixel read access ---

	@Override
	public int getRedInt(int x, int y) {
		checkMutable();
		if (!checkAlive()) return 0;
		checkBounds(x, y);
		// A native RuntimeException is printed and turned into 0, so callers cannot tell a failed
		// read from a black channel.
		try { return readRed(handle, x, y); } catch (RuntimeException e) { e.printStackTrace(); return 0; }
	}

	@Override
	public float getRedFloat(int x, int y) {
		checkMutable();
		if (!checkAlive()) return 0f;
		checkBounds(x, y);
		// Maps a byte channel to 0..1: a stored 51 gives 51 / 255 = 0.2, and 255 gives 1.0.
		try { return readRed(handle, x, y) / 255f; } catch (RuntimeException e) { e.printStackTrace(); return 0; }
	}

	@Override
	public ColorINT getPixel(int x, int y) {
		checkMutable();
		// Allocates a new ColorINT on every call; the three-argument overload lets hot loops reuse
		// one.
		return getPixel(x, y, new ColorINT());
	}

	@Override
	public ColorINT getPixel(int x, int y, ColorINT outColor) {
		checkMutable();
		if (!checkAlive()) return outColor;
		checkBounds(x, y);
		try {
			// All three channels are read separately through JNI, and alpha is set to 255.
			outColor.setARGB(255, readRed(handle, x, y), readGreen(handle, x, y), readBlue(handle, x, y));
		} catch (RuntimeException e) { e.printStackTrace(); }
		return outColor;
	}

	@Override
	public int getGreenInt(int x, int y) {
		checkMutable();
		if (!checkAlive()) return 0;
		checkBounds(x, y);
		try { return readGreen(handle, x, y); } catch (RuntimeException e) { e.printStackTrace(); return 0; }
	}

	@Override
	public float getGreenFloat(int x, int y) {
		checkMutable();
		if (!checkAlive()) return 0f;
		checkBounds(x, y);
		try { return readGreen(handle, x, y) / 255f; } catch (RuntimeException e) { e.printStackTrace(); return 0; }
	}

	@Override
	public int getBlueInt(int x, int y) {
		checkMutable();
		if (!checkAlive()) return 0;
		checkBounds(x, y);
		try { return readBlue(handle, x, y); } catch (RuntimeException e) { e.printStackTrace(); return 0; }
	}

	@Override
	public float getBlueFloat(int x, int y) {
		checkMutable();
		if (!checkAlive()) return 0f;
		checkBounds(x, y);
		try { return readBlue(handle, x, y) / 255f; } catch (RuntimeException e) { e.printStackTrace(); return 0; }
	}


	// --- Pixel write access ---

	public final void checkMutable() {
		// Called first by every pixel accessor, so the mutability error comes before the liveness
		// and bounds checks.
		if (!modifiable) {
			throw new RuntimeException("Immutable texture, if you want to modify the pixels in real time, go to the texture settings and activate the \"modifiable\" option (if texture was loaded from a file)");
		}
	}

	@Override
	public void setRgbFloat(int x, int y, float r, float g, float b) {
		checkMutable();
		if (!checkAlive()) return;
		checkBounds(x, y);
		try {
			// Clamping before scaling keeps the product inside 0..255; the char cast then
			// truncates, so 0.5 becomes 127.5 and is stored as 127.
			r = MathUtil.clamp01(r);
			g = MathUtil.clamp01(g);
			b = MathUtil.clamp01(b);
			// Writes all three channels in one native call rather than three.
			writeRgb(handle, x, y, (char) (r * 255f), (char) (g * 255f), (char) (b * 255f));
		} catch (RuntimeException e) { e.printStackTrace(); }
	}

	@Override
	public void setRgbaFloat(int x, int y, float r, float g, float b, float a) {
		checkMutable();
		if (!checkAlive()) return;
		checkBounds(x, y);
		try {
			r = MathUtil.clamp01(r);
			g = MathUtil.clamp01(g);
			b = MathUtil.clamp01(b);
			writeRgb(handle, x, y, (char) (r * 255f), (char) (g * 255f), (char) (b * 255f));
		} catch (RuntimeException e) { e.printStackTrace(); }
	}


	@Override
	public void setRgbInt(int x, int y, int r, int g, int b) {
		checkMutable();
		if (!checkAlive()) return;
		checkBounds(x, y);
		try {
			// Each value is clamped with MathUtil.clamp to the bounds 0 and 255 before narrowing,
			// so the char cast never wraps a large or negative int.
			r = MathUtil.clamp(0, r, 255);
			g = MathUtil.clamp(0, g, 255);
			b = MathUtil.clamp(0, b, 255);
			writeRgb(handle, x, y, (char) r, (char) g, (char) b);
		} catch (RuntimeException e){e.printStackTrace();}
	}

	@Override
	public void setRgbaInt(int x, int y, int r, int g, int b, int a) {
		checkMutable();
		if (!checkAlive()) return;
		checkBounds(x, y);
		try {
			r = MathUtil.clamp(0, r, 255);
			g = MathUtil.clamp(0, g, 255);
			b = MathUtil.clamp(0, b, 255);
			writeRgb(handle, x, y, (char) r, (char) g, (char) b);
		} catch (RuntimeException e){e.printStackTrace();}
	}

	// Individual channel setters

	@Override
	public void setRedFloat(int x, int y, float red) {
		checkMutable();
		if (!checkAlive()) return;
		checkBounds(x, y);
		// Same clamp, scale and truncate path as setRgbFloat, but for one channel through its own
		// native setter.
		try { red = MathUtil.clamp01(red); writeRed(handle, x, y, (char)(red * 255f)); } catch(RuntimeException e) {e.printStackTrace();}
	}

	@Override
	public void setGreenFloat(int x, int y, float green) {
		checkMutable();
		if (!checkAlive()) return;
		checkBounds(x, y);
		try { green = MathUtil.clamp01(green); writeGreen(handle, x, y, (char)(green * 255f)); } catch(RuntimeException e) {e.printStackTrace();}
	}
	@Override
	public void setBlueFloat(int x, int y, float blue) {
		checkMutable();
		if (!checkAlive()) return;
		checkBounds(x, y);
		try { blue = MathUtil.clamp01(blue); writeBlue(handle, x, y, (char)(blue * 255f)); } catch(RuntimeException e) {e.printStackTrace();}
	}

	@Override
	public void setRedInt(int x, int y, int r){
		checkMutable();
		if (!checkAlive()) return;
		checkBounds(x, y);
		// Clamped with the same bounds as setRgbInt before the single-channel native write.
		try { r = MathUtil.clamp(0, r, 255); writeRed(handle, x, y, (char) r); } catch(RuntimeException e){e.printStackTrace();}
	}

	@Override
	public void setGreenInt(int x, int y, int g){
		checkMutable();
		if (!checkAlive()) return;
		checkBounds(x, y);
		try { g = MathUtil.clamp(0, g, 255); writeGreen(handle, x, y, (char) g); } catch(RuntimeException e){e.printStackTrace();}
	}

	@Override
	public void setBlueInt(int x, int y, int b){
		checkMutable();
		if (!checkAlive()) return;
		checkBounds(x, y);
		try { b = MathUtil.clamp(0, b, 255); writeBlue(handle, x, y, (char) b); } catch(RuntimeException e){e.printStackTrace();}
	}

	@Override
	public void setPixel(int x, int y, ColorINT color) {
		checkMutable();
		if (!checkAlive()) return;
		checkBounds(x, y);
		try {
			// Channels are taken as floats from the color and rescaled by 255 with truncation;
			// unlike the other float setters, nothing is clamped here first.
			float r = color.getRedFloat();
			float g = color.getGreenFloat();
			float b = color.getBlueFloat();
			writeRgb(handle, x, y, (char) (r * 255f), (char) (g * 255f), (char) (b * 255f));
		} catch (RuntimeException e) { e.printStackTrace(); }
	}

	@Override
	public void onContextLost(){
		// Forwards the lost-context signal for the current handle; a native RuntimeException is
		// printed and swallowed so context loss handling goes on.
		try { lostContext(handle); } catch(RuntimeException e){e.printStackTrace();}
	}


}
