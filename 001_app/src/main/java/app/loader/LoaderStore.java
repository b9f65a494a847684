package app.loader;

/**
 * The loader store of the asset paths (AssetPaths.loaderStore).
 */
public class LoaderStore {
}
