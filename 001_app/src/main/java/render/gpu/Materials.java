package render.gpu;

import materials.MaterialFactory;
import app.shader2.MaterialShaderBuilder;
import app.skybox2.SkyboxMaterialFactory;

public class Materials
{
    public MaterialShaderBuilder primary;
    public MaterialShaderBuilder secondary;
    public MaterialShaderBuilder tertiary;
    /**
     * primary (simple skybox) and tertiary (atmospheric skybox) come from the skybox factories,
     * secondary from MaterialFactory; all are built on construction.
     */
    public Materials()
    {
        primary = SkyboxMaterialFactory.create();
        secondary = MaterialFactory.create();
        tertiary = app.skybox.SkyboxMaterialFactory.createSkyboxMaterial();

    }
}
