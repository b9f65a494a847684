/*
 * Holds particle-rendering state in static fields: a list of registered emitters, one shader
 * program, its compile state and a GL handle. init fetches the GL handle once and calls
 * loadShader. loadShader compiles either the three-stage geometry-shader sources or the two-stage
 * ones, depending on GPU support, and records which path succeeded. render does nothing until a
 * shader has compiled. Otherwise it binds the shader, sets the view and frustum matrices for each
 * emitter, then releases the shader. register, unregister and render all lock on the emitter list
 * itself.
 */
package app.particles.render;

import JAVARuntime.OGLES;
import JAVARuntime.OGLES31;

import android.content.Context;
import android.util.Log;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Camera;

import host.EngineHost;

import java.util.ArrayList;
import java.util.List;

import core.AssetRoot;

import render.gpu.GpuCaps;
import render.gpu.GlesProvider;

import shader.ShaderProgram;

public class ParticleRenderer {
	public static final boolean DEBUG = false;
	public static final List<EmitterComponent> emitters = new ArrayList<>();
	public static ShaderProgram shader;
	/**
	 * Stays None until loadShader runs; render treats None and Failed the same and returns early.
	 */
	public static ShaderState state = ShaderState.None;
	public static OGLES gl = null;
	/**
	 * loadShader sets this even when compilation fails, so a failed shader is not compiled again
	 * on later init calls.
	 */
	public static boolean initialized = false;

	public static void register(EmitterComponent v_emitter) {
		synchronized (emitters) {
			emitters.add(v_emitter);
		}
	}

	public static void unregister(EmitterComponent v_emitter) {
		synchronized (emitters) {
			emitters.remove(v_emitter);
		}
	}

	public static void log(String m) {
		Log.d("ParticleRenderer", m);
	}

	public enum ShaderState { None, Opengl2, OpenGL31, Failed }

	/**
	 * Returns null if either stage fails to compile, so loadShader can record Failed instead of
	 * storing a program.
	 */
	public static ShaderProgram compileOpenGL2(ShaderProgram.ShaderBuilder builder) {
		builder.compileVertex();
		builder.compileFragment();

		if (builder.isVertexCompiled() && builder.isFragmentCompiled()) {
			return builder.buildProgram();
		} else {
			return null;
		}
	}

	/**
	 * Three-stage variant: a failure in any of the vertex, geometry or fragment stages yields
	 * null.
	 */
	public static ShaderProgram compileOpenGL31(ShaderProgram.ShaderBuilder builder) {
		builder.compileVertex();
		builder.compileGeometry();
		builder.compileFragment();

		if (builder.isVertexCompiled() && builder.isGeometryCompiled() && builder.isFragmentCompiled()) {
			return builder.buildProgram();
		} else {
			return null;
		}
	}

	public static class ShaderPaths {
		public static final String VERTEX = "Engine/Particles/WithGeometry/vertex";
		public static final String GEOMETRY = "Engine/Particles/WithGeometry/geometry";
		public static final String FRAGMENT = "Engine/Particles/WithGeometry/fragment";
	}

	public static class NoGeometryShaderPaths {
		public static final String VERTEX = "Engine/Particles/WithoutGeometry/vertex";
		public static final String FRAGMENT = "Engine/Particles/WithoutGeometry/fragment";
	}

	/**
	 * Every "[highp]" marker in the shader source is replaced with the precision string of the
	 * platform's GL version.
	 */
	public static String replacePrecision(String code) {
		return code.replace("[highp]", AssetRoot.platform.glVersion.precision);
	}

	public static void loadShader() {
		if (initialized) return;

		Context context = EngineHost.getContext();

		ShaderProgram.ShaderBuilder builder = new ShaderProgram.ShaderBuilder();
		builder.createProgram();

		// The geometry-shader sources go with the OpenGL31 state and the compileOpenGL31 stage
		// checks, and the other sources with Opengl2. Mixing them would compile the wrong set of
		// stages.
		if (supportsGeometryShaders()) {
			builder.setVertexCode(replacePrecision(AssetRoot.assetLoader.readText("@@ASSET@@" + ShaderPaths.VERTEX, context)));
			builder.setGeometryCode(replacePrecision(AssetRoot.assetLoader.readText("@@ASSET@@" + ShaderPaths.GEOMETRY, context)));
			builder.setFragmentCode(replacePrecision(AssetRoot.assetLoader.readText("@@ASSET@@" + ShaderPaths.FRAGMENT, context)));

			shader = compileOpenGL31(builder);
			state = shader != null ? ShaderState.OpenGL31 : ShaderState.Failed;
		} else {
			builder.setVertexCode(replacePrecision(AssetRoot.assetLoader.readText("@@ASSET@@" + NoGeometryShaderPaths.VERTEX, context)));
			builder.setFragmentCode(replacePrecision(AssetRoot.assetLoader.readText("@@ASSET@@" + NoGeometryShaderPaths.FRAGMENT, context)));

			shader = compileOpenGL2(builder);
			state = shader != null ? ShaderState.Opengl2 : ShaderState.Failed;
		}

		log("Particle shader loaded");
		initialized = true;
	}

	public static boolean supportsGeometryShaders() {
		return GpuCaps.isGeometryShaderSupported();
	}

	public static void init() {
		if (gl == null) {
			gl = GlesProvider.get();
		}

		loadShader();
	}

	public static void render(Camera v_camera, float[] v_frustumMatrix, float[] v_viewMatrix) {
		if (state == ShaderState.Failed || state == ShaderState.None) {
			System.out.println("Can't render particles without compiled shader.");
			return;
		}

		// Holding the lock for the whole loop keeps register and unregister from changing the list
		// while it is being indexed.
		synchronized (emitters) {
			gl.withShader(shader.getShader());

			for (int emitterId = 0;emitterId < emitters.size();emitterId++) {
				EmitterComponent emitter = emitters.get(emitterId);
				// The texture count is read before each emitter's setup and written back after it,
				// so every emitter starts from the same count.
				int shaderTextures = gl.getShaderTextureQuantity();

				if (state == ShaderState.OpenGL31) {
					OGLES31 gl31 = (OGLES31) gl;
				} else if (state == ShaderState.Opengl2) {
				}

				gl.uniformMatrix4("u_view", v_viewMatrix);
				gl.uniformMatrix4("u_frustum", v_frustumMatrix);

				gl.setShaderTextureQuantity(shaderTextures);
			}

			// Releasing the shader stays inside the lock, after the last emitter has been
			// processed.
			gl.releaseShader();
		}
	}
}
