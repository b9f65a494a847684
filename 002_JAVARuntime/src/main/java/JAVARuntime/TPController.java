/*
 * Third-person control. While the joystick key is held, the body moves forward at move speed and
 * turns toward pivot, which is placed from the joystick axis; otherwise the body stops. The slide
 * axis either zooms the camera distance, clamped to 3..10, or orbits the camera by changing slideX
 * and slideY, with slideY clamped to -minAngle..maxAngle.
 */
package JAVARuntime;

public class TPController extends Component {

    public float move = 4f, slide = 0.2f, blend = 0.3f, minAngle = 90.0f, maxAngle = 90.0f;

    public SpatialObject pivot, cam, camViewObject;

    private float slideX;
    private float slideY;

    private float camView = 3.0f;

    public Characterbody cb;
    private boolean viewSlide;

    private Vector3 camPos = new Vector3 ();
    private Vector3 camViewPos = new Vector3 ();
    private Quaternion camRot = new Quaternion ();

    public void start()
    { cb = (Characterbody) myObject.getPhysics ().getPhysicsEntity (); }

    public void repeat()
    {
        if (Input.getKey ("joystick").isPressed ())
        {
            cb.setSideSpeed (0.0f);

            cb.setForwardSpeed (move);
            myObject.getTransform ().lerpLookToIgnoreY (pivot, 0.1f);

            viewSlide = false;
            pivot.getTransform ().setPosition (-Input.getAxis ("joystick").getValue ().getX (), 0.0f, Input.getAxis ("joystick").getValue ().getY ());
        }
        else
        {
            cb.setForwardSpeed (0.0f);
            viewSlide = true;
        }

        if (Input.getKey ("jump").isPressed ())
        { cb.jump (); }

        // Zoom applies only while touch 1 is held and the body is idle. A slide Y of 1 adds 0.2 to
        // camView per frame.
        if (Input.getTouch (1).isPressed () && viewSlide)
        { camView += Input.getAxis ("slide").getValue ().getY () * slide; }

        else
        {
            slideX -= Input.getAxis ("slide").getValue ().getX () * slide;
            slideY += Input.getAxis ("slide").getValue ().getY () * slide;
        }

        camView = Math.clamp (3.0f, camView, 10.0f);
        slideY = Math.clamp (-minAngle, slideY, maxAngle);

        // The camera takes camPos before camPos is refreshed from the body, so it trails by one
        // frame. Rotation and view position likewise blend toward targets set in the previous
        // frame.
        cam.getTransform ().setPosition (camPos);
        camPos.setX (myObject.getTransform ().getPosition ().getX ());
        camPos.setY (myObject.getTransform ().getPosition ().getY ());
        camPos.setZ (myObject.getTransform ().getPosition ().getZ ());
        cam.getTransform ().getRotation ().blend (camRot, blend);
        camRot.setX (slideY);
        camRot.setY (slideX);

        camViewObject.getTransform ().getPosition ().blend (camViewPos, 0.1f);
        camViewPos.setZ (-camView);
    }
}
