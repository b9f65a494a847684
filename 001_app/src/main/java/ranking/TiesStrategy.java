package ranking;

/**
 * NaturalRanking defaults to AVERAGE; RANDOM draws ranks through its FilterItem.
 */
public enum TiesStrategy{

	/** Ties get successive ranks, in the order that they occur in the input data.*/
	SEQUENTIAL,
	/**Tied ranks are all the  smallest possible*/
	MINIMUM,
	/**Tied ranks are all the largest possible*/
	MAXIMUM,
	/**Tied ranks are average of corresponding ranks*/
	AVERAGE,
	/**Tied ranks are dispersed pseudo-randomly*/
	RANDOM;
}
