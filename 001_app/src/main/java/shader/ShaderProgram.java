package shader;

import JAVARuntime.FragmentGLSLFile;
import JAVARuntime.GeometryGLSLFile;
import JAVARuntime.Shader;
import JAVARuntime.VertexGLSLFile;

import android.content.res.AssetManager;

import com.evnerio.granny7.Engines.Graphics.RuntimeShading.FragmentShaderScript;
import com.evnerio.granny7.Engines.Graphics.RuntimeShading.GeometryShaderScript;
import com.evnerio.granny7.Engines.Graphics.RuntimeShading.VertexShaderScript;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import core.AssetRoot;
import core.Node;
import core.ScriptFile;
import files.ScriptSource;
import app.gl30.GlFacade;
import render.gpu.GpuCaps;
import host.EngineHost;
import assets.AssetLoader;
import render.RenderStats;
import app.text.Guid;

/**
 * A linked GL program with its shader ids. Every instance registers a ProgramRef, so its GL
 * objects can be deleted after dispose() or after the instance is collected.
 */
public class ShaderProgram extends Node {

    /**
     * Do NOT touch!
     * This field is used in the GPU collector.
     */
    public static final List<ProgramRef> registry = new ArrayList<>();
    /**
     * Deletion queue: refs here are deleted by flushPending, then the list is cleared.
     */
    public static final List<ProgramRef> pendingDeletes = new ArrayList<>();
    /**
     * Scratch list used only inside collectGarbage; it is always empty outside that method.
     */
    public static final List<ProgramRef> pendingRemovals = new ArrayList<>();
    /**
     * Set by flushPending and cleared only by collectGarbage or reset, so flushPending runs at
     * most once between collectGarbage calls.
     */
    public static final AtomicBoolean flushing = new AtomicBoolean(false);

    /**
     * Raw List so the anonymous task in dispose() can lock the same object as the static methods.
     * Entries must be cast to ProgramRef.
     */
    public static List getRegistry() {
        return registry;
    }

    public static List getPendingDeletes() {
        return pendingDeletes;
    }

    /**
     * Clears all tracked programs and the flush flag.
     */
    public static void reset() {
        synchronized (registry) {
            registry.clear();
        }
        synchronized (pendingDeletes) {
            pendingDeletes.clear();
        }
        synchronized (flushing) {
            flushing.set(false);
        }
    }

    /**
     * Moves the programs whose owner was collected to the pending list.
     */
    public static void collectGarbage() {
        // mark dead programs (collect)
        synchronized (registry) {
            synchronized (pendingDeletes) {
                synchronized (pendingRemovals) {
                    // Dead refs are only collected during the loop. Removing them inside it would
                    // shift indices and skip the next entry.
                    for (int i = 0; i < registry.size(); i++) {
                        ProgramRef ref = registry.get(i);
                        if (ref != null && !ref.isAlive()) {
                            pendingDeletes.add(ref);
                            pendingRemovals.add(ref);
                        }
                    }
                    // remove those we just queued
                    if (!pendingRemovals.isEmpty()) {
                        // ProgramRef keeps identity equals, so removeAll removes exactly the
                        // queued instances.
                        registry.removeAll(pendingRemovals);
                        pendingRemovals.clear();
                    }
                }
            }
        }
        // reset flushing flag so the next flush can run
        synchronized (flushing) { flushing.set(false); }
    }

    /**
     * Deletes the GL objects of the pending programs.
     */
    public static void flushPending() {
        // only allow one thread/instance to run flush at a time
        synchronized (flushing) {
            // compareAndSet runs inside the lock, so two callers cannot both pass. A second call
            // returns without work until collectGarbage clears the flag.
            if (!flushing.compareAndSet(false, true)) {
                return;
            }
        }

        synchronized (registry) {
            synchronized (pendingDeletes) {
                // delete in a safe order: detach -> delete shaders -> delete program
                for (int i = 0; i < pendingDeletes.size(); i++) {
                    ProgramRef pr = pendingDeletes.get(i);
                    GlFacade.linkProgram(pr.program);
                    // Each shader is detached before it is deleted, and the program is deleted
                    // last.
                    GlFacade.detachShader(pr.program, pr.vertexShader);
                    GlFacade.deleteShader(pr.vertexShader);
                    // A geometryShader of -1 means the program was built without a geometry stage.
                    if (pr.geometryShader >= 0) {
                        GlFacade.detachShader(pr.program, pr.geometryShader);
                        GlFacade.deleteShader(pr.geometryShader);
                    }
                    GlFacade.detachShader(pr.program, pr.fragmentShader);
                    GlFacade.deleteShader(pr.fragmentShader);
                    GlFacade.deleteProgram(pr.program);
                }
                pendingDeletes.clear();
            }
        }
        // NOTE: flushing is not reset here; collectGarbage() resets it.
    }


    public Shader shader = null;
    public final int vertexShader;
    public final int geometryShader;
    public final int fragmentShader;
    public final int program;
    public boolean garbage = false;

    /**
     * Do NOT touch.
     */
    public ShaderProgram(int program, int vertexShader, int fragmentShader)
    {
        this.program = program;
        this.vertexShader = vertexShader;
        // -1 marks "no geometry shader"; flushPending tests for it.
        this.geometryShader = -1;
        this.fragmentShader = fragmentShader;

        // register a weak reference to the new shader program
        synchronized (registry) {
            // Only a weak reference to this is stored, so the registry alone never keeps a program
            // reachable.
            registry.add(new ProgramRef(this, program, vertexShader, fragmentShader));
        }

    }

    /**
     * Do NOT touch.
     */
    public ShaderProgram(int program, int vertexShader, int geometryShader, int fragmentShader)
    {
        this.program = program;
        this.vertexShader = vertexShader;
        this.geometryShader = geometryShader;
        this.fragmentShader = fragmentShader;

        // register a weak reference to the new shader program
        synchronized (registry) {
            registry.add(new ProgramRef(this, program, vertexShader, geometryShader, fragmentShader));
        }
    }

    public void bind()
    {
        // After dispose() the GL objects may already be queued or deleted, so use is refused.
        if(garbage)
        {
            throw new IllegalStateException("Can't bind a garbage shader");
        }
        GlFacade.useProgram(program);
    }

    @Override
    public void dispose() {
        // The guard makes repeated dispose() calls post only one task.
        if(!garbage) { // don't make it a gc twice
            // Set before the task runs, so the getters start throwing immediately even though the
            // registry still holds the ref.
            garbage = true;
            // look for this program and remove it
            {
                ShaderProgram owner = this;
                // The task holds owner strongly, so the ref stays alive until the task runs.
                // collectGarbage therefore cannot queue the same ref a second time.
                JAVARuntime.Runnable task = new JAVARuntime.Runnable() {
                    @Override
                    public void run() {
                        synchronized (getRegistry()) {
                            for (int i = 0; i < getRegistry().size(); i++) {
                                ProgramRef ref = (ProgramRef) getRegistry().get(i);
                                // The match is by identity; break is needed because remove()
                                // shifts the list under the loop index.
                                if (ref != null && ref.hasOwner() && ref.getShaderProgram() == owner) {
                                    synchronized (getPendingDeletes()) {
                                        getPendingDeletes().add(ref);
                                    }
                                    getRegistry().remove(ref);
                                    break;
                                }
                            }
                        }
                    }
                };
                RenderStats.post(task);
            }
        }
    }

    public int getFragmentShader()
    {
        // All four id getters throw after dispose(), with the same bind message.
        if(garbage)
        {
            throw new IllegalStateException("Can't bind a garbage shader");
        }
        return fragmentShader;
    }

    public int getGeometryShader()
    {
        if(garbage)
        {
            throw new IllegalStateException("Can't bind a garbage shader");
        }
        return geometryShader;
    }

    public int getProgram()
    {
        if(garbage)
        {
            throw new IllegalStateException("Can't bind a garbage shader");
        }
        return program;
    }

    public int getVertexShader()
    {
        if(garbage)
        {
            throw new IllegalStateException("Can't bind a garbage shader");
        }
        return vertexShader;
    }

    /**
     * Returns {@link Shader}.
     * @return the Shader instance. The instance is kept if the method was called before.
     */
    public Shader getShader()
    {
        // Lazily created once; later calls return the same Shader, with no locking.
        if(shader == null) {
            shader = new Shader(this);
        }
        return shader;
    }

    public void unbind()
    {
        // Program 0 unbinds whatever program is current, not only this one.
        GlFacade.useProgram(0);
    }

    // builder class
    public static class ShaderBuilder
    {
        public int program;

        public String vertexCode;
        public String fragmentCode;
        public String geometryCode;

        public int vertexId;
        public int fragmentId;
        public int geometryId;

        public boolean vertexCompiled;
        public boolean fragmentCompiled;
        public boolean geometryCompiled;
        public boolean programCreated;

        // is the geometry shader used on this instance
        public boolean geometryEnabled = false;
        // are the imports used on this instance
        public boolean useImports = false;

        public Map<String, String> imports = new HashMap<>();

        {
            imports.put("sun_light", loadShaderSource("Light/Lambert/sun"));
            imports.put("normal_utils", loadShaderSource("Utility/normalUtils"));
            imports.put("fog", loadShaderSource("Fog/fog"));
        }

        public ShaderBuilder(String vertexCode, String fragmentCode) {
            this.vertexCode = vertexCode;
            this.fragmentCode = fragmentCode;
        }

        // default constructor
        public ShaderBuilder() {

        }

        // the constructor with imports
        public ShaderBuilder(boolean useImports) {
            this.useImports = useImports;
        }

        public ShaderBuilder setFragmentFile(FragmentGLSLFile fragment)
        {
            // resolve the asset path of the file first
            String shader_name = fragment.getFilePath();
            String shader_path = AssetLoader.resolve(shader_name);

            FragmentShaderScript script = AssetLoader.getInstance().load(shader_path, FragmentShaderScript.class);

            this.setFragmentCode(script.getCode());
            return this;
        }
        /**
         * set's the code of the fragment shader.
         * Returns: the current builder instance.
         * @param code the code data
         * @return the current builder instance.
         */
        public ShaderBuilder setFragmentCode(String code)
        {
            this.fragmentCode = code;
            return this;
        }

        public ShaderBuilder setFragmentSource(Guid id)
        {
            // Stores the id's text itself as the code; nothing is loaded.
            this.setFragmentCode(id.toString());
            return this;
        }
        /**
         * set's the script to use for the fragment shader
         * @param script the fragment shader script.
         * @return the current builder instance.
         */
        @Deprecated
        public ShaderBuilder setFragmentResource(ScriptFile script)
        {
            String scriptPath = ScriptSource.getPath(script);
            FragmentShaderScript fragment_code = AssetLoader.getInstance().load(scriptPath, FragmentShaderScript.class);

            this.setFragmentCode(fragment_code.getCode());
            return this;
        }

        public ShaderBuilder setGeometryFile(GeometryGLSLFile geometryGLSLFile)
        {
            // resolve the asset path of the file first
            String shader_name = geometryGLSLFile.getFilePath();
            String shader_path = AssetLoader.resolve(shader_name);

            GeometryShaderScript script = AssetLoader.getInstance().load(shader_path, GeometryShaderScript.class);

            this.setGeometryCode(script.getCode());
            return this;
        }
        /**
         * set's the geometry shaders code
         * @param code the geometry shaders code
         * @return the current builder instance
         */
        public ShaderBuilder setGeometryCode(String code)
        {
            this.geometryCode = code;
            return this;
        }

        /**
         *  set's the geometry shaders code
         * @param script the geometry shader's script
         * @return the current builder instance
         */
        @Deprecated
        public ShaderBuilder setGeometryResource(ScriptFile script)
        {
            String scriptPath = ScriptSource.getPath(script);
            FragmentShaderScript geometry_code = AssetLoader.getInstance().load(scriptPath, FragmentShaderScript.class);

            this.setGeometryCode(geometry_code.getCode());
            return this;
        }

        public ShaderBuilder setVertexFile(VertexGLSLFile vertex)
        {
            // resolve the asset path of the file first
            String shader_name = vertex.getFilePath();
            String shader_path = AssetLoader.resolve(shader_name);

            VertexShaderScript script = AssetLoader.getInstance().load(shader_path, VertexShaderScript.class);

            this.setVertexCode(script.getCode());
            return this;
        }

        public ShaderBuilder setVertexSource(Guid id)
        {
            this.setVertexCode(id.toString());
            return this;
        }
        /**
         * set's the vertex shaders code
         * @param code the vertex shaders code
         * @return the current instance of the builder
         */
        public ShaderBuilder setVertexCode(String code)
        {
            this.vertexCode = code;
            return this;
        }

        /**
         * set's the vertex shaders resource
         * @param script the shader's script
         * @return the current builder instance.
         */
        @Deprecated
        public ShaderBuilder setVertexResource(ScriptFile script)
        {
            String scriptPath = ScriptSource.getPath(script);
            VertexShaderScript vertex_code = AssetLoader.getInstance().load(scriptPath, VertexShaderScript.class);

            this.setVertexCode(vertex_code.getCode());
            return this;
        }

        /**
         * Returns true if the fragment shader code is not null or empty.
         * @return boolean
         */
        public boolean hasFragmentCode()
        {
            return isPresent(fragmentCode);
        }
        /**
         * Returns true if the geometry shader code is not null or empty.
         * @return boolean
         */
        public boolean hasGeometryCode()
        {
            return isPresent(geometryCode);
        }

        public final boolean isPresent(String anyCode)
        {
            // Both null and "" count as absent.
            return anyCode != null && !anyCode.isEmpty();
        }
        /**
         * Returns true if the vertex shader code is not null or empty.
         * @return boolean
         */
        public boolean hasVertexCode()
        {
            return isPresent(vertexCode);
        }

        /**
         * Returns true if the geometry shader is enabled in this instance of the builder.
         * @return boolean
         */
        public boolean isGeometryEnabled() {
            return geometryEnabled;
        }

        /**
         * Returns true if the fragment shader was compiled.
         * @return boolean
         */
        public boolean isFragmentCompiled() {
            return fragmentCompiled;
        }

        /**
         * Returns true if the geometry shader was compiled.
         * @return boolean
         */
        public boolean isGeometryCompiled() {
            return geometryCompiled;
        }

        /**
         * Returns true if the vertex shader was compiled.
         * @return boolean
         */
        public boolean isVertexCompiled() {
            return vertexCompiled;
        }

        public ShaderBuilder setGeometryEnabled(boolean geometryEnabled) {
            this.geometryEnabled = geometryEnabled;
            return this;
        }


        /**
         * Compiles the fragment shader.
         * @return The current builder instance.
         */
        public ShaderBuilder compileFragment()
        {
            if(!programCreated)
                throw new RuntimeException("Can't compile fragment shader without a program");
            if(!hasFragmentCode())
                throw new IllegalArgumentException("Fragment shader code is empty!");
            // Attached as soon as it is created, with no log check; use compileFragmentReporting
            // to check the log.
            fragmentId = GlFacade.createFragmentShader(getProcessedFragmentCode());
            GlFacade.attachShader(program, fragmentId);
            fragmentCompiled = true;
            return this;
        }
        /**
         * Compiles the fragment shader.
         * @param onError error callback
         * @return The current builder instance.
         */
        public ShaderBuilder compileFragmentReporting(ErrorListener onError)
        {
            if(!programCreated)
                throw new RuntimeException("Can't compile fragment shader without a program");
            if(!hasFragmentCode())
                throw new IllegalArgumentException("Fragment shader code is empty!");

            fragmentId = GlFacade.createFragmentShader(getProcessedFragmentCode());
            String log = getShaderLog(fragmentId);

            // On a rejected log the shader id is kept but not attached, and fragmentCompiled stays
            // false, so a later build throws.
            if(!isLogValid(log))
            {
                onError.onError(log);
            }
            else
            {
                GlFacade.attachShader(program, fragmentId);
                fragmentCompiled = true;
            }

            return this;
        }



        /**
         * Compiles the geometry shader.
         * @return The current builder instance.
         */
        public ShaderBuilder compileGeometry()
        {
            if(!programCreated)
                throw new RuntimeException("Can't compile geometry shader without a program");
            if(!hasGeometryCode())
                throw new IllegalArgumentException("Geometry shader code is empty!");
            if(!geometryEnabled)
                throw new IllegalArgumentException("Geometry shader is not enabled on this instance!");
            // The float comparison means 3.0 fails and 3.1 or 3.2 passes.
            if(!(AssetRoot.engine.renderer.getMaxSupported() >= 3.1f))
                throw new IllegalArgumentException("Geometry shader requires Opengl3.1!");
            if(!GpuCaps.isGeometryShaderSupported())
                throw new IllegalArgumentException("Geometry shader is not supported on this device!");
            geometryId = GlFacade.createGeometryShader(getProcessedGeometryCode());
            GlFacade.attachShader(program, geometryId);
            geometryCompiled = true;
            return this;
        }
        /**
         * Compiles the geometry shader.
         * @param onError error callback
         * @return The current builder instance.
         */
        public ShaderBuilder compileGeometryReporting(ErrorListener onError)
        {
            if(!programCreated)
                throw new RuntimeException("Can't compile geometry shader without a program");
            if(!hasGeometryCode())
                throw new IllegalArgumentException("Geometry shader code is empty!");
            if(!geometryEnabled)
                throw new IllegalArgumentException("Geometry shader is not enabled on this instance!");
            if(!(AssetRoot.engine.renderer.getMaxSupported() >= 3.1f)) // min 3.1 for geometry shaders sup
                throw new IllegalArgumentException("Geometry shader requires Opengl3.1!");
            if(!GpuCaps.isGeometryShaderSupported())
                throw new IllegalArgumentException("Geometry shader is not supported on this device!");
            geometryId = GlFacade.createGeometryShader(getProcessedGeometryCode());
            String log = getShaderLog(geometryId);

            // On a rejected log the shader is left unattached and geometryCompiled stays false.
            // buildProgram then throws while geometry is enabled.
            if(!isLogValid(log))
            {
                onError.onError(log);
            }
            else
            {
                GlFacade.attachShader(program, geometryId);
                geometryCompiled = true;
            }

            return this;
        }

        /**
         * Compiles the Vertex shader.
         * @return The current builder instance.
         */
        public ShaderBuilder compileVertex()
        {
            if(!programCreated)
                throw new RuntimeException("Can't compile vertex shader without a program");
            if(!hasVertexCode())
                throw new IllegalArgumentException("Vertex shader code is empty!");
            vertexId = GlFacade.createVertexShader(getProcessedVertexCode());
            GlFacade.attachShader(program, vertexId);
            vertexCompiled = true;

            return this;
        }

        /**
         * Compiles the Vertex shader.
         * @param onError error callback
         * @return The current builder instance.
         */
        public ShaderBuilder compileVertexReporting(ErrorListener onError)
        {
            if(!programCreated)
                throw new RuntimeException("Can't compile vertex shader without a program");
            if(!hasVertexCode())
                throw new IllegalArgumentException("Vertex shader code is empty!");
            vertexId = GlFacade.createVertexShader(getProcessedVertexCode());
            String log = getShaderLog(vertexId);

            // On a rejected log the shader is left unattached and vertexCompiled stays false. Both
            // build methods then throw.
            if(!isLogValid(log))
            {
                onError.onError(log);
            }
            else
            {
                GlFacade.attachShader(program, vertexId);
                vertexCompiled = true;
            }

            return this;
        }

        /**
         * Builds the shader program.
         * GeometryShader is included only if the geometry shader is enabled (on this instance)
         * and compiled. Otherwise it won't be part of the created program.
         *
         * @return The ready to use program.
         */
        public ShaderProgram buildProgram()
        {

            if(!programCreated)
                throw new RuntimeException("Can't create shader without a program");
            if(!vertexCompiled)
                throw new RuntimeException("Can't create shader without vertex shader");
            // Geometry is required only when it is enabled; otherwise its compiled state is
            // ignored.
            if(!geometryCompiled && geometryEnabled)
                throw new RuntimeException("Can't create shader without geometry shader when the geometry shader is enabled on the builder instance");
            if(!fragmentCompiled)
                throw new RuntimeException("Can't create shader without fragment shader");

            GlFacade.linkProgram(program);

            if(geometryCompiled && geometryEnabled)
                return new ShaderProgram(program, vertexId, geometryId, fragmentId);
            else
                return new ShaderProgram(program, vertexId, fragmentId);
        }

        /**
         * Builds the shader program.
         * GeometryShader is included only if the geometry shader is enabled (on this instance)
         * and compiled. Otherwise it won't be part of the created program.
         *
         * @param onLinkError shader program link error callback
         * @return The ready to use program. Null if the linking failed
         */
        public ShaderProgram buildProgramReporting( LinkErrorListener onLinkError)
        {

            if(!programCreated)
                throw new RuntimeException("Can't create shader without a program");
            if(!vertexCompiled)
                throw new RuntimeException("Can't create shader without vertex shader");
            if(!geometryCompiled && geometryEnabled)
                throw new RuntimeException("Can't create shader without geometry shader when the geometry shader is enabled on the builder instance");
            if(!fragmentCompiled)
                throw new RuntimeException("Can't create shader without fragment shader");

            GlFacade.linkProgram(program);
            // The program is made current only while its logs are read, then reset to 0 below.
            GlFacade.useProgram(program);

            String log = getProgramLog(program);
            String error_log = getProgramErrorLog(program);
            boolean isError = false;

            // Either both logs pass isLogValid, or either log holds the success text; anything
            // else is a failure.
            if(isLogValid(log) && isLogValid(error_log))
            {
                // valid
            }
            else if(log.contains("Link was successful") || error_log.contains("Link was successful"))
            {

                // it's fine
            }
            else {
                onLinkError.onError(log, error_log);
                isError = true;
            }

            GlFacade.useProgram(0);

            if(isError)
            {
                // The linked GL program is returned to no one and is never registered, so nothing
                // in this class deletes it.
                return null;
            }
            else if(geometryEnabled && geometryCompiled)
                return new ShaderProgram(program, vertexId, geometryId, fragmentId);
            else
                return new ShaderProgram(program, vertexId, fragmentId);
        }

        /**
         * creates a shader program
         * @return the current builder instance
         */
        public ShaderBuilder createProgram() {
            // Calling this again replaces the program id but leaves the compiled flags set.
            GlFacade.useProgram(0);
            this.program = GlFacade.createProgram();
            programCreated = true;
            return this;
        }

        // get's the shader code after applying the needed filters
        public final String getProcessedFragmentCode()
        {
            return resolveImports(fragmentCode);
        }
        // get's the shader code after applying the needed filters
        public final String getProcessedGeometryCode()
        {
            return resolveImports(geometryCode);
        }
        // get's the shader code after applying the needed filters
        public final String getProcessedVertexCode()
        {
            return resolveImports(vertexCode);
        }

        public String getFragmentCode() {
            return fragmentCode;
        }

        public String getGeometryCode() {
            return geometryCode;
        }

        public final String getProgramLog(int program)
        {
            // TODO get the shader program log
            return "";
        }

        public final String  getProgramErrorLog(int program)
        {
            // TODO get the shader error log
            return "";
        }

        public final String getShaderLog(int shaderId)
        {
            // TODO get the shader log
            return "";
        }

        public String getVertexCode() {
            return vertexCode;
        }

        /**
         * Returns true if the log is valid.
         * @param shader_log
         * @return
         */
        public boolean isLogValid(String shader_log)
        {
            // Null or empty logs are treated as success.
            if(shader_log == null || shader_log.isEmpty() )
                return true;

            // Example: "WARNING: x\nERROR: 0:3: bad" fails on the second line. A "-------------"
            // separator line is skipped.
            String[] lines = shader_log.split("\n");
            for (String line : lines) {
                if (line.equals("-------------"))
                    continue;

                if (line.contains("syntax error"))
                    return false;

                if (line.startsWith("ERROR")) {
                    return false;
                }
            }
            return true;
        }

        public final String loadShaderSource(String shaderName) {
            AssetManager assetManager = EngineHost.getContext().getAssets();
            StringBuilder builder = new StringBuilder();
            // shaderName is relative to this asset folder; for example "Fog/fog" becomes
            // "Engine/Graphics/Shaders/Custom/Fog/fog".
            String shaderPath = "Engine/Graphics/Shaders/Custom/" + shaderName;

            try {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(assetManager.open(shaderPath))
                );
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine strips line endings, so each line is rejoined with '\n'; the result
                    // always ends with one.
                    builder.append(line);
                    builder.append('\n');
                }
                reader.close();
                return builder.toString()
                        .replace("[highp]",  AssetRoot.engine.renderer.shaderPrecision)
                        .replace("[mediump]",  AssetRoot.Platform.GlVersion.mediump)
                        .replace("[lowp]",  AssetRoot.Platform.GlVersion.lowp);
            } catch (Exception e) {
                e.printStackTrace();
                // Any read failure becomes unchecked, which also fails the builder's instance
                // initializer.
                throw new RuntimeException(e);
            }
        }


        /**
         * Example: with useImports set, "use itsmagic.fog;" becomes the loaded Fog/fog source. The
         * three precision tags are then replaced in every case.
         */
        public final String resolveImports(String code) {
            if(useImports) { // only if it is needed
                // The loop rescans the whole code, so directives inside an inserted import are
                // expanded too.
                while (code.contains("use itsmagic.")) {
                    int startIndex = code.indexOf("use itsmagic.") + "use itsmagic.".length();
                    String rest = code.substring(startIndex);
                    // A directive with no later ';' makes indexOf return -1, and substring throws.
                    String name = rest.substring(0, rest.indexOf(";"));
                    // An unknown name gives a null replacement, and String.replace throws
                    // NullPointerException. Every copy of the same directive is replaced at once.
                    code = code.replace("use itsmagic." + name + ";", imports.get(name));
                }
            }

            return code
            .replace("[highp]",  AssetRoot.engine.renderer.shaderPrecision)
            .replace("[mediump]",  AssetRoot.Platform.GlVersion.mediump)
            .replace("[lowp]",  AssetRoot.Platform.GlVersion.lowp);
        }

    }


}
