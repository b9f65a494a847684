/*
 * Spins its object around the Y axis at 45 per second, each frame.
 */
package JAVARuntime;

public class pickupsystem extends Component{

    public void start(){}

    public void repeat(){
        myObject.getTransform().rotateInSeconds(0,45,0);
    }

    public void disabledRepeat(){}

}
