package physics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Vehicle.VehicleWheel;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.Rigidbody;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.Staticbody;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.VehiclePhysics;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import org.junit.After;
import org.junit.Test;

import editor.EditorState;

/**
 * Checks a VehiclePhysics on a rigidbody chassis with four child wheel objects, running frames
 * through Scene in play mode. The wheels must register with the vehicle, rear torque must drive
 * the car along +z, and the brakes must stop it and hold it. The steering angle must reach the
 * vehicle in radians and turn the wheel objects.
 */
public class VehicleTest {
    @After
    public void stopPlaying() {
        EditorState.playing = false;
    }

    @Test
    public void wheelsTakeEngineForceBrakeAndSteering() {
        EditorState.playing = true;
        Scene scene = new Scene();
        // A half height of 0.5 at y = -0.5 puts the ground's top at y = 0.
        GameObject ground = scene.box("ground", 0, -0.5f, 0, 50, 0.5f, 50, new Staticbody());
        ground.transform.transformType = Transform.TransformType.STATIC;
        // The chassis is 2 wide, 0.5 high and 4 long (half extents 1, 0.25, 2), starting at y = 1.
        GameObject car = scene.box("car", 0, 1, 0, 1, 0.25f, 2, new Rigidbody());
        VehiclePhysics vehicle = new VehiclePhysics();
        car.physics.setVehicleComponent(vehicle);
        VehicleWheel[] wheels = new VehicleWheel[4];
        for (int i = 0; i < 4; i++) {
            GameObject w = new GameObject("wheel" + i);
            // Wheels 0 and 1 sit at z = 1.5 (the front), and wheels 2 and 3 at z = -1.5 (the
            // rear); even indices are at x = -1.2 and odd ones at x = 1.2.
            w.transform.position.set(i % 2 == 0 ? -1.2f : 1.2f, 0, i < 2 ? 1.5f : -1.5f);
            wheels[i] = new VehicleWheel();
            w.addComponent(wheels[i]);
            car.addChild(w);
        }

        // After one frame the car is expected to have one child, which holds all four wheels.
        scene.frames(1);
        assertEquals("the wheels moved under one center of mass", 1, car.getChildCount());
        assertEquals(4, car.getChild(0).getChildCount());
        scene.frames(59);
        assertEquals(4, vehicle.vehicle.getNumWheels());
        assertTrue("the chassis rests on its wheels, above the ground", car.transform.getPosition().getY() > 0.4f);
        float rest = car.transform.getPosition().getZ();
        assertEquals(0, rest, 0.01f);

        // Torque goes to the rear wheels only.
        wheels[2].setTorque(2);
        wheels[3].setTorque(2);
        scene.frames(60);
        float driven = car.transform.getPosition().getZ();
        assertTrue("torque drives the car forward: " + driven, driven > rest + 0.5f);
        assertTrue(vehicle.getSpeed() > 5);

        wheels[2].setTorque(0);
        wheels[3].setTorque(0);
        // A brake value of 1 on each wheel, with the torque already cleared.
        for (int i = 0; i < 4; i++) vehicle.setWheelBrake(1, i);
        scene.frames(30);
        float stopped = car.transform.getPosition().getZ();
        assertTrue("the brake stopped it within a metre", stopped < driven + 1);
        scene.frames(60);
        // Thirty frames later the car must still be within 0.05 of where it stopped.
        assertEquals("and holds it", stopped, car.transform.getPosition().getZ(), 0.05f);
        assertEquals(0, vehicle.getSpeed(), 2);

        // Releases the brakes before steering.
        for (int i = 0; i < 4; i++) vehicle.setWheelBrake(0, i);
        wheels[0].setSteerAngle(20);
        wheels[1].setSteerAngle(20);
        // setSteerAngle takes degrees, and the vehicle stores radians: 20 degrees is about 0.349.
        assertEquals(Math.toRadians(20), vehicle.vehicle.getSteeringValue(0), 1e-5);
        scene.frames(1);
        // With a 20 degree turn, the wheel's right vector has a z component of -sin(20°), about
        // -0.342.
        assertEquals("the wheel's object turns with its steering", -Math.sin(Math.toRadians(20)),
                wheels[0].gameObject.transform.getRight(new Vector3()).getZ(), 0.02);
        wheels[2].setTorque(2);
        wheels[3].setTorque(2);
        float x = car.transform.getPosition().getX();
        scene.frames(90);
        assertTrue("steered wheels turn it toward +x", car.transform.getPosition().getX() > x + 0.3f);
    }
}
