/*
 * Extracts a bundled zip of compiled classes from app assets into a runtime folder on a background
 * thread. It copies each dex file into a cache directory under an rj_ prefix, loads the classes
 * named in a JSON dictionary through a DexClassLoader, and keeps them in a static registry.
 * Filters, components and material shaders are then made by instantiating registered classes and
 * reporting through callbacks. start launches the loader thread and attachActivity waits for it,
 * so lookups belong after attachActivity. The static helpers guard both shared lists by locking on
 * the list objects.
 */
package scripting;

import JAVARuntime.CameraFilter;
import JAVARuntime.Component;
import JAVARuntime.MaterialShader;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.gson.JsonSyntaxException;
import com.evnerio.granny7.Core.Components.JCompiler.ClassDic;
import com.evnerio.granny7.Core.Components.JCompiler.CompiledDictionary;

import dalvik.system.DexClassLoader;

import app.zip.ZipUtils;
import files.FileUtils;
import core.AssetRoot;
import assets.AssetLoader;
import scriptcomponents.ScriptComponent;
import lists.ListAccess;
import callbacks.FilterCallback;
import callbacks.ComponentCallback;
import callbacks.MaterialCallback;

import lombok.SneakyThrows;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ScriptRuntime {
    /**
     * Registered components; addComponent and initComponents also lock on it explicitly so their
     * check-then-act steps stay atomic.
     */
    public static final List<ScriptComponent> components = Collections.synchronizedList(new ArrayList());
    public static String logTag = "JCompiller";
    /**
     * Registry of loaded script classes, cleared and rebuilt by loadScripts and read by
     * ScriptLookup.
     */
    public static final ArrayList<PhysicsSync> scripts = new ArrayList<>();
    /**
     * Name of the folder under the platform root where the runtime zip is extracted.
     */
    public static String runtimePackage = "JAVARuntime";
    public static boolean loggingEnabled = true;

    /**
     * Set by start; if attachActivity runs before start, joining null throws a
     * NullPointerException that its catch prints.
     */
    public Thread loaderThread = null;
    /**
     * True once the dictionary was read and each of its classes attempted; false when the
     * dictionary or its class list is missing or extraction failed.
     */
    public boolean ready;
    public Activity activity;
    public Context context;
    public CompiledDictionary dictionary;
    /**
     * Set only when unzip reports success; loadScripts does nothing unless it is true.
     */
    public boolean extracted = false;

    /**
     * Filter used by collectDexPaths; dir is ignored and the suffix match is case-sensitive.
     */
    public static boolean isDexFile(File dir, String name) {
        return name.endsWith(".dex");
    }

    /**
     * Contains and add run under one lock, so a component already present by equals is not added
     * twice even with concurrent callers.
     */
    public static void addComponent(ScriptComponent component) {
        synchronized (components) {
            if (!components.contains(component)) {
                components.add(component);
            }
        }
    }

    public static void addScript(PhysicsSync script) {
        synchronized (scripts) {
            if (!scripts.contains(script)) {
                scripts.add(script);
            }
        }
    }

    public static void clearComponents() {
        synchronized (components) {
            components.clear();
        }
    }

    public static void clearScripts() {
        synchronized (scripts) {
            scripts.clear();
        }
    }

    public static boolean isEnabled() {
        return false;
    }

    public static boolean hasScripts() {
        synchronized (scripts) {
            return !scripts.isEmpty();
        }
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to count minus 1.
     */
    public static ScriptComponent getComponent(int i) {
        ScriptComponent component;
        synchronized (components) {
            component = components.get(i);
        }
        return component;
    }

    public static PhysicsSync getScript(int i) {
        PhysicsSync script;
        synchronized (scripts) {
            script = scripts.get(i);
        }
        return script;
    }

    public static int getComponentCount() {
        int size;
        synchronized (components) {
            size = components.size();
        }
        return size;
    }

    public static int getScriptCount() {
        int size;
        synchronized (scripts) {
            size = scripts.size();
        }
        return size;
    }

    /**
     * Returns the source file path of the first script whose loaded class is cls, or null.
     */
    public String getNameForClass(Class cls) {
        for (int i = 0; i < scripts.size(); i++) {
            PhysicsSync script = ListAccess.get(i, scripts);
            if (script.scriptClass == cls) {
                return script.source.filePath;
            }
        }
        return null;
    }

    /**
     * Removes every occurrence of the prefix, not only a leading one; "JAVARuntime.Player" becomes
     * "Player".
     */
    public static String stripPackagePrefix(String str) {
        return str.contains("JAVARuntime.") ? str.replace("JAVARuntime.", "") : str;
    }

    /**
     * Builds menu entries by constructing every script with its no-argument constructor and
     * keeping those whose instance is a CameraFilter.
     */
    public List<FilterItem> getFilterItems() {
        LinkedList items = new LinkedList();
        for (PhysicsSync script : scripts) {
            Object obj = null;
            try {
                if (!(script == null || script.scriptClass == null)) {
                    // A throwaway instance is made for every script, so each constructor runs even
                    // for classes that are not filters.
                    obj = script.scriptClass.newInstance();
                }
            } catch (IllegalAccessException | InstantiationException | NoClassDefFoundError | NoSuchMethodError e) {
                try {
                    e.printStackTrace();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            } catch (Exception | Error e3) {
            }
            try {
                if (!(obj == null || obj == CameraFilter.class || !CameraFilter.class.isAssignableFrom(obj.getClass()))) {
                    String filterMenu = ((CameraFilter) obj).getFilterMenu();
                    if (filterMenu == null) {
                        filterMenu = "";
                    }
                    // Example: menu "Effects/" with class "Blur" gives "Effects//Blur", which the
                    // replace below reduces to "Effects/Blur"; a null or empty menu gives "/Blur",
                    // trimmed to "Blur".
                    String path = filterMenu + "/" + script.className;
                    if (path.startsWith("/")) {
                        path = path.substring(1);
                    }
                    items.add(new FilterItem(script.className, path.replace("//", "/"), script.scriptClass));
                }
            } catch (Exception e4) {
                e4.printStackTrace();
            }
        }
        return items;
    }

    /**
     * Returns the absolute paths of the rj_ dex files in dexDir, making each read-only first; any
     * file that cannot be made read-only aborts with a RuntimeException.
     */
    public final String[] collectDexPaths(File dexDir) {
        File[] dexFiles = dexDir.listFiles((dir, name) -> isDexFile(dir, name));
        List paths = new ArrayList();
        for (File file : dexFiles) {
            if (file.getName().startsWith("rj_")) {
                // Recent Android versions refuse to load writable dex files through
                // DexClassLoader, which is why each path must be read-only first.
                if (!file.setReadOnly()) {
                    throw new RuntimeException("Failed to set readonly " + file.getAbsolutePath());
                }
                paths.add(file.getAbsolutePath());
            }
        }
        return (String[]) paths.toArray(new String[0]);
    }

    /**
     * Acts only after a successful extraction: refreshes the cached rj_ dex copies, builds one
     * class loader over them and rebuilds the scripts registry from the dictionary.
     */
    public void loadScripts() {
        File file = new File(AssetRoot.Platform.instance.getRootPath(this.context) + "/" + runtimePackage + "/");
        if (this.extracted) {
            File dexDir = new DexCache().getDirectory();
            // Deleting the old rj_ copies first keeps dex files from an earlier run out of the
            // loader's path.
            for (File oldDex : dexDir.listFiles()) {
                if (!oldDex.isDirectory() && oldDex.getName().endsWith(".dex")) {
                    if (oldDex.getName().startsWith("rj_")) {
                        oldDex.delete();
                    }
                }
            }
            File[] listFiles = file.listFiles();
            if (listFiles != null) {
                for (File dexFile : listFiles) {
                    if (dexFile.getName().endsWith(".dex")) {
                        // The rj_ prefix marks cache copies so the cleanup above and
                        // collectDexPaths touch only these files.
                        File copy = new File(dexDir, "rj_" + dexFile.getName());
                        FileUtils.copyFile(dexFile, copy);
                        boolean readOnly = copy.setReadOnly();
                        if (!readOnly) {
                            throw new RuntimeException("Failed to set readonly " + copy.getAbsolutePath());
                        }
                    }
                }
            }
            // Paths are joined with the platform path separator as DexClassLoader expects; using
            // Component's loader as parent makes script classes resolve runtime API types to the
            // app's own classes.
            DexClassLoader dexClassLoader = new DexClassLoader(String.join(File.pathSeparator, collectDexPaths(dexDir)), file.getAbsolutePath(), null, Component.class.getClassLoader());
            // From here until the loop finishes, lookups see an empty or partial registry.
            clearScripts();
            if (this.dictionary == null || this.dictionary.javaScripts == null) {
                this.ready = false;
            } else {
                Iterator<ClassDic> it = this.dictionary.javaScripts.iterator();
                while (it.hasNext()) {
                    ClassDic next = it.next();
                    try {
                        // Dictionary names lack the package, so the JAVARuntime. prefix is added
                        // for loading while the registry keeps the short name that findScriptClass
                        // matches.
                        Class loaded = dexClassLoader.loadClass("JAVARuntime." + next.className);
                        synchronized (scripts) {
                            scripts.add(new PhysicsSync(new ScriptSource(next.filePath, next.metaFolder, next.className), next.className, loaded));
                        }
                    } catch (Exception e2) {
                        log("Error while instanciating class: " + e2.getMessage());
                        e2.printStackTrace();
                    }
                }
                this.ready = true;
            }
            // Runs even when the dictionary was missing; with an empty registry it does nothing.
            initComponents();
        }
    }

    public final void log(String msg) {
        // Debug output goes to logTag only while loggingEnabled is set.
        if (loggingEnabled) {
            Log.d(logTag, msg);
        }
    }

    /**
     * Runs extraction and loading off the calling thread, initialising FileUtils on that thread
     * before the extraction that uses it.
     */
    public void start(Context context) {
        this.context = context;
        (this.loaderThread = new Thread() {
            @Override
            public void run() {
                FileUtils.initialize(context);
                ScriptRuntime.this.extractAndLoad();
            }
        }).start();
    }

    /**
     * Blocks until the loader thread ends, so the registry is filled, or loading has failed, when
     * this returns.
     */
    public void attachActivity(Activity activity) {
        this.activity = activity;
        try {
            this.loaderThread.join();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lombok's SneakyThrows lets checked exceptions from the steps outside the try blocks escape
     * without a throws clause.
     */
    @SneakyThrows
    public void extractAndLoad() {
        File file = new File(AssetRoot.Platform.instance.getRootPath(this.context) + "/" + runtimePackage + "/");
        File zipFile = new File(file.getAbsolutePath() + "/javaruntime.zip");
        // Wiping the folder first means only dex files from this extraction can be copied into the
        // cache.
        FileUtils.clean(file);
        if (!file.exists()) {
            file.mkdirs();
        }
        BufferedInputStream inputStream = null;
        try {
            inputStream = new BufferedInputStream(this.context.getAssets().open("compiled/javaruntime.zip"));
            FileUtils.copyStream(inputStream, zipFile);
            // An unsuccessful unzip raises nothing here; extracted stays false and loadScripts
            // then does nothing.
            if (ZipUtils.unzip(zipFile.getAbsolutePath(), file.getAbsolutePath() + "/", null)) {
                this.extracted = true;
            }
        } catch (Exception e3) {
            // A failure in copying or unzipping resets the state and returns before the dictionary
            // is read.
            e3.printStackTrace();
            clearScripts();
            this.ready = false;
            this.extracted = false;
            return;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
        }
        try {
            // A malformed dictionary is only printed; dictionary keeps its previous value,
            // possibly null, and loadScripts then leaves ready false.
            this.dictionary = AssetLoader.getGson().fromJson(AssetLoader.readAsset("compiled/rtdic.config", this.context).toString(), CompiledDictionary.class);
        } catch (JsonSyntaxException e2) {
            e2.printStackTrace();
        }
        loadScripts();
    }

    /**
     * Constructs each loaded script class that no registered component already reports by class
     * name, and discards the instance, so only the constructor's own effects remain.
     */
    public void initComponents() {
        if (scripts.size() != 0) {
            synchronized (components) {
                for (int i = 0; i < scripts.size(); i++) {
                    PhysicsSync script = scripts.get(i);
                    try {
                        if (!(script == null || script.scriptClass == null)) {
                            // getName is fully qualified, for example "JAVARuntime.Player", so a
                            // component must report that same form to count as registered.
                            String name = script.scriptClass.getName();
                            boolean registered = false;
                            int j = 0;
                            while (true) {
                                if (j < components.size()) {
                                    if (components.get(j).getClassName().equals(name)) {
                                        registered = true;
                                        break;
                                    }
                                    j++;
                                } else {
                                    break;
                                }
                            }
                            if (!registered) {
                                script.scriptClass.newInstance();
                            }
                        }
                    } catch (Exception | Error e) {
                    }
                }
            }
        }
    }

    /**
     * Accepts a name with or without the JAVARuntime. prefix and matches it against the short
     * names stored by loadScripts; returns null when the class is not loaded.
     */
    public Class findScriptClass(String className) {
        String packagePrefixlessClassName = ScriptRuntime.stripPackagePrefix(className);
        for (PhysicsSync script : scripts) {
            if (script.className.equals(packagePrefixlessClassName)) {
                return script.scriptClass;
            }
        }
        return null;
    }

    /**
     * Constructs the named script and passes it to onFilterReady if it is a CameraFilter; every
     * failure and the not-found case go to onError, and a null callback silences them.
     */
    public void instantiateScript(String className, FilterCallback callback) {
        for (int i = 0; i < scripts.size(); i++) {
            PhysicsSync script = ListAccess.get(i, scripts);
            if (script != null && script.className.equals(className)) {
                Object newInstance;
                try {
                    newInstance = script.scriptClass.newInstance();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        // Common reflection failures map to fixed user-facing messages; other
                        // exceptions and errors are reported with their toString text.
                        callback.onError("Class must have a zero argument constructor");
                    }
                    return;
                } catch (IllegalAccessException e2) {
                    if (callback != null) {
                        callback.onError("Class must be public and inside JavaRuntime package");
                    }
                    return;
                } catch (NoClassDefFoundError e3) {
                    e3.printStackTrace();
                    if (callback != null) {
                        callback.onError("java.lang.NoClassDefFoundError");
                    }
                    return;
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError(e.toString());
                    }
                    return;
                } catch (Error er) {
                    if (callback != null) {
                        callback.onError(er.toString());
                    }
                    return;
                }
                if (newInstance != null && newInstance != CameraFilter.class && CameraFilter.class.isAssignableFrom(newInstance.getClass())) {
                    if (callback != null) {
                        callback.onFilterReady((CameraFilter) newInstance, script.scriptClass);
                    }
                } else if (callback != null) {
                    callback.onError("Java class doesn't extends Component");
                }
                // The first name match ends the search whether or not it produced a filter, so
                // later entries with the same name are never tried.
                return;
            }
        }
        if (callback != null) {
            callback.onError("Script not found");
        }
    }

    /**
     * Follows the same flow as instantiateScript, but checks that the instance is a Component and
     * also passes the script's source to the callback.
     */
    public void instantiateComponent(String className, ComponentCallback componentCallback) {
        for (int i = 0; i < scripts.size(); i++) {
            PhysicsSync script = ListAccess.get(i, scripts);
            if (script.className.equals(className)) {
                Object newInstance;
                try {
                    newInstance = script.scriptClass.newInstance();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                    if (componentCallback != null) {
                        componentCallback.onError("Class must have a zero argument constructor");
                    }
                    return;
                } catch (IllegalAccessException e2) {
                    if (componentCallback != null) {
                        componentCallback.onError("Class must be public and inside JavaRuntime package");
                    }
                    return;
                } catch (NoClassDefFoundError e3) {
                    e3.printStackTrace();
                    if (componentCallback != null) {
                        componentCallback.onError("java.lang.NoClassDefFoundError");
                    }
                    return;
                } catch (Exception e) {
                    if (componentCallback != null) {
                        componentCallback.onError(e.toString());
                    }
                    return;
                } catch (Error er) {
                    if (componentCallback != null) {
                        componentCallback.onError(er.toString());
                    }
                    return;
                }
                if (newInstance != null && newInstance != Component.class && Component.class.isAssignableFrom(newInstance.getClass())) {
                    if (componentCallback != null) {
                        componentCallback.onComponent((Component) newInstance, script.scriptClass, script.source);
                    }
                } else if (componentCallback != null) {
                    componentCallback.onError("Java class doesn't extends Component");
                }
                // As with filters, the first name match ends the search regardless of the outcome.
                return;
            }
        }
        if (componentCallback != null) {
            componentCallback.onError("Script not found");
        }
    }

    /**
     * Constructs scripts in registry order until one is a MaterialShader whose shader name equals
     * materialname ignoring case; returns true after reporting it, or false after the not-found
     * message.
     */
    public boolean findShader(String materialname, MaterialCallback materialCallback) {
        for (int i = 0; i < scripts.size(); i++) {
            PhysicsSync script = ListAccess.get(i, scripts);
            Object newInstance = null;
            try {
                if (script != null) {
                    // Each candidate is built before its type is known, so every script ahead of
                    // the match is constructed and discarded on each lookup.
                    newInstance = script.scriptClass.newInstance();
                }
            } catch (InstantiationException | IllegalAccessException e) { // ignore
            } catch (NoClassDefFoundError e2) {
                e2.printStackTrace();
            } catch (Exception e3) {
                e3.printStackTrace();
            } catch (Error er) {
                er.printStackTrace();
            }
            // A failed construction leaves newInstance null, so that script is passed over and the
            // loop continues.
            if (newInstance != null && newInstance != MaterialShader.class && MaterialShader.class.isAssignableFrom(newInstance.getClass())) {
                MaterialShader materialShader = (MaterialShader) newInstance;
                if (materialShader.getShaderName().equalsIgnoreCase(materialname)) {
                    if (materialCallback != null) {
                        materialCallback.onMaterial(materialShader, script.scriptClass, script.source.filePath);
                    }
                    return true;
                }
            }
        }
        if (materialCallback != null) {
            materialCallback.onError("Script not found, check that the script compiled without errors. When it is compiled it will appear here, it is not necessary to remove and put it again!\nThe settings of the variables are still saved.");
        }
        return false;
    }
}
