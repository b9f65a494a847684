/*
 * Loads a script, looked up in PythonRuntime by file path, into a LuaJ Globals environment for a
 * game object and runs its hooks. Each update first reloads when the path differs from the last
 * loaded one. Once more than ten frames have rendered and the editor is playing, it calls doStart
 * on the first such update and doRepeat on every later one. Saved variables flow both ways:
 * loading pushes globalVariables into the script, while serialize and clone read current values
 * back out. resetState, run on destroy and when this file's asset is reloaded, clears the loaded
 * path so the next update loads again.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV2.PythonComponent;

import android.content.Context;

import core.RenderStats;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Utils.Variable;

import app.message.Log2;
import app.python.LuaErrors;
import app.python.PythonRuntime;
import app.python.ScriptSource;
import app.scene2.GameEvent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import editor.EditorState;

import assets.AssetReloadedEvent;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.OneArgFunction;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;

import inspector.Inspectable;

import registry.ComponentDescriptor;
import registry.ComponentRegistry;

import lua.LuaEngineHelper;
import lua.VariableBinder;

import strings.StringUtils;

public class PythonComponent extends Component {

    // ──────────────────────────────────────────────────────────────────────────
    // Registry
    // ──────────────────────────────────────────────────────────────────────────
    public static final Class componentClass = PythonComponent.class;
    /**
     * Registered name and the name passed to the base constructor; getTypeName returns the script
     * name instead.
     */
    public static final String TYPE_NAME = "PythonComponent";

    static {
        // Runs once when the class is initialised, so registration happens only after this class
        // is loaded.
        ComponentRegistry.register(new ComponentDescriptor() {
            @Override
            public Class getComponentClass() { return componentClass; }
            @Override
            public String getName()         { return TYPE_NAME; }
        });
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Inspectable fields
    // ──────────────────────────────────────────────────────────────────────────
    @Inspectable
    private String filePath = "";

    /**
     * Saved script variables, null unless given to a constructor or captured on serialize;
     * restoreGlobalVariables does nothing while it is null.
     */
    @Inspectable
    public List<Variable> globalVariables = null;

    /**
     * When null or empty, getScriptName falls back to the file name taken from filePath.
     */
    @Inspectable
    private String className = "";

    // ──────────────────────────────────────────────────────────────────────────
    // Non-inspectable runtime state
    // ──────────────────────────────────────────────────────────────────────────
    public ScriptSource script;
    /**
     * Created lazily by getRuntimeComponent and handed to the script bindings and the print
     * handler.
     */
    public JAVARuntime.PythonComponent runtimeComponent;
    /**
     * Null after a successful load; holds the message text built by reportError after a failure.
     */
    public String errorOutput;
    /**
     * Chooses between doStart and doRepeat in update; resetState clears it so a reloaded script
     * starts again.
     */
    public boolean started = false;
    public Globals globals = null;
    /**
     * Set as soon as the module text compiles, even if running it then fails; update, restore and
     * capture all return early while it is null.
     */
    public LuaValue mainChunk = null;

    /**
     * Path the current script was fetched for, compared with filePath to detect a change.
     */
    public String loadedFilePath;

    // ──────────────────────────────────────────────────────────────────────────
    // Constructors
    // ──────────────────────────────────────────────────────────────────────────
    public PythonComponent() {
        super(TYPE_NAME);
    }

    public PythonComponent(String filePath) {
        super(TYPE_NAME);
        this.filePath = filePath;
    }

    public PythonComponent(String filePath, List<Variable> globalVariables) {
        super(TYPE_NAME);
        this.filePath        = filePath;
        this.globalVariables = globalVariables;
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Attach / lifecycle
    // ──────────────────────────────────────────────────────────────────────────
    @Override
    public void update(GameObject go, boolean isNotToCopy) {
        super.update(go, isNotToCopy);
        // The base update runs even for a null object, but the script logic needs one.
        if (go == null) return;

        // Returns at once when the path is unchanged, so this is cheap on most frames.
        loadScriptIfChanged();

        // No compiled chunk yet (no script, empty module or compile error), so there is nothing to
        // call.
        if (mainChunk == null) return;

        if (RenderStats.frameCount > 10L && EditorState.isPlaying()) {
            if (!started) {
                callLuaFunction("doStart");
                // Set even when doStart throws, because callLuaFunction logs and swallows errors,
                // so doStart is not retried.
                started = true;
            } else {
                callLuaFunction("doRepeat");
            }
        }
    }

    public final void loadScript() {
        // Fresh globals are built on every load, so values from an earlier load are discarded. The
        // chunk runs first so its functions exist before binding, print replacement and the
        // variable restore act on them; on any failure the later steps are skipped and the error
        // is logged and stored in errorOutput.
        try {
            globals   = LuaEngineHelper.createGlobals();
            mainChunk = globals.load(script.getModule().toString());
            mainChunk.call();

            LuaEngineHelper.bind(globals, gameObject, getRuntimeComponent());

            errorOutput = null;
            registerPrint();
            restoreGlobalVariables();
            notifyChanged();
        } catch (Throwable e) {
            logError("compiler", e);
            reportError(e);
        }
    }

    /**
     * Calls a named function in the Lua globals and logs errors.
     */
    public final void callLuaFunction(String name) {
        try {
            // Errors here are only logged; errorOutput is left as it was, unlike a load failure.
            LuaEngineHelper.invokeFunction(name, globals);
        } catch (Throwable e) {
            logError(name, e);
        }
    }

    public List<Variable> copyGlobalVariables() {
        // With a loaded script the values are read from the live script, otherwise from the saved
        // list; null entries are dropped and the rest pass through copy(). Returns an empty list
        // when neither source exists.
        List<Variable> result = new LinkedList<>();

        if (script != null) {
            List<Variable> live = VariableBinder.capture(script.getFunctions(), mainChunk, gameObject, globals);
            for (Variable v : live) {
                if (v != null) result.add(v.copy());
            }
        } else if (globalVariables != null) {
            for (Variable v : globalVariables) {
                if (v != null) result.add(v.copy());
            }
        }

        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        resetState();
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Error reporting
    // ──────────────────────────────────────────────────────────────────────────

    public final void reportError(Throwable e) {
        // Builds the message, adding " at line N" and the stripped source line when LuaErrors
        // finds a line. The index reads script.getLines() directly, while the printed number is
        // parsed from that line's own reference.
        errorOutput = "";
        String errMsg    = LuaErrors.getErrorMessage(e);
        int    errorLine = LuaErrors.getErrorLine(e);

        // A negative line means none was found, so only the message is shown.
        if (errorLine >= 0) {
            String code = LuaErrors.stripLineRefs(script.getLines()[errorLine].toString());
            errorOutput += errMsg + " at line "
                        + LuaErrors.parseLineRef(script.getLines()[errorLine].toString())
                        + "\nCode: " + code;
        } else {
            errorOutput += errMsg;
        }
        notifyChanged();
    }

    public final void logError(String modName, Throwable e) {
        // With logging disabled the log is cleared and nothing is printed.
        if (!Log2.isEnabled()) { Log2.clear(); return; }

        List<String> message = new ArrayList<>();
        // Header names the script as <name>.py and the owning object, or Unknown when the
        // component is detached.
        message.add(Log2.format("E/") + (Log2.tag("PYTHON")
                + (Log2.format(" [" + getScriptName() + ".py] at object "
                + (this.gameObject != null ? this.gameObject.getName() : "Unknown")))));
        message.add(Log2.format("at " + modName + ":"));

        String errMsg    = LuaErrors.getErrorMessage(e);
        int    errorLine = LuaErrors.getErrorLine(e);

        if (errorLine >= 0) {
            String code = LuaErrors.stripLineRefs(script.getLines()[errorLine].toString());
            message.add(Log2.format("Line[" + LuaErrors.parseLineRef(script.getLines()[errorLine].toString())
                    + "] " + errMsg));
            message.add(Log2.format("Code: " + code));
        } else {
            message.add(Log2.format("Error: " + errMsg));
        }

        // Java package prefixes are stripped from each trace line and the remaining "java" and
        // "lua" words become "python", so the trace reads in script terms; lines left blank are
        // dropped.
        List<String> trace = Log2.stackTraceLines(e);
        for (int c = 0; c < trace.size(); c++) {
            String lineTrace = "   " + trace.get(c);
            lineTrace = lineTrace.replace(".java.lang.", "");
            lineTrace = lineTrace.replace("java.lang.", "");
            lineTrace = lineTrace.replace("java.lang", "");
            lineTrace = lineTrace.replace(".java.", "");
            lineTrace = lineTrace.replace("java.", "");
            lineTrace = lineTrace.replace(".java", "");
            lineTrace = StringUtils.replaceAll(lineTrace, "java", "python");
            lineTrace = StringUtils.replaceAll(lineTrace, "lua", "python");
            if (!lineTrace.trim().isEmpty()) {
                // Checked against the unmodified trace line; the lexer error frame and every frame
                // after it are left out.
                if (trace.get(c).contains("at org.luaj.vm2.compiler.LexState.lexerror")) break;
                message.add(lineTrace);
            }
        }

        message.add(Log2.format("E/^^^"));
        Log2.print(message);
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Getters / Setters
    // ──────────────────────────────────────────────────────────────────────────

    /** Returns the effective script name (explicit className or derived from filePath). */
    public final String getScriptName() {
        if (className == null || className.isEmpty()) {
            return StringUtils.fileNameOf(filePath, true);
        }
        return className;
    }

    public Globals getGlobals() {
        return globals;
    }

    public LuaValue getMainChunk() {
        return mainChunk;
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Lua print override
    // ──────────────────────────────────────────────────────────────────────────

    public final void registerPrint() {
        // Sends script print output to the runtime component; as a OneArgFunction, only the first
        // argument is printed.
        OneArgFunction printHandler = new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue arg) {
                getRuntimeComponent().print(arg.tojstring());
                return LuaValue.NIL;
            }
        };
        // Needs globals to exist, which is why loadScript calls it after createGlobals.
        globals.set("print", printHandler);
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Helpers
    // ──────────────────────────────────────────────────────────────────────────

    public final void resetState() {
        // Clearing loadedFilePath makes the next loadScriptIfChanged reload even for the same
        // path. mainChunk is cleared with the script.
        loadedFilePath = null;
        mainChunk      = null;
        script         = null;
        started        = false;
        globals        = null;
    }

    public final void restoreGlobalVariables() {
        // Nothing to restore without saved values or a compiled chunk.
        if (globalVariables == null || mainChunk == null) return;
        VariableBinder.restore(
                script.getFunctions(),
                globalVariables,
                mainChunk,
                gameObject,
                globals
        );
    }

    public final void captureGlobalVariables() {
        // Replaces the saved list with live values; keeps the old list when no chunk is loaded.
        if (mainChunk == null) return;
        globalVariables = VariableBinder.capture(
                script.getFunctions(),
                mainChunk,
                gameObject,
                globals
        );
    }

    public final void loadScriptIfChanged() {
        // A null loadedFilePath, on first run or after resetState, forces a load even for the same
        // path.
        if (loadedFilePath != null && loadedFilePath.equals(filePath)) return;
        // Defers while PythonRuntime is starting; loadedFilePath stays unchanged, so a later
        // update retries.
        if (PythonRuntime.isStarting()) return;

        // Recorded before the lookup, so a missing or empty script is not looked up again until
        // the path changes or state is reset.
        loadedFilePath = filePath;
        script = PythonRuntime.getScript(loadedFilePath);

        if (script == null || script.getModule().isEmpty()) return;
        loadScript();
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Component overrides
    // ──────────────────────────────────────────────────────────────────────────

    @Override
    public void callFunction(String name, Object... args) {
        // Base dispatch runs first; the script function is then called with the same arguments
        // only once globals exist.
        super.callFunction(name, args);
        if (globals != null) {
            try {
                LuaEngineHelper.invokeFunction(name, globals, args);
            } catch (Throwable e) {
                logError(name, e);
            }
        }
    }

    @Override
    public Component clone() {
        // The clone gets the path, class name and current variable values but none of the runtime
        // state, so it loads its own script on its first update.
        PythonComponent spc = new PythonComponent(filePath, copyGlobalVariables());
        spc.className = className;
        return spc;
    }

    @Override
    public void onAssetReloaded(GameEvent event) {
        super.onAssetReloaded(event);
        if (event instanceof AssetReloadedEvent) {
            String assetPath = ((AssetReloadedEvent) event).path;
            // Only a reload of this component's own file resets state; the next update then loads
            // the new script.
            if (assetPath.equals(filePath)) {
                resetState();
            }
        }
    }

    @Override
    public com.google.gson.JsonElement serialize(Context hint) {
        // Refreshes globalVariables from the live script before the base class serializes.
        captureGlobalVariables();
        return super.serialize(hint);
    }

    @Override
    public String getTypeName() {
        return getScriptName();
    }

    @Override
    public ComponentKind getKind() {
        return ComponentKind.PythonComponent;
    }

    @Override
    public JAVARuntime.Component getRuntimeComponent() {
        if (runtimeComponent == null) {
            runtimeComponent = new JAVARuntime.PythonComponent(this);
        }
        return runtimeComponent;
    }

    @Override
    public void setRuntimeComponent(JAVARuntime.Component runtimeComponent) {
        // Throws ClassCastException for any other runtime component type.
        this.runtimeComponent = (JAVARuntime.PythonComponent) runtimeComponent;
    }
}
