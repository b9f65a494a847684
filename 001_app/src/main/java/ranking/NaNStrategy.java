package ranking;

/**
 * NaturalRanking defaults to FAILED; REMOVED makes its result shorter than the input.
 */
public enum NaNStrategy {

	/** NaNs are replaced by negative infinity, so they get the smallest ranks. */
	MINIMAL,
	/** NaNs are replaced by positive infinity, so they get the largest ranks. */
	MAXIMAL,
	/** NaNs are removed before ranking. */
	REMOVED,
	/** NaNs are left in place and get NaN ranks in the output. */
	FIXED,
	/** Throws NaNException if the input contains NaNs. */
	FAILED;
}
