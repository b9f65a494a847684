/*
 * Builds material shader programs from text assets. Each setter reads a stage source through
 * readSource, which swaps precision tags and include markers, and stores it in a ShaderSourceSet.
 * build then wraps those sources, with a copy of the binder, in a MaterialBinding whose shader is
 * a RenderShader. Shared snippet sources are static fields that the constructors load before any
 * setter can read a file that uses them. Light includes and GPU limits are substituted last, when
 * a shader is built.
 */
package app.shader2;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import app.material.MaterialBinding;
import core.AssetRoot;
import app.shader3.RenderShader;
import app.shader3.ShaderBinder;
import app.shaderdata.RenderBackend;
import app.shaderdata.ShaderDefineEntry;
import app.shaderdata.ShaderFlag;
import host.EngineHost;
import render.gpu.GpuCaps;

public class MaterialShaderBuilder {
	
	/**
	 * These snippet caches are shared by all builders. Each stays null until the first constructor
	 * loads it and is reused after that.
	 */
	public static String vertexSkinningCode;
	/**
	 * Every path here is relative, since readSource prefixes it with the material shader asset
	 * folder.
	 */
	public static final String VERTEX_SKINNING_PATH = "Utils/VertexSkinning";
	
	public static String vertexSkinningDepthCode;
	public static final String VERTEX_SKINNING_DEPTH_PATH = "Utils/VertexSkinningDepth";
	
	public static String vertexTbnCode;
	public static final String VERTEX_TBN_PATH = "Utils/VertexTBN";
	
	public static String hexColorsCode;
	public static final String HEX_COLORS_PATH = "Utils/HEXColors";
	
	public static String lightModuleCode;
	public static final String LIGHT_MODULE_PATH = "Light/Module";
	
	public static String lightExtCode;
	public static final String LIGHT_EXT_PATH = "Light/LightExt";
	
	/**
	 * Each base deferred template has an [INSERT_CODE] marker that the matching setDeferred method
	 * fills with a stage body.
	 */
	public static final String BASE_DEFERRED_VERTEX_PATH = "Base/BaseDeferredVertex";
	public static final String BASE_DEFERRED_GEOMETRY_PATH = "Base/BaseDeferredGeometry";
	public static final String BASE_DEFERRED_FRAGMENT_PATH = "Base/BaseDeferredFragment";
	
	/**
	 * These are the stage bodies that the usePassThrough methods feed into the base deferred
	 * templates.
	 */
	public static final String PASS_THROUGH_DEFERRED_VERTEX_PATH = "PassThrough/DeferredVertexPassThrough";
	public static final String PASS_THROUGH_DEFERRED_GEOMETRY_PATH = "PassThrough/DeferredGeometryPassThrough";
	public static final String PASS_THROUGH_DEFERRED_FRAGMENT_PATH = "PassThrough/DeferredFragmentPassThrough";
	
	/**
	 * Holds the current stage sources. Each setter replaces one stage.
	 */
	public final ShaderSourceSet sources = new ShaderSourceSet();
	/**
	 * Both lists are passed through RenderBackend.copyFlags and copyDefines at every build.
	 */
	public final List<ShaderFlag> modules = new ArrayList<>();
	public final List<ShaderDefineEntry> features = new ArrayList<>();
	/**
	 * build and getContext hand out context.copy() rather than this field itself.
	 */
	public final ShaderBinder context;
	
	public String shaderName;
	
	/**
	 * Loads the snippets first, so they exist before any setter reads a source that contains
	 * insert markers.
	 */
	public MaterialShaderBuilder(String name, ShaderBinder context) {
		
		this.loadDefaultSources();
		
		this.context = context;
		this.shaderName = name;
		
	}
	
	/**
	 * A builder without a name cannot use build, which throws, but buildSourceSet still works.
	 */
	public MaterialShaderBuilder(ShaderBinder context) {
		
		this.loadDefaultSources();
		
		this.context = context;
		this.shaderName = null;
		
	}
	
	public void addModule(ShaderFlag module) {
		this.modules.add(module);
	}
	
	public MaterialBinding build() {
		return this.buildDebug(false);
	}
	
	/**
	 * Fails fast when the name is null or empty. The binding is created before the sources are
	 * checked, so missing stages give a binding with no shader assigned.
	 */
	public MaterialBinding buildDebug(boolean debugMode) {
		try {
			if (this.shaderName == null || this.shaderName.isEmpty()) {throw new RuntimeException("The shader name is not present on this shader instance, material shaders require a name");}
			
			String shaderName = this.shaderName;
			ShaderBinder binder = this.context.copy();
			
			MaterialBinding binding = new MaterialBinding(shaderName, binder);
			
			// The geometry stage is optional. A null geometry source skips substitution and is
			// passed on as null.
			if (this.sources.hasVertexAndFragment()) {
				
				String vertex = this.sources.getVertexSource();
				String geometry = this.sources.getGeometrySource();
				String fragment = this.sources.getFragmentSource();
				
				List<ShaderFlag> flags = RenderBackend.copyFlags(this.modules);
				List<ShaderDefineEntry> features = RenderBackend.copyDefines(this.features);
				
				// Light markers are filled here, so light code only reaches shaders built through
				// build.
				if (vertex != null) {vertex = this.applyLightDefines(vertex);}
				if (geometry != null) {geometry = this.applyLightDefines(geometry);}
				if (fragment != null) {fragment = this.applyLightDefines(fragment);}
				
				RenderBackend backend = new RenderBackend(flags, features, vertex, geometry, fragment);
				RenderShader shader = new RenderShader(backend);
				binding.shader = shader;
				
			}
			
			if (debugMode) {
				
				System.out.println("MaterialShaderConstructor:");
				System.out.println(binding);
				
			}
			
			return binding;
		}
		catch (Exception | Error error) {
			
			// Errors are caught too, so the shader name is printed for any failure, and the same
			// throwable is then rethrown unchanged.
			System.out.println("SHADER NAME:" + this.shaderName);
			
			throw error;
		}
	}
	
	/**
	 * Unlike build, this needs no name, makes no binding and does not check which stages exist. It
	 * passes a null light module, so [INSERT_LIGHT_EXT] and [INSERT_LIGHT_MODULE] stay as they are
	 * while the joint and light counts are still replaced.
	 */
	public RenderShader buildSourceSet() {
		
		String vertex = this.sources.getVertexSource();
		String geometry = this.sources.getGeometrySource();
		String fragment = this.sources.getFragmentSource();
		
		List<ShaderFlag> flags = RenderBackend.copyFlags(this.modules);
		List<ShaderDefineEntry> features = RenderBackend.copyDefines(this.features);
		
		if (vertex != null) {vertex = this.applyDefines(vertex, null);}
		if (geometry != null) {geometry = this.applyDefines(geometry, null);}
		if (fragment != null) {fragment = this.applyDefines(fragment, null);}
		
		RenderBackend backend = new RenderBackend(flags, features, vertex, geometry, fragment);
		return new RenderShader(backend);
	}
	
	public ShaderBinder getContext() {
		return this.context.copy();
	}
	
	public String getName() {
		return this.shaderName;
	}
	
	/**
	 * Each snippet is read only while its static is still null, and a missing asset throws. The
	 * light files are read after the utility snippets, so any hex color, skinning or TBN marker in
	 * them gets the text that is already loaded.
	 */
	public final void loadDefaultSources() {
		
		if (vertexSkinningCode == null) {vertexSkinningCode = this.loadSourceOrFail(VERTEX_SKINNING_PATH);}
		if (vertexSkinningDepthCode == null) {vertexSkinningDepthCode = this.loadSourceOrFail(VERTEX_SKINNING_DEPTH_PATH);}
		if (vertexTbnCode == null) {vertexTbnCode = this.loadSourceOrFail(VERTEX_TBN_PATH);}
		if (hexColorsCode == null) {hexColorsCode = this.loadSourceOrFail(HEX_COLORS_PATH);}
		if (lightModuleCode == null) {lightModuleCode = this.loadSourceOrFail(LIGHT_MODULE_PATH);}
		if (lightExtCode == null) {lightExtCode = this.loadSourceOrFail(LIGHT_EXT_PATH);}
		
	}
	
	/**
	 * A missing asset throws a NullPointerException naming the path. Other read errors come from
	 * readSource as a RuntimeException.
	 */
	public final String loadSourceOrFail(String filePath) {
		return this.readSource(filePath, new MissingFileHandler() {
			@Override
			public void onMissingFile(String filePath) {
				throw new NullPointerException("The file (" + filePath + ") was not found!");
			}
		});
	}
	
	// Reads a material shader asset and resolves its precision and include placeholders
	public final String readSource(String filePath, MissingFileHandler missingFileHandler) {
		
		// Needs the EngineHost context to be set, because assets are read through its
		// AssetManager.
		AssetManager assets = EngineHost.getContext().getAssets();
		
		StringBuilder builder = new StringBuilder();
		// content starts empty, so a missing-file handler that returns without throwing makes this
		// method return "".
		String content = "";
		
		// For example, "Light/Module" becomes "Engine/Graphics/Shaders/Material/Light/Module", and
		// the missing-file handler receives this full path.
		filePath = "Engine/Graphics/Shaders/Material/" + filePath;
		
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(assets.open(filePath)))) {
			String line;
			
			// readLine drops the line endings and '\n' is added back, so CRLF files come out with
			// LF only and the last line always ends with a newline.
			while ((line = reader.readLine()) != null) {
				
				builder.append(line);
				builder.append('\n');
			}
			
			reader.close();
			
			content = builder.toString();
			
			// Inserted snippets were read through this same method, so their own precision tags
			// are already replaced.
			content = content.replace("[highp]", AssetRoot.engine.renderer.shaderPrecision);
			content = content.replace("[mediump]", AssetRoot.Platform.GlVersion.mediump);
			content = content.replace("[lowp]", AssetRoot.Platform.GlVersion.lowp);
			
			// Because of the contains guards, a snippet static is only used when its marker is
			// present. This lets loadDefaultSources call this method while later statics are still
			// null.
			if (content.contains("[INSERT_HEXCOLORS]")) {content = content.replace("[INSERT_HEXCOLORS]", hexColorsCode);}
			if (content.contains("[INSERT_SKINNING]")) {content = content.replace("[INSERT_SKINNING]", vertexSkinningCode);}
			if (content.contains("[INSERT_SKINNING_DEPTH]")) {content = content.replace("[INSERT_SKINNING_DEPTH]", vertexSkinningDepthCode);}
			if (content.contains("[INSERT_TBN]")) {content = content.replace("[INSERT_TBN]", vertexTbnCode);}
			
		}
		catch (FileNotFoundException ignored) {missingFileHandler.onMissingFile(filePath);}
		catch (IOException e) {throw new RuntimeException("The file (" + filePath + ") could not be read!", e);}
		
		return content;
	}
	
	/**
	 * Passes the shared light module, so both light markers get filled.
	 */
	public final String applyLightDefines(String source) {return this.applyDefines(source, lightModuleCode);}
	
	// Light includes are only inserted when a light module is given
	public final String applyDefines(String source, String lightModuleCodeLocal) {
		
		// A null or empty source is returned unchanged.
		if (source != null && !source.isEmpty()) {
			if (lightModuleCodeLocal != null) {
				source = source.replace("[INSERT_LIGHT_EXT]", lightExtCode);
				source = source.replace("[INSERT_LIGHT_MODULE]", lightModuleCodeLocal);
			}
			
			// The limits are written as decimal text, so a maximum of 64 joints turns
			// "[MAX_SKINNING_JOINTS]" into "64".
			source = source.replace("[MAX_SKINNING_JOINTS]", "" + GpuCaps.getMaxJoints());
			source = source.replace("[MAX_NO_SHADOWS_LIGHTS]", "" + GpuCaps.getMaxLights());
		}
		
		return source;
	}
	
	/**
	 * The path is relative to the material folder and is read right away. It replaces any earlier
	 * fragment and returns this for chaining.
	 */
	public MaterialShaderBuilder setFragment(String fragment) {
		String source = this.loadSourceOrFail(fragment);
		this.sources.setFragment(source);
		return this;
	}
	
	public MaterialShaderBuilder setVertex(String vertex) {
		String source = this.loadSourceOrFail(vertex);
		this.sources.setVertex(source);
		return this;
	}
	
	/**
	 * Reads the stage body first, then the base template, and puts the body in place of every
	 * [INSERT_CODE]. For example, usePassThroughFragment places the pass-through body inside
	 * Base/BaseDeferredFragment.
	 */
	public MaterialShaderBuilder setDeferredFragment(String fragment) {
		
		String fragmentCode = this.loadSourceOrFail(fragment);
		
		String source = this.loadSourceOrFail(BASE_DEFERRED_FRAGMENT_PATH);
		
		source = source.replace("[INSERT_CODE]", fragmentCode);
		
		this.sources.setFragment(source);
		
		return this;
	}
	
	/**
	 * Same steps as setDeferredFragment, but it fills the geometry slot.
	 */
	public MaterialShaderBuilder setDeferredGeometry(String geometry) {
		
		String geometryCode = this.loadSourceOrFail(geometry);
		
		String source = this.loadSourceOrFail(BASE_DEFERRED_GEOMETRY_PATH);
		
		source = source.replace("[INSERT_CODE]", geometryCode);
		
		this.sources.setGeometry(source);
		
		return this;
	}
	
	/**
	 * Same steps as setDeferredFragment, but it fills the vertex slot.
	 */
	public MaterialShaderBuilder setDeferredVertex(String vertex) {
		
		String vertexCode = this.loadSourceOrFail(vertex);
		
		String source = this.loadSourceOrFail(BASE_DEFERRED_VERTEX_PATH);
		
		source = source.replace("[INSERT_CODE]", vertexCode);
		
		this.sources.setVertex(source);
		
		return this;
	}
	
	public MaterialShaderBuilder usePassThroughFragment() {
		return this.setDeferredFragment(PASS_THROUGH_DEFERRED_FRAGMENT_PATH);
	}
	
	public MaterialShaderBuilder usePassThroughGeometry() {
		return this.setDeferredGeometry(PASS_THROUGH_DEFERRED_GEOMETRY_PATH);
	}
	
	public MaterialShaderBuilder usePassThroughVertex() {
		return this.setDeferredVertex(PASS_THROUGH_DEFERRED_VERTEX_PATH);
	}
	
	/**
	 * A plain holder in which a null field means that stage is absent.
	 */
	public static class ShaderSourceSet {
		
		public String vertexSource;
		public String geometrySource;
		public String fragmentSource;
		
		public ShaderSourceSet() {}
		
		public String getFragmentSource() {
			return this.fragmentSource;
		}
		
		public String getGeometrySource() {
			return this.geometrySource;
		}
		
		public String getVertexSource() {
			return this.vertexSource;
		}
		
		/**
		 * Only vertex and fragment must be non-null and non-empty, since geometry is optional.
		 */
		public boolean hasVertexAndFragment() {
			
			if (this.vertexSource == null || this.vertexSource.isEmpty()) {return false;}
			
			return this.fragmentSource != null && !this.fragmentSource.isEmpty();
		}
		
		/**
		 * The geometry source is left as it was.
		 */
		public void setVertexAndFragment(String vertex, String fragment) {
			this.vertexSource = vertex;
			this.fragmentSource = fragment;
		}
		
		public void setAll(String vertex, String geometry, String fragment) {
			this.vertexSource = vertex;
			this.geometrySource = geometry;
			this.fragmentSource = fragment;
		}
		
		public void setFragment(String fragmentSource) {
			this.fragmentSource = fragmentSource;
		}
		
		public void setGeometry(String geometrySource) {
			this.geometrySource = geometrySource;
		}
		
		public void setVertex(String vertexSource) {
			this.vertexSource = vertexSource;
		}
		
	}
	
	/**
	 * readSource calls this with the full prefixed path when opening the asset throws
	 * FileNotFoundException. If it returns normally, readSource returns "".
	 */
	public interface MissingFileHandler {
		void onMissingFile(String filePath);
	}
	
}
