/*
 * Assigns a sound material type to an object by editing its FPSoundMaterial, or by adding one when
 * the object has a Collider. It can optionally apply the same type to every descendant.
 */
package JAVARuntime;

public class FPEditorUtils
{
    public static void defineSoundMaterial(SpatialObject so, FPSoundMaterialType type, boolean recursive)
    {
        FPSoundMaterial sm = (FPSoundMaterial) so.findComponent(FPSoundMaterial.class);
        if(sm != null) sm.type = type;
        else
        {
            if(so.findComponent(Collider.class) != null)
            {
                sm = new FPSoundMaterial();
                sm.type = type;
                so.addComponent(sm);
            }
        }

        // Children are visited depth first.
        if(recursive)
        for(int i = 0; i < so.getChildCount(); i++)
        {
            defineSoundMaterial(so.getChildAt(i), type, recursive);
        }
    }
}
