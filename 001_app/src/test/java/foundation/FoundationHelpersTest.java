/*
 * Checks that an Axis matches a guid only by the exact, case-sensitive text of its name, while
 * hasName ignores case.
 */
package foundation;

import app.text.Guid;

import com.evnerio.granny7.Engines.Input.VOS.Axis;

import org.junit.Test;

import static org.junit.Assert.*;

public class FoundationHelpersTest {
    @Test
    public void axisIsActiveOnlyForItsExactGuidButFoundByNameInAnyCase() {
        Axis axis = new Axis("Move");
        assertTrue(axis.isActive(new Guid("Move")));
        assertFalse(axis.isActive(new Guid("move")));
        assertFalse(axis.isActive(new Guid()));
        assertTrue(axis.hasName("MOVE"));
    }
}
