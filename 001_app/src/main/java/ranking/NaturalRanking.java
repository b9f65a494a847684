package ranking;

import util.Time;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import random.FilterItem;
import random.RandomSource;

import exception.InvalidRegionException;
import exception.NaNException;

/**
 * Ranks doubles from 1 upward in ascending order. By default any NaN throws NaNException and tied
 * ranks are averaged.
 */
public class NaturalRanking implements RankingAlgorithm {

	/** DEFAULT NaN handling strategy */
	public static final NaNStrategy DEFAULT_NAN_STRATEGY = NaNStrategy.FAILED;
	/** DEFAULT Ties stratagies */
	public final static TiesStrategy DEFAULT_TIES_STRATEGY = TiesStrategy.AVERAGE;

	/** TiesStrategy used to assign ranks to ties */
	public final TiesStrategy tiesStrategy;
	/** NaN handling strategy */
	public final NaNStrategy nanStrategy;
	/** FilterItem used for random ties breaking */
	public final FilterItem randomData;

	/**
	 * Create a NaturalRanking with not random number generator supplied, so
	 * using the default {@link TiesStrategy AVERAGE} and
	 * {@link NaNStrategy FAILED}
	 */
	public NaturalRanking() {
		this.tiesStrategy = DEFAULT_TIES_STRATEGY;
		this.nanStrategy = DEFAULT_NAN_STRATEGY;
		// randomData is read only under RANDOM ties, which this constructor cannot select, so the
		// null is never read.
		randomData = null;
	}

	public NaturalRanking(NaNStrategy nan) {
		this.nanStrategy = nan;
		this.tiesStrategy = DEFAULT_TIES_STRATEGY;
		randomData = null;
	}

	public NaturalRanking(NaNStrategy nan, TiesStrategy ties) {
		this.nanStrategy = nan;
		this.tiesStrategy = ties;
		randomData = new FilterItem();
	}

    /**
     * NaN strategy construction
     * @param nan, NaN handling strategy
     * @param src, source used for random ties breaking */
	public NaturalRanking(NaNStrategy nan, RandomSource src) {
		this.nanStrategy = nan;
		this.tiesStrategy = TiesStrategy.RANDOM;
		randomData = new FilterItem(src);
	}

	public NaturalRanking(TiesStrategy ties) {
		this.tiesStrategy = ties;
		this.nanStrategy = DEFAULT_NAN_STRATEGY;
		randomData = new FilterItem();
	}

	public NaturalRanking(RandomSource src) {
		this.tiesStrategy = TiesStrategy.RANDOM;
		this.nanStrategy = DEFAULT_NAN_STRATEGY;
		this.randomData = new FilterItem(src);
	}


	// ---------------------------------- Ranking based on data -----------------------------------------------

	/**
	 * Computes the ranks for a specation of the data. The ranks are computed
	 * according to the configured NaN and ties strategies.
	 *
	 * @return array of ranks, where the element in position i is the rank of
	 *         the ith element of the input array
	 */
	@Override
	public double[] rank(double[] input) {
		// Each value keeps its input index so ranks can be written back to the right place after
		// sorting.
		IndexedValue[] list = new IndexedValue[input.length];
		for (int i = 0; i < input.length; ++i) list[i] = new IndexedValue(input[i], i);

		List<Integer> nanPositions = null;

		switch (nanStrategy) {
		case MINIMAL:    replaceNaNs(list, Double.NEGATIVE_INFINITY);
		     break;

		case MAXIMAL:    replaceNaNs(list, Double.POSITIVE_INFINITY);
		    break;

		// REMOVED shortens the array, so the result has one rank per non-NaN value.
		case REMOVED: list = removeNaNs(list);
		    break;

		// Double.compare sorts NaN after positive infinity, so NaNs never shift the ranks of other
		// values before being overwritten.
		case FIXED: nanPositions = getNaNPositions(list);
               break;

		case FAILED:
		    nanPositions = getNaNPositions(list);
            if(nanPositions.size() > 0 ) throw new NaNException();
            break;

		 default: throw new InvalidRegionException();
		}

		// Arrays.sort on objects is stable, so equal values keep their input order, which
		// SEQUENTIAL ties rely on.
		Arrays.sort(list);
		double[] ranks = new double[list.length];
		// An empty input, or REMOVED with only NaNs, has nothing to rank, so the empty array is
		// returned before list[0] is read.
		if (list.length == 0) return ranks;
		int pos = 1;
		// Assign ranks, iterating through the (sorted) indexedValues and checking for ties
		ranks[list[0].getIndex()] = pos;
		List<Integer> tiesTrace = new ArrayList<Integer>();
		tiesTrace.add(list[0].getIndex());
		for (int i = 1; i < list.length; ++i) {
			// Only a strict increase starts a new group; Double.compare puts -0.0 below 0.0 and
			// treats NaN as equal to NaN.
			if (Double.compare(list[i].getValue(), list[i-1].getValue()) > 0) {
                // All members of a group share the first member's 1-based position; e.g. sorted 5,
                // 7, 7 gives 1, 2, 2.
                pos = i + 1;
                if (tiesTrace.size() > 1 ) rankTies(ranks, tiesTrace);
                tiesTrace = new ArrayList<Integer>();
                tiesTrace.add(list[i].getIndex());
			} else {
				tiesTrace.add(list[i].getIndex());
			}
			ranks[list[i].getIndex()] = pos;
		}

		// The last group has no larger value after it to close it, so it is ranked here.
		if (tiesTrace.size() > 1) rankTies(ranks, tiesTrace);

		// Runs after tie handling so that the NaN ranks overwrite whatever the NaN group was
		// given.
		if (nanStrategy == NaNStrategy.FIXED) restoreNaNs(ranks, nanPositions);

		return ranks;
	}

    public final void restoreNaNs(double[] ranks, List<Integer> nanIdx) {
        if(nanIdx.size() == 0) return;
        for (Integer idx : nanIdx) {
            ranks[idx] = Double.NaN;
        }
    }

    public final List<Integer> getNaNPositions(IndexedValue[] list) {
        ArrayList<Integer> nanIdx = new ArrayList<>();
        for (int i = 0; i < list.length; i++) {
            if (Double.isNaN(list[i].getValue())) nanIdx.add(i);
        }
        return nanIdx;
    }

    public NaNStrategy getNanStrategy() {
        return nanStrategy;
    }

    public TiesStrategy getTiesStrategy() {
        return tiesStrategy;
    }

    public final boolean hasNaN(IndexedValue[] input) {
        for (int i = 0; i < input.length; ++i) {
            if(Double.isNaN(input[i].getValue())) return true;
        }
        return false;
    }

    public final void fillTied(double[] ranks, List<Integer> tiesTrace, double tiedva) {
        for (Integer j : tiesTrace) {
            ranks[j] = tiedva;
        }
    }

    public final void replaceNaNs(IndexedValue[] list, double replace) {
        for (int i = 0; i < list.length; ++i) {
            if (Double.isNaN(list[i].getValue())) list[i] = new IndexedValue(replace, list[i].getIndex());
        }
    }

    public final IndexedValue[] removeNaNs(IndexedValue[] list) {
        if(!hasNaN(list)) return list;
        // Kept values end up with indices 0..k-1 in input order, matching the shorter ranks array;
        // e.g. 3, NaN, 1 keeps (3,0) and (1,1).
        IndexedValue[] temp = new IndexedValue[list.length];
        int temptIdx = 0;
        for (int i = 0; i < list.length; ++i) {
            if(Double.isNaN(list[i].getValue())) {
                // Shift the indices of the following elements down by one
                for (int j = i + 1; j < list.length; j++) list[j] = new IndexedValue(list[j].getValue(), list[j].getIndex() - 1);
            } else {
                temp[temptIdx] = new IndexedValue(list[i].getValue(), list[i].getIndex());
                temptIdx++;
            }
        }

        // Trim to the number of kept values
        IndexedValue[] rslt = new IndexedValue[temptIdx];
        System.arraycopy(temp, 0, rslt, 0, temptIdx);
        return rslt;
    }

    public final void rankTies(double[] ranks, List<Integer> tiesTrace) {
        // The first traced entry holds the shared position, the smallest rank in the group.
        double res = ranks[tiesTrace.get(0)];
        int listSize = tiesTrace.size();
        switch(tiesStrategy) {
        // Mean of res through res+n-1; e.g. res 2 with two ties gives (4+1)/2 = 2.5.
        case AVERAGE:    res = (2 * res + listSize - 1) / 2d;
                    fillTied(ranks, tiesTrace, res);
                    break;
        case MINIMUM: fillTied(ranks, tiesTrace, res);
                    break;
        case MAXIMUM: res += listSize - 1;
                    fillTied(ranks, tiesTrace, res);
                    break;
        case SEQUENTIAL: int idx = 0;
                    long seed = Time.round(res);
                    for (Integer tie : tiesTrace) {
                        // Ranks rise by one in tiesTrace order, which is input order because the
                        // sort is stable.
                        ranks[tie] = seed + idx;
                        idx++;
                    }
                    break;
        case RANDOM: Iterator<Integer> it = tiesTrace.iterator();
                    long s0 = Time.round(res);
                    while (it.hasNext()) ranks[it.next()] = randomData.nextLong(s0, s0 + listSize - 1);
                    break;
        default: throw new InvalidRegionException();
        }
    }

    /**
     * Value paired with its original index, used for computing ranks.
     * @see Comparable
     */
    public static class IndexedValue implements Comparable<IndexedValue>{
        /** Value to be ranked */
        public final double value;
        /** Original order of compared elements, used to restore ranks to correct original position */
        public final int index;

        public IndexedValue(double value, int index) {
            this.value = value;
            this.index = index;
        }

        /** Compares two elements by value.
         * Equivalent to {@code Double.compare(value, other.value)}.*/
        @Override
        public int compareTo(IndexedValue other) {
            return Double.compare(this.value, other.value);
        }

        public int getIndex() {
            return index;
        }

        public double getValue() {
            return value;
        }
    }
}
