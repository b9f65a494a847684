/*
 * Pitches its object from the "slide" axis Y value, keeping the accumulated angle between minangle
 * and maxangle.
 */
package JAVARuntime;

public class verticalrotation extends Component{
    
    
   
    public float rotY = 0f;
    
    public float minangle = 0f;
    public float maxangle = 0f;
    
    public float angle = 0f;
    
    
    public String axisName = "slide";
    
    public float sin = 0f;
    public float cos = 0f;
    
    public Axis axis = null;

    public void start(){}

    public void repeat(){
            angle+=Input.getAxis("slide").getValue().getY()*rotY*Math.bySecond();
            angle = Math.clamp(minangle,angle,maxangle);
            // The look direction (0, sin(-angle), cos(-angle)) stays in the Y-Z plane, so only the
            // pitch changes; an angle of 0 gives (0,0,1), looking along +Z.
            sin = Math.sin(Math.negative(angle));
            cos = Math.cos(Math.negative(angle));
            myObject.getTransform().getRotation().selfLookTo(new Vector3(0,sin,cos));
            if(axis == null){
                axis = Input.getAxis(axisName);
            }
    }

    public void disabledRepeat(){}

}
