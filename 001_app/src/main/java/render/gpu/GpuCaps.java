/*
 * Holds process-wide GPU limits and extension support as static state. queryCapabilities reads
 * varying, uniform and draw-buffer limits for the engine's GL version, derives light and joint
 * budgets from the uniform count, stores the GL version and extension strings, and probes the
 * geometry-shader extension when the Android extension pack is advertised; it sets initialized
 * last. The get methods, supportsExtension, hasExtension and isGeometryShaderSupported call
 * ensureInitialized and throw until that has happened. Probe results live in extensionList,
 * guarded by its own lock.
 */
package render.gpu;

import android.opengl.GLES20;
import android.opengl.GLES30;
import android.util.Log;
import core.AssetRoot;
import app.text.Guid;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class GpuCaps {

    // ---------------------------------------------------------------------
    // Heuristic
    // ---------------------------------------------------------------------
    // Lights and joints that fit per 256 uniform vectors.

    public static final int LIGHTS_SCALE = 50;
    /**
     * Budgets scale with the fragment uniform count in units of 256 vectors: lights =
     * floor(LIGHTS_SCALE x units), joints = floor(JOINT_BASE x units); 1024 vectors give 4 units,
     * so 200 lights and 96 joints.
     */
    public static final int JOINT_BASE = 24;

    //  ---------------------------------------------------------------------
    // Members
    // ---------------------------------------------------------------------

    public static String glVersion;
    /**
     * Space-separated extension names from GL; must be set before probeExtensions, which searches
     * it.
     */
    public static String glExtensions;

    public static final Guid tag = new Guid("GPUPlatform");

    /**
     * Key matched against extensionList entries by isExtensionEnabled.
     */
    public static final Guid geometryShaderExtension = new Guid("EXT_geometry_shader");

    /**
     * Written by queryCapabilities and read through the ensureInitialized-guarded getters.
     */
    public static final AtomicInteger maxLights = new AtomicInteger();
    public static final AtomicInteger uniformVectors = new AtomicInteger();
    public static final AtomicInteger varyingVectors = new AtomicInteger();

    public static final AtomicInteger maxJoints = new AtomicInteger();
    public static final AtomicInteger maxDrawBuffers = new AtomicInteger();

    /**
     * Result of probeExtensions; geometryShaderReady instead reflects the recorded list entry and
     * is what isGeometryShaderSupported returns.
     */
    public static boolean geometryShaderSupported = false;

    // name + supported?
    public static final List<GpuExtension> extensionList = new ArrayList<>();

    /**
     * Stays false when the extension pack or the extension itself is absent.
     */
    public static final AtomicBoolean geometryShaderReady = new AtomicBoolean();
    /**
     * Set only at the end of queryCapabilities.
     */
    public static final AtomicBoolean initialized = new AtomicBoolean();

    // ---------------------------------------------------------------------
    // Methods
    // ---------------------------------------------------------------------

    public static boolean probeExtensions() {

        // Each name is recorded with its found flag; the first missing one ends the probe with
        // false and leaves geometryShaderReady unchanged.
        final String[] requiredExtensions = { "EXT_geometry_shader" };

        synchronized (extensionList) {
            // Clearing drops results of an earlier probe, so the list reflects only this call.
            extensionList.clear();
        }

        for (int i = 0; i < requiredExtensions.length; ++i) {
            final String extension = requiredExtensions[i];
            boolean found = containsToken(glExtensions, extension);

            synchronized (extensionList) {
                extensionList.add(new GpuExtension(requiredExtensions[i], found));
            }

            if (found) {
                logMessage("ANDROID_extension_pack_es31a is present, and extension "+extension+" is present");
            } else {
                logMessage("ANDROID_extension_pack_es31a is present but extension "+extension+" is missing");
                return false;
            }
        }

        // Read back from the list just filled, so it is true whenever the loop got this far.
        geometryShaderReady.set(isExtensionEnabled(geometryShaderExtension));

        return true;
    }

    public static int getUniformVectors() {
        ensureInitialized();
        return uniformVectors.get();
    }

    public static int getUniformVectorsPer256() {
        ensureInitialized();
        // Truncates: 1023 vectors give 3.
        return (int)(uniformVectors.get() / 256.0f);
    }

    public static int getVaryingVectors() {
        ensureInitialized();
        return varyingVectors.get();
    }

    public static int getVaryingVectorsPer16() {
        ensureInitialized();
        return (int)(varyingVectors.get() / 16.0f);
    }

    public static int getMaxDrawBuffers() {
        ensureInitialized();
        return maxDrawBuffers.get();
    }

    public static int getMaxJoints() {
        ensureInitialized();
        return maxJoints.get();
    }

    public static int getMaxLights() {
        ensureInitialized();
        return maxLights.get();
    }

    public static boolean supportsExtension(Guid extension) {

        ensureInitialized();

        return isExtensionEnabled(extension);
    }

    public static boolean hasExtension(final String extension) {
        ensureInitialized();
        return hasExtensionNamed(extension);
    }

    /** Checks whether the space-separated list contains the given extension as a whole token. */
    public static boolean containsToken(String extensions, String extension) {
        // indexOf matches substrings, so a hit counts only when it ends the string or is followed
        // by a space; its start is not checked, so EXT_geometry_shader also matches the tail of
        // GL_EXT_geometry_shader.
        int start = extensions.indexOf(extension);

        while (true) {
            if (start < 0) {
                return false;
            }
            int end = start + extension.length();

            if (end == extensions.length())
                return true;

            if (extensions.charAt(end) == ' ')
                return true;

            // Resumes after a rejected hit, e.g. EXT_a inside EXT_ab, so the search moves on
            // instead of finding the same spot again.
            start = extensions.indexOf(extension, end);
        }
    }

    /**
     * The first matching entry decides; an extension never recorded reports false.
     */
    public static boolean isExtensionEnabled(Guid extension) {
        boolean supported = false;

        synchronized (extensionList) {
            for (int i = 0; i < extensionList.size(); ++i) {
                GpuExtension anExtension = extensionList.get(i);
                if (anExtension.matches(extension)) {
                    supported = anExtension.isSupported();
                    break;
                }
            }
        }

        return supported;
    }

    /**
     * Same search as isExtensionEnabled, matching by name string through Guid.matches.
     */
    public static boolean hasExtensionNamed(final String extension) {
        boolean supported = false;

        synchronized (extensionList) {
            for (int i = 0; i < extensionList.size(); ++i) {
                GpuExtension anExtension = extensionList.get(i);
                if (anExtension.matchesName(extension)) {
                    supported = anExtension.isSupported();
                    break;
                }
            }
        }

        return supported;
    }

    public static boolean isInitialized() {
        return initialized.get();
    }

    public static boolean isGeometryShaderSupported() {
        ensureInitialized();
        return geometryShaderReady.get();
    }

    public static void queryCapabilities(GL10 gl, EGLConfig config) {

        int[] topVaryings = new int[1];
        int[] topUniforms = new int[1];

        // Any other GL version throws before initialized is set, so the guarded getters keep
        // throwing.
        switch (AssetRoot.engine.renderer.glVersion){
            case GL2: {
                GLES20.glGetIntegerv(GLES20.GL_MAX_VARYING_VECTORS, topVaryings, 0);
                GLES20.glGetIntegerv(GLES20.GL_MAX_FRAGMENT_UNIFORM_VECTORS, topUniforms, 0);
                // Fixed at 1 for GL2; only GL3 and GL31 query the real count.
                maxDrawBuffers.set(1);
                break;
            }

            case GL3:
            case GL31:{
                GLES30.glGetIntegerv(GLES30.GL_MAX_VARYING_VECTORS, topVaryings, 0);
                GLES30.glGetIntegerv(GLES30.GL_MAX_FRAGMENT_UNIFORM_VECTORS, topUniforms, 0);

                int[] buffers = new int[1];
                GLES30.glGetIntegerv(GLES30.GL_MAX_DRAW_BUFFERS, buffers, 0);
                maxDrawBuffers.set(buffers[0]);
                break;
            }

            default:
                throw new IllegalArgumentException("Invalid "+AssetRoot.engine.renderer.glVersion+" version");

        }
        uniformVectors.set(topUniforms[0]);
        varyingVectors.set(topVaryings[0]);

        // The per-16 varying figure is only logged; only the uniform figure feeds the budgets.
        float varyingsVecBits = topVaryings[0] / 16.0f;
        float uniformsVecBits = topUniforms[0] / 256.0f;
        logMessage("deviceVaryings (per 16): " + varyingsVecBits);
        logMessage("deviceUniforms (per 256): " + uniformsVecBits);
        logMessage("JOINTS_FIT_IN_256_UNIFORMS "+JOINT_BASE);

        // The float product is floored: 300 vectors give 1.171875 units, so floor(58.59) = 58
        // lights and floor(28.125) = 28 joints.
        maxLights.set((int)Math.floor(LIGHTS_SCALE * uniformsVecBits));
        maxJoints.set((int)Math.floor(uniformsVecBits * JOINT_BASE));

        glVersion = gl.glGetString(GL10.GL_VERSION);
        glExtensions = gl.glGetString(GL10.GL_EXTENSIONS);
        final String extensionpack = "ANDROID_extension_pack_es31a";

        // Without the pack token the probe is skipped, so extensionList and both geometry flags
        // keep their prior values, false at start.
        if(containsToken(glExtensions, extensionpack))
        {
            geometryShaderSupported = probeExtensions();
        }

        logMessage("maxLights: " + maxLights);
        logMessage("maxJoints: " + maxJoints);
        logMessage("maxDrawBuffers: " + maxDrawBuffers);
        logMessage("supportGeometryShader:"+geometryShaderReady);

        // Last step, so ensureInitialized passes only once all limits and strings are stored.
        initialized.set(true);
    }

    public static void logMessage(String msg) {
        Log.d(tag.toString(), msg);
    }

    public static void ensureInitialized() {
        if (!isInitialized())
            throw new RuntimeException("GPU Platform not loaded yet!");
    }

    /**
     * One probed extension: its name held as a Guid and whether it was found.
     */
    public static class GpuExtension
    {
        public final Guid name = new Guid();
        public boolean supported;

        public GpuExtension(final String name, boolean supported) {
            this.name.set(name);
            this.supported = supported;
        }

        public boolean matches(Guid other) {
            if (name.equalsGuid(other))
                return true;

            return false;
        }

        public boolean matchesName(final String other) {
            if (name.matches(other))
                return true;

            return false;
        }

        public boolean isSupported() {
            return supported;
        }
    }
}
