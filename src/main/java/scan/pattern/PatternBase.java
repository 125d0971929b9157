/*
 * Scratch buffers and helpers for checking run-length patterns. There are four state counts with
 * matching float weights and distances, and eight run lengths with two half-size arrays for even
 * and odd runs.
 */
package scan.pattern;

import y6.h;

public abstract class PatternBase extends h {

	public final int[] stateCounts = new int[4];
	public final int[] runLengths = new int[8];
	public final float[] stateWeights = new float[4];
	public final float[] stateDistances = new float[4];
	public final int[] evenRuns = new int[runLengths.length / 2];
	public final int[] oddRuns = new int[runLengths.length / 2];

	/**
	 * Decrements the entry whose cache value is smallest, taking the first one on ties. The cache
	 * must be at least as long as the array.
	 */
	public static void decrementSmallest(int[] array, float[] smallestCache) {
		float smallest = smallestCache[0];
		int index = 0;
		for (int i = 1; i < array.length; i++) {
			float current = smallestCache[i];
			if (current < smallest) {
				smallest = current;
				index = i;
			}
		}
		array[index]--;
	}

	/**
	 * Mirrors decrementSmallest, incrementing the entry with the largest cache value.
	 */
	public static void incrementLargest(int[] array, float[] largestCache) {
		float largest = largestCache[0];
		int index = 0;
		for (int i = 1; i < array.length; i++) {
			float current = largestCache[i];
			if (current > largest) {
				largest = current;
				index = i;
			}
		}
		array[index]++;
	}

	/**
	 * Example: counts {4,4,1,1} give 8/10 = 0.8, which is within range, and a max of 4 is under 10
	 * times the min of 1, so the result is true. A total of zero gives NaN, which fails the range
	 * test.
	 */
	public static boolean isFinderRatio(int[] stateCounts) {
		float moduleSize = (float) (stateCounts[0] + stateCounts[1])
				/ (stateCounts[2] + stateCounts[0] + stateCounts[1] + stateCounts[3]);

		if (moduleSize >= 0.7916667F && moduleSize <= 0.89285713F) {
			int max = Integer.MIN_VALUE;
			int min = Integer.MAX_VALUE;
			for (int count : stateCounts) {
				if (count > max) max = count;
				if (count < min) min = count;
			}
			if (max < min * 10) return true;
		}
		return false;
	}
}
