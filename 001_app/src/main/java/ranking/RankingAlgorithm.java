/*
 * Turns a double array into ranks, one per input position.
 */
package ranking;

public interface RankingAlgorithm {

	public double[] rank(double[] x);

}
