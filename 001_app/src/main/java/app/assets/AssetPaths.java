package app.assets;

import android.content.Context;

import host.EngineHost;

import app.files.FileDeleter;

import app.loader.LoaderStore;

import core.AssetRoot;

public class AssetPaths {

    public static FileDeleter assetStore = new FileDeleter();
    public static LoaderStore loaderStore = new LoaderStore();
    public static String compiledPrefix = "";
    public static AssetRoot root = AssetRoot.instance;

    /**
     * The packaged game is the compiled one: the prefix CompiledPlayer checks is set.
     */
    public static void init() {
        useCompiledPrefix();
    }

    /**
     * The folder on the device where the project's own writable files live.
     */
    public static String getBasePath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    public static String getAssetPath() {
        return AssetPaths.resolveAssetPath(EngineHost.getContext());
    }

    /**
     * Ignores context; always returns the same fixed path.
     */
    public static String resolveAssetPath(Context context) {
        return "@@ASSET@@/compiled";
    }

    public static String getCompiledPrefix() {
        return AssetPaths.compiledPrefix;
    }

    /**
     * compiledPrefix stays empty until this is called; nothing in this class sets it back.
     */
    public static void useCompiledPrefix() {
        AssetPaths.compiledPrefix = "@compiled@";
    }
}
