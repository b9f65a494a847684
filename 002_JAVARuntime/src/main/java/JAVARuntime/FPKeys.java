/*
 * Supplies player input by name: repeat passes the configured key and axis names to four handlers,
 * and the IFPController getters read the Key or Axis that each handler resolves from Input and
 * caches. A handler drops its cached object whenever the name changes, so a renamed field takes
 * effect on the next lookup.
 */
package JAVARuntime;

public class FPKeys extends Component implements IFPController
{
    public String walkJoystickAxisName = "joystick";
    public String slideAxisName = "slide";
    
    public String jumpButtonKey = "jump";
    public String runButtonKey = "run";

    /**
     * Handlers start with an empty name, which the first repeat replaces with the configured one.
     */
    private final KeyHandler runKey = new KeyHandler("");
    private final KeyHandler jumpKey = new KeyHandler("");

    private final AxisHandler walkJoy = new AxisHandler("");
    private final AxisHandler slideAxis = new AxisHandler("");

    public String getComponentMenu()
    {
        return "AFPP";
    }

    public void repeat()
    {
        runKey.update(runButtonKey);
        jumpKey.update(jumpButtonKey);

        walkJoy.update(walkJoystickAxisName);
        slideAxis.update(slideAxisName);
    }

    @Override
    public Vector2 getWalkDir()
    {
        Axis walkAxis = walkJoy.get();
        // Returns null, not a zero vector, when the axis isn't found, so callers must handle that
        // case.
        return walkAxis == null ? null : walkAxis.getValue();
    }

    @Override
    public Vector2 getSlideAxis()
    {
        Axis slideAxisObj = slideAxis.get();
        return slideAxisObj == null ? null : slideAxisObj.getValue();
    }

    @Override
    public boolean wantJump()
    {
        Key jKey = jumpKey.get();
        // A key counts when it is either down or pressed, and a missing key means no jump.
        return jKey != null && (jKey.isDown() || jKey.isPressed());
    }

    @Override
    public boolean wantRun()
    {
        Key rKey = runKey.get();
        return rKey != null && (rKey.isDown() || rKey.isPressed());
    }

    private class KeyHandler
    {
        String name;
        Key key;

        public KeyHandler(String name)
        {
            this.name = name;
        }

        public void update(String name)
        {
            if(!StringOperations.equals(this.name, name))
            {
                this.name = name;
                this.key = null;
            }
        }

        public Key get()
        {
            // A null lookup isn't cached, so Input is asked again on every call until the name
            // resolves.
            if(key == null) key = Input.getKey(name);

            return key;
        }
    };

    private class AxisHandler
    {
        String name;
        Axis axis;

        public AxisHandler(String name)
        {
            this.name = name;
        }

        public void update(String name)
        {
            if(!StringOperations.equals(this.name, name))
            {
                this.name = name;
                this.axis = null;
            }
        }

        public Axis get()
        {
            if(axis == null) axis = Input.getAxis(name);

            return axis;
        }
    };
}
