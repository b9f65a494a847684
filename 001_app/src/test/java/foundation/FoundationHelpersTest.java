package foundation;

import app.text.Guid;
import app.timing.FrameLimiter;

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

    @Test
    public void frameLimiterHoldsEachTickUntilItsIntervalHasPassed() {
        FrameLimiter limiter = new FrameLimiter(50);
        long start = System.nanoTime();
        limiter.tick();
        limiter.tick();
        limiter.scheduler.shutdownNow();
        assertTrue((System.nanoTime() - start) / 1e6 >= 30);
    }
}
