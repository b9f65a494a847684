package com.evnerio.granny7.Engines.Engine.ComponentsV2.Vehicle;

import app.scene2.GameObjectHierarchy;

import com.bulletphysics.dynamics.vehicle.RaycastVehicle;
import com.bulletphysics.dynamics.vehicle.VehicleTuning;
import com.bulletphysics.dynamics.vehicle.WheelInfo;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.VehiclePhysics;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evnerio.granny7.Engines.Engine.Quaternion.Quaternion;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import javax.vecmath.Matrix3f;
import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;

import inspector.Inspectable;
import registry.ComponentDescriptor;
import registry.ComponentRegistry;

/**
 * A wheel of the vehicle on one of its object's ancestors. The wheel joins that vehicle where its
 * object is placed (the suspension hangs down from there, the axle along the chassis' x), takes
 * engine torque and a steer angle in degrees, and after each physics step its object takes the
 * wheel's pose.
 */
public class VehicleWheel extends Component {
    public static final String componentName = "VehicleWheel";

    @Inspectable public float radius = .5f;
    @Inspectable public float suspensionRestLength = .2f;
    @Inspectable public float frictionSlip = .9f;

    public transient WheelInfo wheelInfo;
    public transient VehiclePhysics vehiclePhysics;
    public transient float torque, steerAngle;

    public static final Matrix3f WHEEL_FRAME = new Matrix3f(-1, 0, 0, 0, 0, 1, 0, 1, 0);

    static {
        ComponentRegistry.register(new ComponentDescriptor() {
            @Override
            public Class getComponentClass() {
                return VehicleWheel.class;
            }

            @Override
            public String getName() {
                return componentName;
            }
        });
    }

    public VehicleWheel() {
        super(componentName);
    }

    @Override
    public ComponentKind getKind() {
        return ComponentKind.VehicleWheel;
    }

    /**
     * Joins the vehicle of the nearest ancestor that has one, once.
     */
    @Override
    public void update(GameObject gameObject, boolean recursive) {
        if (vehiclePhysics != null) return;
        for (GameObject parent = gameObject.getParent(); parent != null; parent = parent.getParent()) {
            VehiclePhysics vehicle = parent.getPhysics().getVehicleComponent();
            if (vehicle != null) {
                vehiclePhysics = vehicle;
                vehicle.addWheel(this);
                return;
            }
        }
    }

    /**
     * Leaves its vehicle.
     */
    @Override
    public void onDetach(GameObject gameObject, boolean recursive) {
        if (vehiclePhysics != null) vehiclePhysics.removeWheel(this);
        vehiclePhysics = null;
        wheelInfo = null;
    }

    /**
     * Adds this wheel to the vehicle at its object's place relative to the chassis, then gives it
     * the tuning and the torque and steering it was set to.
     */
    public void addToVehicle(RaycastVehicle vehicle, VehicleTuning tuning, VehiclePhysics vehiclePhysics) {
        this.vehiclePhysics = vehiclePhysics;
        Transform chassis = vehiclePhysics.gameObject.transform;
        Vector3 p = gameObject.transform.getGlobalPosition(), c = chassis.getGlobalPosition();
        com.jme3.math.Vector3f local = Transform.toJme(chassis.getGlobalRotation()).inverse()
                .mult(new com.jme3.math.Vector3f(p.getX() - c.getX(), p.getY() - c.getY(), p.getZ() - c.getZ()));
        Vector3f connection = new Vector3f(local.x, local.y, local.z);
        wheelInfo = vehicle.addWheel(connection, new Vector3f(0, -1, 0), new Vector3f(-1, 0, 0),
                suspensionRestLength, radius, tuning, connection.z > 0);
        wheelInfo.clientInfo = this;
        updateTuning(vehiclePhysics, tuning);
        setTorque(torque);
        setSteerAngle(steerAngle);
    }

    /**
     * The vehicle's suspension values and this wheel's own size and grip go into its wheel. The
     * force limit is copied here too: JBullet's addWheel leaves it at 0, which cancels the
     * suspension.
     */
    public void updateTuning(VehiclePhysics vehiclePhysics, VehicleTuning tuning) {
        if (wheelInfo == null) return;
        wheelInfo.suspensionStiffness = tuning.suspensionStiffness;
        wheelInfo.wheelsDampingCompression = tuning.suspensionCompression;
        wheelInfo.wheelsDampingRelaxation = tuning.suspensionDamping;
        wheelInfo.maxSuspensionTravelCm = tuning.maxSuspensionTravelCm;
        wheelInfo.maxSuspensionForce = tuning.maxSuspensionForce;
        wheelInfo.frictionSlip = frictionSlip;
        wheelInfo.wheelsRadius = radius;
        wheelInfo.suspensionRestLength1 = suspensionRestLength;
    }

    /**
     * Engine force on this wheel; it pushes along the chassis' forward axis (z).
     */
    public void setTorque(float torque) {
        this.torque = torque;
        if (vehiclePhysics != null && wheelInfo != null)
            vehiclePhysics.setWheelTorque(torque, vehiclePhysics.indexOfWheel(this));
    }

    /**
     * Steer angle in degrees; a positive angle turns the wheel's forward toward the chassis' x.
     */
    public void setSteerAngle(float degrees) {
        this.steerAngle = degrees;
        if (vehiclePhysics != null && wheelInfo != null)
            vehiclePhysics.setWheelSteering((float) Math.toRadians(degrees), vehiclePhysics.indexOfWheel(this));
    }

    /**
     * After the physics step: the wheel's object takes its wheel's pose (suspension, steering and
     * spin).
     */
    public void reset() {
        if (vehiclePhysics == null || vehiclePhysics.vehicle == null || wheelInfo == null) return;
        int index = vehiclePhysics.vehicle.wheelInfo.indexOf(wheelInfo);
        if (index < 0) return;
        vehiclePhysics.vehicle.updateWheelTransform(index, true);
        com.bulletphysics.linearmath.Transform pose = wheelInfo.worldTransform;
        // JBullet's wheel frame has its axes along the axle, forward and up; turned back to the
        // object's own axes, a wheel at rest has the chassis' rotation.
        Matrix3f basis = new Matrix3f(pose.basis);
        basis.mul(WHEEL_FRAME);
        Quat4f q = new Quat4f();
        q.set(basis);
        GameObjectHierarchy.place(gameObject, new Vector3(pose.origin.x, pose.origin.y, pose.origin.z),
                new Quaternion(q.x, q.y, q.z, q.w));
    }

    @Override
    public Component clone() {
        VehicleWheel wheel = new VehicleWheel();
        wheel.radius = radius;
        wheel.suspensionRestLength = suspensionRestLength;
        wheel.frictionSlip = frictionSlip;
        wheel.enabled = enabled;
        return wheel;
    }
}
