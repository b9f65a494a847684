/*
 * Turns its object around Y at a rate of the "slide" axis's X value times speed, per second.
 */
package JAVARuntime;

public class slide extends Component{
    
    public float x = 0;
    
    public float speed = 0f;

    public void start(){}

    public void repeat(){
        x=Input.getAxis("slide").getValue().getX();
        x*=speed;
        
      myObject.getTransform().rotateInSeconds(0,x,0);   
            
    }

    public void disabledRepeat(){}

}
