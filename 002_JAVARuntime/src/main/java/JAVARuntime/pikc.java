/*
 * Spins its object at 45 per second around both X and Y.
 */
package JAVARuntime;

public class pikc extends Component{

    public void start(){}

    public void repeat(){
        myObject.rotateInSeconds(45,45,0);
    }

}
