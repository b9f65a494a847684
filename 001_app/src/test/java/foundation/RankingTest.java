/*
 * Checks NaturalRanking on a fixed data set under each NaN strategy and each ties strategy. Index
 * 6 of DATA holds NaN and index 7 holds negative infinity.
 */
package foundation;

import exception.NaNException;
import ranking.NaNStrategy;
import ranking.NaturalRanking;
import ranking.TiesStrategy;

import org.junit.Test;

import static org.junit.Assert.*;

public class RankingTest {
    static final double[] DATA = {20, 17, 30, 42.3, 17, 50, Double.NaN, Double.NEGATIVE_INFINITY, 17};

    @Test
    public void eachNaNStrategy() {
        assertArrayEquals(new double[]{6, 5, 7, 8, 5, 9, 2, 2, 5},
                new NaturalRanking(NaNStrategy.MINIMAL, TiesStrategy.MAXIMUM).rank(DATA), 0);
        assertArrayEquals(new double[]{5, 2, 6, 7, 2, 8, 9, 1, 2},
                new NaturalRanking(NaNStrategy.MAXIMAL, TiesStrategy.MINIMUM).rank(DATA), 0);
        assertArrayEquals(new double[]{5, 2, 6, 7, 2, 8, 1, 2},
                new NaturalRanking(NaNStrategy.REMOVED, TiesStrategy.MINIMUM).rank(DATA), 0);
        double[] fixed = new NaturalRanking(NaNStrategy.FIXED, TiesStrategy.MINIMUM).rank(DATA);
        // FIXED leaves NaN in place unranked, while the other values still rank from 1.
        assertTrue(Double.isNaN(fixed[6]));
        assertEquals(1, fixed[7], 0);
        try {
            // With the default strategy, any NaN makes rank throw NaNException.
            new NaturalRanking().rank(DATA);
            fail();
        } catch (NaNException expected) {
        }
    }

    @Test
    public void eachTiesStrategy() {
        double[] data = {3, 1, 3, 3, 2};
        // The three 3s span ranks 3 to 5: AVERAGE gives each 4, and SEQUENTIAL hands them out in
        // input order.
        assertArrayEquals(new double[]{4, 1, 4, 4, 2}, new NaturalRanking(TiesStrategy.AVERAGE).rank(data), 0);
        assertArrayEquals(new double[]{3, 1, 4, 5, 2}, new NaturalRanking(TiesStrategy.SEQUENTIAL).rank(data), 0);
        double[] random = new NaturalRanking(() -> 0.99).rank(data);
        // A generator that always returns 0.99 picks the top of the 3 to 5 range for every tied
        // value.
        assertArrayEquals(new double[]{5, 1, 5, 5, 2}, random, 0);
    }
}
