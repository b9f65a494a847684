/*
 * Moves its own object each frame on X and Z by the joystick axis times speed through
 * moveInSeconds; the default speed of 0 keeps it still.
 */
package JAVARuntime;

public class joystick extends Component {

    public SUIButton name = null;
    public float x =0f;
    public float y =0f;
    public float speed = 0f;

    public void start(){

    }

    public void repeat(){

        x = Input.registerAxis("joystick").getValue().getX();
        y = Input.registerAxis("joystick").getValue().getY();
        x = x * speed;
        y = y * speed;

        myObject.getTransform().moveInSeconds(x, 0, y);
    }

    public void disabledRepeat(){

    }
}
