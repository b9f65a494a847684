package core;

/**
 * Holds the engine core's one instance.
 */
public class AssetRootHolder {
    public static final AssetRoot instance = AssetRoot.instance;
}
