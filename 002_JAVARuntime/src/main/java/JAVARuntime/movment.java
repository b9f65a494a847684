/*
 * Drives a character body from an on-screen joystick and turns the object and its camera from a
 * slide area each frame.
 */
package JAVARuntime;

public class movment extends Component{

    public SpatialObject camera;
    public Characterbody cb;
    
    public SUISlideArea suislide;
    public SUIJoystick joystick;
    
    public float velX;
    public float velY;
    
    public String getComponentMenu(){
		return "Player";
	}
	
    public movment(){}

    @Override
    public void start(){
        // The object's physics entity must be a Characterbody, or this cast fails.
        cb=(Characterbody)myObject.getPhysics().getPhysicsEntity();
    }
    
    @Override
    public void repeat(){
        // A joystick Y of 0.5 with velY 4 gives a forward speed of 2.
        cb.setForwardSpeed(joystick.getValue().getY()*velY);
        cb.setSideSpeed(joystick.getValue().getX()*velX);
        
        myObject.rotateInSeconds(0,suislide.getAxis().getValue().getX()*-15,0);
        
        camera.rotateInSeconds(suislide.getAxis().getValue().getY()*5,0,0);
    }
}
