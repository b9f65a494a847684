package render.gpu;

import JAVARuntime.OGLES;
import JAVARuntime.OGLES2;
import JAVARuntime.OGLES3;
import JAVARuntime.OGLES31;

import core.AssetRoot;

/**
 * The name-based GL wrapper engine passes share, matching the GL version of the context.
 */
public class GlesProvider {
    public static OGLES instance;

    /**
     * Built on the first call for the version the renderer detected, then reused.
     */
    public static OGLES getInstance() {
        if (instance == null) {
            switch (AssetRoot.engine.renderer.glVersion) {
                case GL2:
                    instance = new OGLES2(null);
                    break;
                case GL3:
                    instance = new OGLES3(null);
                    break;
                case GL31:
                    instance = new OGLES31(null);
                    break;
                default:
                    throw new IllegalArgumentException("The OGL Version: " + AssetRoot.engine.renderer.glVersion + " was not registered here!");
            }
        }
        return instance;
    }
}
