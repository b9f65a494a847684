package rotation;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.Quaternion.Quaternion;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import registry.ComponentDescriptor;
import registry.ComponentRegistry;

/**
 * The StandUp component: keeps its object standing up. Every frame the object's rotation becomes
 * a turn about the vertical axis only, by the angle this component holds (degrees); pitch and roll,
 * such as a body tipping over, are dropped. The angle starts as the way the object faces.
 */
public class RotationComponent extends Component {
    public static final String componentName = "StandUp";

    public transient float angleY;
    public transient JAVARuntime.Component runtimeComponent;

    static {
        ComponentRegistry.register(new ComponentDescriptor() {
            @Override
            public Class getComponentClass() {
                return RotationComponent.class;
            }

            @Override
            public String getName() {
                return componentName;
            }
        });
    }

    public RotationComponent() {
        super(componentName);
    }

    /**
     * Sets the angle (degrees) the object faces about the vertical axis.
     */
    public void setRotationY(float degrees) {
        angleY = degrees;
    }

    @Override
    public ComponentKind getKind() {
        return ComponentKind.StandUp;
    }

    @Override
    public JAVARuntime.Component getRuntimeComponent() {
        if (runtimeComponent == null) runtimeComponent = new JAVARuntime.StandUp(this);
        return runtimeComponent;
    }

    @Override
    public void setRuntimeComponent(JAVARuntime.Component component) {
        runtimeComponent = component;
    }

    @Override
    public void start(GameObject gameObject, boolean recursive) {
        Vector3 forward = gameObject.transform.getRotation().rotate(0, 0, 1, new Vector3());
        angleY = (float) Math.toDegrees(Math.atan2(forward.getX(), forward.getZ()));
    }

    @Override
    public void update(GameObject gameObject, boolean recursive) {
        gameObject.transform.setRotation(new Quaternion().setFromEuler(0, angleY, 0));
    }

    @Override
    public Component clone() {
        RotationComponent copy = new RotationComponent();
        copy.enabled = enabled;
        return copy;
    }
}
