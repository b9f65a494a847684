package physics;

import com.evnerio.granny7.Engines.Engine.ComponentsV1.V1LoaderForceField;
import com.evnerio.granny7.Engines.Engine.ComponentsV1.V1LoaderRigidbody;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.ForceField;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.Rigidbody;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Checks that legacy rigidbody and force field records convert through toRigidbody and
 * toForceField. Mass, gravity, friction and the freeze flags are expected to carry over. Enum
 * values map to the current enum of the same name, and a null force type falls back to AddForce.
 */
public class V1RecordsTest {
    @Test
    public void v1PhysicsRecordsConvertIntoTheirComponents() {
        V1LoaderRigidbody record = new V1LoaderRigidbody();
        record.mass = 3;
        record.useGravity = false;
        record.friction = 0.2f;
        // One freeze flag is set so the test can see the nested freeze settings carried over.
        record.freeze.PY = true;
        Rigidbody body = record.toRigidbody();
        assertEquals(3, body.mass, 0);
        assertFalse(body.useGravity);
        assertEquals(0.2f, body.friction, 0);
        assertTrue(body.freeze.PY);

        V1LoaderForceField field = new V1LoaderForceField();
        field.forceType = V1LoaderForceField.ForceType.ConstantVelocity;
        field.direction = V1LoaderForceField.Direction.FromCenter;
        ForceField converted = field.toForceField();
        assertEquals(ForceField.ForceType.ConstantVelocity, converted.getForceType());
        assertEquals(ForceField.Direction.FromCenter, converted.getDirection());
        // With no force type, the conversion falls back to AddForce rather than failing.
        field.forceType = null;
        assertEquals(ForceField.ForceType.AddForce, field.toForceField().getForceType());
    }
}
