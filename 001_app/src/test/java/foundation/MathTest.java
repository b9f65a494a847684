/*
 * Checks Euler and quaternion conversion and rotation helpers on Vector3 and QuaternionUtils.
 */
package foundation;

import app.math2.EulerConverter;
import app.math2.QuaternionUtils;

import com.evnerio.granny7.Engines.Engine.Quaternion.Quaternion;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import org.junit.Test;

import static org.junit.Assert.*;

public class MathTest {
    @Test
    public void eulerToQuaternionAndBack() {
        Quaternion q = new Quaternion().setFromEuler(30, 20, 45);
        EulerConverter back = new EulerConverter();
        back.setFromQuaternion(q);
        assertEquals(30, back.eulerAngles.getX(), 1e-3);
        assertEquals(20, back.eulerAngles.getY(), 1e-3);
        // Euler angles turned into a quaternion and back must match within 1e-3 degrees.
        assertEquals(45, back.eulerAngles.getZ(), 1e-3);
    }

    @Test
    public void vectorRotatesAroundAPointAndMovesTowardsATarget() {
        Vector3 v = new Vector3(2, 0, 0);
        // The offset from the pivot (1,0,0) is (1,0,0); turning it 90° about Z gives (0,1,0), and
        // adding the pivot back gives (1,1,0).
        v.rotateAroundLocal(0, 0, 90, new Vector3(1, 0, 0));
        assertEquals(1, v.getX(), 1e-5);
        assertEquals(1, v.getY(), 1e-5);
        assertEquals(0, v.getZ(), 1e-5);

        Quaternion half = QuaternionUtils.lerpInto(new Quaternion(), new Quaternion().setFromEuler(0, 0, 90), 0.5f, new Quaternion());
        Vector3 x = new Quaternion().copyFrom(half).rotate(new Vector3(1, 0, 0), new Vector3());
        assertEquals(Math.cos(Math.PI / 4), x.getX(), 1e-3);
        // Halfway from the identity to 90° about Z turns the X axis by 45°, to (cos 45°, sin 45°).
        assertEquals(Math.sin(Math.PI / 4), x.getY(), 1e-3);
    }
}
