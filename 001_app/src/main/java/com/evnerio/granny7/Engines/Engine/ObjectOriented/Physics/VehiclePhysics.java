package com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics;

import app.message.Log2;
import app.scene2.GameObjectHierarchy;
import app.text.Guid;
import core.RenderStats;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Vehicle.VehicleWheel;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.evnerio.granny7.Engines.Engine.Settings.Physics.ExposableLayerReference;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import editor.EditorState;
import com.bulletphysics.dynamics.DynamicsWorld;
import com.bulletphysics.dynamics.RigidBody;

import inspector.Inspectable;

import raycast.LayerFilter;

import math.MathUtil;

import com.bulletphysics.dynamics.vehicle.RaycastVehicle;
import com.bulletphysics.dynamics.vehicle.VehicleTuning;

/**
 * Only the suspension values, editor, layer reference and center of mass are serialized. The
 * transient fields (vehicle, tuning, wheels, rigidbody, attached) are rebuilt at runtime by
 * attach/createVehicle.
 */
public class VehiclePhysics implements Serializable
{
    /**
     * Injected.
     */
    public transient GameObject gameObject;

    public transient Rigidbody rigidbody;

    public transient boolean attached;

    public transient RaycastVehicle vehicle;

    public transient VehicleTuning tuning;

    public transient List<VehicleWheel> wheels;

    /**
     * Created at runtime.
     */
    public JAVARuntime.VehiclePhysics runtime;

    @Inspectable public float maxSuspensionTravelCm = 50;
    @Inspectable public float suspensionStiffness = 40;

    @Inspectable private InspectorEditor editor;

    @Inspectable
    public final ExposableLayerReference layerReference = new ExposableLayerReference();

    public transient float referenceSpeed, steerLimit, steerAngle;
    public final Vector3 centerOfMass;

    public VehiclePhysics()
    {
        wheels = new LinkedList<>();
        referenceSpeed = 0;
        centerOfMass = new Vector3();
    }

    /**
     * Creates the tuning only once and seeds it from the current suspension fields. Later calls
     * leave an existing tuning untouched.
     */
    public final void ensureTuning()
    {
        if(tuning == null)
        {
            tuning = new VehicleTuning();
            applySuspension();
        }
    }

    /**
     * Needs rigidbody set beforehand. The vehicle is built before it is added to the world, and
     * attached only turns true after both steps.
     */
    public final void attach()
    {
        createVehicle(
                rigidbody.getBody(),
                RenderStats.simulation.world);
        RenderStats.simulation.world.addVehicle(vehicle);
        attached = true;
    }

    /**
     * The wheel always joins the list. It gets its physics element now if a vehicle exists,
     * otherwise when createVehicle runs.
     */
    public void addWheel(VehicleWheel wheel)
    {
        if(wheels == null)
            wheels = new LinkedList<>();
        wheels.add(wheel);

        // Wheels may be added runtime, let's create
        // underlying physics element
        if(vehicle != null)
            wheel.addToVehicle(vehicle, tuning, this);
    }

    /**
     * Clones vehicle physics and returns vehicle physics clone.
     * @return cloned vehicle physics instance
     */
    @Override
    public VehiclePhysics clone()
    {
        // Only suspension travel and stiffness are copied. Wheels, layer reference and center of
        // mass start fresh in the clone.
        VehiclePhysics copy = new VehiclePhysics();
        copy.maxSuspensionTravelCm = this.maxSuspensionTravelCm;
        copy.suspensionStiffness = this.suspensionStiffness;
        return copy;
    }

    /**
     * ensureTuning applies suspension only for a new tuning, so it is applied again here to pick
     * up edited values on an existing one. Tuning must be ready before the wheels, which receive
     * it.
     */
    public void createVehicle(RigidBody body, DynamicsWorld world) {
        ensureTuning();

        // Create tuning physics
        applySuspension();

        vehicle = new RaycastVehicle(
                null,
                body,
                new LayerFilter(world, layerReference));

        // Define the vehicle coordinate system.
        final int rightIndex = 0, upIndex = 1, forwardIndex = 2;
        // Axis indices 0, 1, 2 make x right, y up and z forward.
        vehicle.setCoordinateSystem(rightIndex, upIndex, forwardIndex);

        // Populate with wheels.
        if(wheels == null)
            wheels = new LinkedList<>();
        for(int i = 0; i < wheels.size(); i++)
            wheels.get(i).addToVehicle(vehicle, tuning, this);
    }

    public void onDisable() {
        if(attached)
            detach();
    }

    public void setGameObject(GameObject gameObject)
    {
        this.gameObject = gameObject;

        if(attached)
            detach();
    }

    /**
     * Returns -1 when the wheel is not in the list.
     */
    public int indexOfWheel(VehicleWheel wheel)
    {
        return wheels.indexOf(wheel);
    }

    public InspectorEditor getEditor() {
        if(editor == null)
            editor = new InspectorEditor();
        return editor;
    }

    /**
     * Returns vehicle speed.
     * @return vehicle speed, or 0 when it is unknown.
     */
    public float getSpeed()
    {
        // A NaN speed and any exception both give 0, so callers never see NaN from here.
        if (vehicle != null) {
            try {
                float speed = vehicle.getCurrentSpeedKmHour();
                return Float.isNaN(speed) ? 0 : speed;
            } catch (AssertionError e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return 0;
    }

    public List<VehicleWheel> getWheels()
    {
        return wheels;
    }

    /**
     * A wheel that throws on reset does not stop the remaining wheels from resetting.
     */
    public void resetWheels()
    {
        if(vehicle != null)
        {
            for(int i = 0; i < wheels.size(); i++){
                VehicleWheel wheel = wheels.get(i);
                try {
                    wheel.reset();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * rigidbody is cleared along with the vehicle, so the next bindGameObject looks the Rigidbody
     * up again before reattaching.
     */
    public final void detach()
    {
        attached = false;
        RenderStats.simulation.world.removeVehicle(vehicle);
        vehicle = null;
        rigidbody = null;
    }

    /**
     * Removes the wheel from the list and, while a vehicle exists, its wheelInfo from the
     * vehicle's wheel collection.
     */
    public void removeWheel(VehicleWheel wheel)
    {
        if(wheels == null)
            wheels = new LinkedList<>();
        wheels.remove(wheel);
        if(vehicle != null)
            vehicle.wheelInfo.remove(wheel.wheelInfo);
    }

    public void setWheelTorque(float torque, int id){
        if(vehicle != null) {
            try {
                // An AssertionError from the vehicle is reported as an invalid wheel id.
                vehicle.applyEngineForce(torque, id);
            } catch (AssertionError e) {
                Log2.log("Vehicle physics invalid wheel id " + id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets reference speed that the current speed is compared to
     * when the steer angle is limited.
     * @param speedKPH reference speed
     */
    public void setReferenceSpeed(float speedKPH)
    {
        referenceSpeed = speedKPH;
    }

    /**
     * Sets steer limit of this vehicle.
     * @param maxAngleRad max angle of steering.
     */
    public void setSteerLimit(float maxAngleRad)
    {
        steerLimit = maxAngleRad;
    }


    /**
     * Sets steer angle.
     * @param angleRad angle of steer.
     */
    public void setSteerAngle(float angleRad)
    {
        this.steerAngle = angleRad;
    }

    public void setWheelSteering(float radians, int id){
        if(vehicle != null){
            try {
                // The angle goes through MathUtil.convertAngle before reaching the vehicle, the
                // same as in steerWheelWithLimit.
                radians = (float) MathUtil.convertAngle(radians);
                vehicle.setSteeringValue(radians, id);
            } catch (AssertionError e) {
                Log2.log("Vehicle physics invalid wheel id " + id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rotates steer to calculated angle which requested dimension is fit to
     * configured steering limits provided by {@link VehiclePhysics#setSteerLimit(float)}
     * method.
     *
     * @param steerDesiredRadians desired steering angle.
     * @param id wheel id
     */
    public void steerWheelWithLimit(float steerDesiredRadians, int id)
    {
        // The steer limit shrinks linearly with the speed ratio. Example: steerLimit 0.6,
        // referenceSpeed 100, speed 50 gives ratio 0.5, so the speed-scaled value is 0.6 - 0.3 =
        // 0.3. The desired angle is then clamped into plus or minus the absolute result.
        if(vehicle != null) {
            // Ratio of current speed to reference speed.
            final float speedRatio = MathUtil.abs(vehicle.getCurrentSpeedKmHour()) /
                    MathUtil.abs(referenceSpeed); // Ratio to max

            // Find and store
            final float MAX_STEERING_RAD = steerAngle;
            final float STEERING_LIMIT_RAD = steerLimit;

            // Compute max steering angle that
            // we can steer depending on
            // speed of vehicle. Use absolute
            // values only for steer limit.
            final float lerpedSteeringRad =
                    MathUtil.abs(
                            MathUtil.clamp(
                                    MAX_STEERING_RAD,
                                    STEERING_LIMIT_RAD - (STEERING_LIMIT_RAD * speedRatio),
                                    STEERING_LIMIT_RAD));

            // Clamp steer to calculated values.
            final float clampedSteeringRad =
                    MathUtil.clamp(
                            -lerpedSteeringRad,
                            steerDesiredRadians,
                            lerpedSteeringRad);

            // Apply steering to vehicle wheel.
            try {
                vehicle.setSteeringValue((float) MathUtil.convertAngle(clampedSteeringRad), id);
            } catch (AssertionError e) {
                Log2.log("Vehicle physics invalid wheel id " + id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setWheelBrake(float brake, int id){
        if(vehicle != null) {
            try {
                vehicle.setBrake(brake, id);
            } catch (AssertionError e) {
                Log2.log("Vehicle physics invalid wheel id " + id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public JAVARuntime.VehiclePhysics getRuntime()
    {
        if(runtime == null)
            runtime = new JAVARuntime.VehiclePhysics(this);
        return runtime;
    }

    /**
     * The center of mass is ensured in every state. Attaching, detaching and retuning happen only
     * while the editor is running.
     */
    public void bindGameObject(GameObject gameObject)
    {
        // Set as new game object
        this.gameObject = gameObject;

        this.gameObject.transform.setScale(1);

        if(EditorState.isPlaying()){
            // Find rigidbody
            if(!attached &&
                    this.gameObject.getPhysics().getComponent() != null &&
                    this.gameObject.getPhysics().getComponent() instanceof Rigidbody){
                rigidbody = (Rigidbody) this.gameObject.getPhysics().getComponent();
                attach();
            }

            // Recompute rigidbody instance and attachement based
            // on current game object one time.
            if(attached)
            {
                if(this.gameObject.getPhysics().getComponent() == null ||
                        !(this.gameObject.getPhysics().getComponent() instanceof Rigidbody))
                    detach();
                if(rigidbody != this.gameObject.getPhysics().getComponent())
                    detach();
            }

            // Apply suspension changes
            if(attached && vehicle != null){
                // Pushes the current suspension values to every wheel so edits made while attached
                // take effect.
                applySuspension();
                for(int i = 0; i < wheels.size(); i++)
                    wheels.get(i).updateTuning(this, tuning);
            }
        }

        ensureCenterOfMass(gameObject);
    }

    /**
     * With exactly one child tagged center_of_mass, its position is read into centerOfMass and the
     * hierarchy is left alone. Otherwise the first child is reused if tagged, or a new one is
     * inserted first, and every other child is moved under it.
     */
    public final void ensureCenterOfMass(GameObject gameObject)
    {
        ////////////////////////////////////
        // Check if we need update center
        ////////////////////////////////////

        boolean moveContentToCenterOfMass = true;
        if(gameObject.getChildCount() == 1)
        {
            // Check if first game object child is center of mass
            GameObject test = gameObject.getChild(0);
            if("center_of_mass".equals(Guid.asString(test.getIdentity().getTag())))
            {
                moveContentToCenterOfMass = false;
                // Writes into the centerOfMass field. The local variable below shadows this name.
                test.transform.getPosition(centerOfMass);
            }
        }
        if(moveContentToCenterOfMass)
        {
            GameObject centerOfMass = null;

            // Check for children (different requirements)
            if(gameObject.getChildCount() > 1)
            {
                GameObject object0 = gameObject.getChild(0);
                if("center_of_mass".equals(Guid.asString(object0.getIdentity().getTag())))
                    centerOfMass = object0;
            }

            // Create center of mass game objects
            if(centerOfMass == null)
            {
                centerOfMass = new GameObject("Center of mass");
                centerOfMass.getIdentity().setTag("center_of_mass");

                // Place at the first position
                GameObjectHierarchy.addChildFirst(centerOfMass, gameObject);
            }

            // Parents game objects to center of mass
            for(int i = 0; i < gameObject.getChildCount(); i++)
            {
                GameObject object = gameObject.getChild(i);

                // Skip center of mass
                if(object == centerOfMass)
                    continue;

                GameObjectHierarchy.setParent(object, centerOfMass, true);
                i--;
            }
        }
    }

    /**
     * Applies suspension travel and stiffness to the tuning,
     * deriving the other suspension values from the stiffness.
     */
    public final void applySuspension() {
        // Needs a non-null tuning. Example: stiffness 40 gives compression 0.83 and damping 0.88,
        // and stiffness 80 gives 1.66 and 1.76.
        float suspensionStiffness = this.suspensionStiffness;
        this.tuning.maxSuspensionTravelCm = maxSuspensionTravelCm;
        this.tuning.suspensionCompression = (suspensionStiffness / 40) * 0.83f;
        this.tuning.suspensionDamping = (suspensionStiffness / 40) * 0.88f;
        this.tuning.suspensionStiffness = suspensionStiffness;
    }
}
