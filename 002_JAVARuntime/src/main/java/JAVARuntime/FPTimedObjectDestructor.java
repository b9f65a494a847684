/*
 * Destroys its own object once the summed Math.bySecond values reach lifeTime, which defaults to
 * 3, checking on every repeat call.
 */
package JAVARuntime;

public class FPTimedObjectDestructor extends Component {

    public float lifeTime = 3.0f;
    private float timer = 0f;

    @Override
    public String getComponentMenu ()
    { return "AFPP"; }

    @Override
    public void repeat ()
    {
        timer += Math.bySecond ();
        if (timer >= lifeTime)
        { myObject.destroy (); }
    }

}
