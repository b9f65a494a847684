/*
 * Drives a vehicle toward a target object during play by setting the steer angle and torque on
 * registered wheels each update. Wheel components join and leave through addWheel and removeWheel.
 * Update walks the same list while holding a lock on it, so registration and the steering loop
 * never run at the same time. The target is held in an ObjectReference that is resolved on every
 * update. Steering is full lock to one side, and torque is either full forward or, optionally,
 * full reverse.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV2.Prototyping;

import com.evnerio.granny7.Engines.Engine.ComponentUtils.ObjectReference;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Vehicle.VehicleWheel;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import editor.EditorState;
import inspector.Inspectable;
import registry.ComponentDescriptor;
import registry.ComponentRegistry;

public class VehicleAI extends Component {
    public static final String componentName = "VehicleAI";

    //Runtime
    public JAVARuntime.Component runtimeComponent;

    //Editor
    @Inspectable
    private float maxTorque = 100f;
    /**
     * Steering is all-or-nothing, so every steer wheel gets exactly plus or minus this value.
     */
    @Inspectable
    private float maxSteerAngle=25f;
    /**
     * When set, torque is negated for a target that is not in front, so the vehicle backs toward
     * it.
     */
    @Inspectable
    private boolean reverseWhenTargetIsBehind = false;

    @Inspectable
    private ObjectReference targetReference = new ObjectReference();

    /**
     * Despite its name, update writes the transform's forward direction here, not a position, and
     * reuses the vector on each update.
     */
    public final Vector3 ownPosition = new Vector3();
    public final Vector3 targetDirection = new Vector3();
    /**
     * Not final, so setTargetPosition can swap in a caller's vector, which update then passes to
     * copyPositionTo on each playing update.
     */
    public Vector3 targetPosition = new Vector3();

    /**
     * Guarded by synchronizing on the list itself in update, addWheel and removeWheel. Update
     * casts entries to VehicleAIWheel, the only type addWheel accepts.
     */
    public final List<Component> wheels = new ArrayList<>();

    public VehicleAI() {
        super(componentName);
    }

    @Override
    public Component.ComponentKind getKind() {
        return ComponentKind.VehicleAI;
    }

    @Override
    public JAVARuntime.Component getRuntimeComponent() {
        // Created lazily on the first request and kept, so later calls return the same wrapper
        // until setRuntimeComponent replaces it.
        if (runtimeComponent == null)
            runtimeComponent = new JAVARuntime.VehicleAI(this);

        return runtimeComponent;
    }

    @Override
    public void setRuntimeComponent(JAVARuntime.Component runtimeComponent) {
        this.runtimeComponent = runtimeComponent;
    }

    @Override
    public void update(GameObject gameObject, boolean ignoreEditor) {
        super.update(gameObject, ignoreEditor);

        // Resolved before the play check, so the reference stays current in the editor too.
        // Nothing is driven unless playing and a target object was found.
        targetReference.resolveGameObject();

        if(!EditorState.isPlaying() || !targetReference.isResolved())
            return;


        targetReference.getGameObject().getTransform().copyPositionTo(targetPosition);

        //direction from this object towards the target
        gameObject.transform.getForward(ownPosition);
        // Target minus own position, normalized: a target at (0,0,10) seen from (0,0,0) gives
        // (0,0,1).
        targetDirection.set(targetPosition);
        targetDirection.subtractLocal(gameObject.transform.getPosition());
        targetDirection.normalizeLocal();
        Vector3 unitY = Vector3.getUnitY();
        // Positive when the target lies ahead of the forward direction; zero or negative means
        // beside or behind.
        float targetIsBehindDotProd = Vector3.dot(ownPosition, targetDirection);
        // Signed about world up; only its sign is used below.
        float angle = Vector3.signedAngle(ownPosition, targetDirection, unitY);

        //torque is reversed when the target is behind and reversing is enabled
        float targetIsBehindGasModifier = 1f;
        // Written as !(dot > 0) so a target exactly abeam, with a dot of 0, also counts as behind
        // and reverses.
        if(reverseWhenTargetIsBehind && !(targetIsBehindDotProd > 0))
            targetIsBehindGasModifier = -1f;

        float steerModifier = 1;
        // With maxSteerAngle 25, an angle of 10 gives 25 and an angle of -10 gives -25; an angle
        // of exactly 0 also falls to the else branch and gives -25.
        if(angle > 0)
            steerModifier = 1;
        else
            steerModifier = -1;

        synchronized (wheels)
        {
            for (int i = 0; i < wheels.size(); ++i) {
                VehicleAIWheel aiWheel = (VehicleAIWheel)wheels.get(i);
                VehicleWheel wheel = aiWheel.getVehicleWheel();
                // A wheel component whose VehicleWheel has not been found yet is skipped on this
                // update.
                if (wheel == null)
                    continue;

                // The two flags are checked independently, so one wheel can both steer and drive.
                if(aiWheel.isSteerWheel())
                {
                    wheel.setSteerAngle(maxSteerAngle * steerModifier);
                }

                if(aiWheel.isTorqueWheel())
                {

                    wheel.setTorque(maxTorque * targetIsBehindGasModifier);
                }
            }
        }
    }

    public Vector3 getTargetPosition() {
        return targetPosition;
    }

    public void setTargetPosition(Vector3 targetPosition) {
        // Rejects null because update writes into this vector without a check.
        Objects.requireNonNull(targetPosition, "target position can't be null");

        this.targetPosition = targetPosition;
    }

    public void addWheel(VehicleAIWheel wheel)
    {
        synchronized (wheels)
        {
            wheels.add(wheel);
        }
    }

    public float getMaxSteerAngle() {
        return maxSteerAngle;
    }

    public void setMaxSteerAngle(float maxSteerAngle) {
        this.maxSteerAngle = maxSteerAngle;
    }

    public void removeWheel(VehicleAIWheel wheel)
    {
        synchronized (wheels) {
            wheels.remove(wheel);
        }
    }

    public float getMaxTorque() {
        return maxTorque;
    }

    public void setMaxTorque(float maxTorque) {
        this.maxTorque = maxTorque;
    }

    @Override
    public Component clone() {
        // Copies only the settings and a cloned target reference. The wheel list, vectors and
        // runtime wrapper start fresh, and wheels register with the copy from their own updates.
        VehicleAI vehicleAI = new VehicleAI();
        vehicleAI.maxTorque = maxTorque;
        vehicleAI.maxSteerAngle = maxSteerAngle;
        vehicleAI.reverseWhenTargetIsBehind = reverseWhenTargetIsBehind;

        vehicleAI.targetReference = targetReference.clone();

        return vehicleAI;
    }

    @Override
    public String getTypeName() {
        return componentName;
    }

    public static final Class componentClass = VehicleAI.class;

    static {
        // Runs once when the class is initialized, making the component known to the registry by
        // its name.
        ComponentRegistry.register(new ComponentDescriptor() {
            @Override
            public Class getComponentClass() {
                return componentClass;
            }

            @Override
            public String getName() {
                return componentName;
            }
        });
    }
}
