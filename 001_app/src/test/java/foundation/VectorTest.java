/*
 * Checks which Vector2, Vector3 and Quaternion operations return new objects and which change the
 * receiver, and the triangle normal helper.
 */
package foundation;

import com.evnerio.granny7.Engines.Engine.Quaternion.Quaternion;
import com.evnerio.granny7.Engines.Engine.Vector.Vector2;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import org.junit.Test;

import static org.junit.Assert.*;

public class VectorTest {
    @Test
    public void copyingOperationsLeaveTheVectorAndInPlaceOnesChangeIt() {
        Vector3 a = new Vector3(3, 0, 4);
        Vector3 sum = a.add(new Vector3(1, 1, 1));
        assertNotSame(a, sum);
        assertEquals(3, a.getX(), 0);
        assertEquals(4, sum.getX(), 0);
        Vector3 store = new Vector3();
        // addInto writes into the store vector it is given and returns that same store.
        assertSame(store, a.addInto(new Vector3(1, 1, 1), store));

        Vector3 unit = a.normalized();
        assertEquals(3, a.getX(), 0);
        assertEquals(0.6f, unit.getX(), 1e-6);
        assertSame(a, a.normalize());
        assertEquals(0.8f, a.getZ(), 1e-6);
        // Normalising a zero vector leaves it at length 0.
        assertEquals(0, new Vector3().normalize().length(), 0);

        Vector2 b = new Vector2(0, 5);
        assertEquals(1, b.normalized().y, 0);
        assertEquals(5, b.y, 0);
        b.normalize();
        assertEquals(1, b.y, 0);

        Quaternion q = new Quaternion(0, 0, 3, 4);
        assertSame(q, q.normalize());
        // (0,0,3,4) has length 5, so w becomes 4/5 = 0.8.
        assertEquals(0.8f, q.getW(), 1e-6);
    }

    @Test
    public void triangleNormalIsTheUnitCrossProductStoredInTheGivenVector() {
        Vector3 out = new Vector3();
        assertSame(out, Vector3.triangleNormal(out, new Vector3(2, 0, 0), new Vector3(0, 0, 3)));
        // (2,0,0) × (0,0,3) = (0,-6,0), which normalises to (0,-1,0).
        assertEquals(-1, out.getY(), 1e-6);
        assertEquals(1, out.length(), 1e-6);
    }
}
