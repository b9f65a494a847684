package render.gpu;

import materials.MaterialFactory;
import app.shader2.MaterialShaderBuilder;
import skybox.SkyboxMaterialFactory;

public class Materials
{
    public MaterialShaderBuilder primary;
    public MaterialShaderBuilder secondary;
    public MaterialShaderBuilder tertiary;
    /**
     * primary and tertiary come from the skybox factory, secondary from MaterialFactory; all are
     * built on construction.
     */
    public Materials()
    {
        primary = SkyboxMaterialFactory.create();
        secondary = MaterialFactory.create();
        tertiary = SkyboxMaterialFactory.create();

    }
}
