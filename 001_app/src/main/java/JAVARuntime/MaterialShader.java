package JAVARuntime;

/**
 * Base of the game's material shader scripts, found by their shader name.
 */
public class MaterialShader {

    /**
     * The engine wrapper running this script; set by the engine before each hook runs.
     */
    public transient com.evnerio.granny7.Engines.Graphics.RuntimeShading.MaterialShader materialShader;

    /**
     * The material the shader is drawing; set by the engine before each hook runs.
     */
    public transient Material material;

    public String getShaderName() {
        return getClass().getSimpleName();
    }

    /**
     * The folder of the script file this shader was loaded from, so files beside it can be
     * opened by name: "Shaders/Water.java" gives "Shaders". Null until the engine has linked the
     * script to its wrapper.
     */
    public String getShaderFolderLocation() {
        if (materialShader == null || materialShader.sourcePath == null) return null;
        String folder = new java.io.File(materialShader.sourcePath).getParent();
        return folder != null ? folder : "";
    }

    public void setMaterial(Material material) {
        this.material = material;
    }

    /**
     * The lowest OpenGL ES version the shader runs on (2.0, 3.0, 3.1). On a device below it the
     * hooks get a null OGLES.
     */
    public float getMinimalSupportedOGL() {
        return 2.0f;
    }

    /**
     * Whether the log line about an unsupported OpenGL ES version is left out.
     */
    public boolean hideMinimalSupportedOGLError() {
        return false;
    }

    /**
     * Whether the material is drawn by the transparent pass.
     */
    public boolean drawInTransparentRenderer() {
        return false;
    }

    /**
     * Script hooks, run on the engine thread: start once for a newly assigned shader, preRender
     * on the later frames, render with the meshes and lights of each pass that draws the
     * material, posRender after the frame was drawn.
     */
    public void start() {
    }

    public void preRender(OGLES ogles) {
    }

    public void render(OGLES ogles, Camera camera, MSRenderData renderData) {
    }

    public void posRender(OGLES ogles) {
    }
}
