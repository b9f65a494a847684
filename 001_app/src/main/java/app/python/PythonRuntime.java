/*
 * Keeps a process-wide list of ScriptSource objects, one per path, plus a starting flag. init
 * starts a low-priority thread that sets the flag and then clears it; getScript spins until the
 * flag is clear, then returns the cached script for the path or loads and caches a new one.
 * reloadScript reloads a cached script in place or adds a new one. getScriptCount and getScriptAt
 * let PythonToLuaTranspiler look at the loaded paths. The methods here lock on the list and on the
 * flag object themselves.
 */
package app.python;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PythonRuntime {
    /**
     * Shared across the process; every method here that touches it synchronizes on this list.
     */
    public final static List<ScriptSource> scripts = new ArrayList<>();
    public final static AtomicBoolean starting = new AtomicBoolean();

    public static AtomicBoolean getStartingFlag() {
        return starting;
    }

    public static ScriptSource getScript(String Path) {
        // wait until the runtime has finished starting
        while (true) {
            // Loops without sleeping until the start thread clears the flag.
            synchronized (starting) {
                if (!starting.get())
                    break;
            }
        }
        // Lookup and add happen under one lock, so two callers asking for the same new path get a
        // single ScriptSource; loadPath reads and transpiles the file while holding this lock.
        synchronized (scripts) {
            for (int i = 0; i < scripts.size(); i++) {
                ScriptSource script = scripts.get(i);
                if (script.getPath().equals(Path))
                    return script;
            }
            ScriptSource script = new ScriptSource();
            script.loadPath(Path);
            scripts.add(script);
            return script;
        }
    }

    public static int getExitCode() {
        return 0;
    }

    public static void init(Context context) {
        startPythonThread();
    }

    public static boolean isStarting() {
        synchronized (starting) {
            return starting.get();
        }
    }

    /**
     * Reads the asset line by line and ends each line with "\n"; on an IOException it returns
     * whatever was read before the failure, which may be empty.
     */
    public static StringBuffer readAssetText(String filename, Context context) {
        StringBuffer fileContent = new StringBuffer("");
        BufferedReader reader = null;
        try {
            AssetManager assetManager = context.getAssets();
            InputStream is = null;
            if (assetManager != null)
                is = assetManager.open(filename);

            reader = new BufferedReader(new InputStreamReader(is));

            String text;
            while ((text = reader.readLine()) != null) {
                fileContent.append(text).append("\n");
            }

            reader.close();
            is.close();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return fileContent;
    }

    public static void startPythonThread() {
        // Set before the thread starts, so a getScript call made right after init already waits.
        synchronized (starting) {
            starting.set(true);
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (getStartingFlag()) {
                    getStartingFlag().set(true);
                }
                synchronized (getStartingFlag()) {
                    getStartingFlag().set(false);
                }
            }
        });
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.setName("Python-Start");
        thread.start();
    }

    /**
     * Unlike getScript, this does not wait for the starting flag and returns nothing.
     */
    public static void reloadScript(String path) {
        synchronized (scripts) {
            for (int i = 0; i < scripts.size(); i++) {
                ScriptSource script = scripts.get(i);
                if (script.getPath().equals(path)) {
                    script.reload();
                    return;
                }
            }
            ScriptSource script = new ScriptSource();
            script.loadPath(path);
            scripts.add(script);
        }
    }

    public static ScriptSource getScriptAt(int index) {
        synchronized (scripts) {
            return scripts.get(index);
        }
    }

    public static int getScriptCount() {
        synchronized (scripts) {
            return scripts.size();
        }
    }
}
