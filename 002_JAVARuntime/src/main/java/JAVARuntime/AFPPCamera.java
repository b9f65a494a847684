package JAVARuntime;

///<summary>
/// !AFPP COMPONENT!
/// This Camera component is made to work with the AFPP player components
///</summary>
public class AFPPCamera extends Component
{
    ///<summary> Current pitch angle of the camera </summary>
    public float currentAngle;

    ///<summary> Angle offset added during calculations </summary>
    public float offset = 0;

    ///<summary> Angle that the camera is unable to pass </summary>
    @Hide public float minAngle = -80;

    ///<summary> Angle that the camera is unable to pass </summary>
    @Hide public float maxAngle = 80;

    ///<summary> Last known direction used in calculations </summary>
    private final Vector3 dir = new Vector3();

    public String getComponentMenu()
    {
        return "AFPP";
    }
    
    /**
     * Clamps before building the direction, so pitch pushed past a limit is dropped from
     * currentAngle rather than held in reserve.
     */
    public void set()
    {
        currentAngle = Math.clamp(minAngle, currentAngle, maxAngle);

        // With angle plus offset at 0, dir is (0, 0, 1), straight ahead along local Z.
        float zt = (float)Math.cos(currentAngle + offset);
        float yt = (float)Math.sin(currentAngle + offset);

        dir.set(0, yt, zt);
        myObject.getRotation().localLookTo(dir);
    }
}
