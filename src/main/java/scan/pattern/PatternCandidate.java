/*
 * Keeps a candidate's position and run counts, plus two o_2 values sharing one y: one at the
 * guessed center x and one at the guessed end x. Equality and hashing use only the position, so
 * candidates with the same position collapse in sets and maps.
 */
package scan.pattern;

import k6.o_2;

public final class PatternCandidate {

	public final o_2[] points;
	public final int position;
	public final int[] runCounts;

	public PatternCandidate(int position, int initialGuessCenterX, int initialGuessEndX, int initialGuessY, int[] runCounts) {
		this.position = position;

		this.runCounts = runCounts;
		points = new o_2[]{
				new o_2(initialGuessCenterX, initialGuessY),
				new o_2(initialGuessEndX, initialGuessY)
		};
	}

	@Override
	public final boolean equals(Object o) {
		if (!(o instanceof PatternCandidate)) {
			return false;
		}
		PatternCandidate that = (PatternCandidate) o;
		return this.position == that.position;
	}

	@Override
	public final int hashCode() {
		return position;
	}

}
