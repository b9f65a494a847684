package JAVARuntime;

/**
 * Type defaults to CONCRETE; FPEditorUtils can overwrite it.
 */
public class FPSoundMaterial extends Component
{
    ///<summary> Type of this sound material </summary>
    public FPSoundMaterialType type = FPSoundMaterialType.CONCRETE;

    public String getComponentMenu()
    {
        return "AFPP";
    }
}
