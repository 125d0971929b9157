/*
 * Fixed table of thirty symbol sizes. Each entry holds overall and data-region dimensions and a
 * codeword block layout, plus a capacity computed once in the constructor from that layout.
 * Entries 1 to 24 are square and 25 to 30 are rectangular. toString yields only the index.
 */
package sizes;

import blocks.CodewordBlock;

import response.BlockSpec;

public final class SizeSpec {

	/**
	 * Indexes run 1 to 30 in array order, so SIZES[i] has index i + 1. Entry 24 is the only one
	 * with two CodewordBlock groups, so its capacity sums over both.
	 */
	public static final SizeSpec[] SIZES = {
			new SizeSpec(1, 10, 10, 8, 8, new BlockSpec(5, new CodewordBlock(1, 3, 5))),
			new SizeSpec(2, 12, 12, 10, 10, new BlockSpec(7, new CodewordBlock(1, 5, 5))),
			new SizeSpec(3, 14, 14, 12, 12, new BlockSpec(10, new CodewordBlock(1, 8, 5))),
			new SizeSpec(4, 16, 16, 14, 14, new BlockSpec(12, new CodewordBlock(1, 12, 5))),
			new SizeSpec(5, 18, 18, 16, 16, new BlockSpec(14, new CodewordBlock(1, 18, 5))),
			new SizeSpec(6, 20, 20, 18, 18, new BlockSpec(18, new CodewordBlock(1, 22, 5))),
			new SizeSpec(7, 22, 22, 20, 20, new BlockSpec(20, new CodewordBlock(1, 30, 5))),
			new SizeSpec(8, 24, 24, 22, 22, new BlockSpec(24, new CodewordBlock(1, 36, 5))),
			new SizeSpec(9, 26, 26, 24, 24, new BlockSpec(28, new CodewordBlock(1, 44, 5))),

			new SizeSpec(10, 32, 32, 14, 14, new BlockSpec(36, new CodewordBlock(1, 62, 5))),
			new SizeSpec(11, 36, 36, 16, 16, new BlockSpec(42, new CodewordBlock(1, 86, 5))),
			new SizeSpec(12, 40, 40, 18, 18, new BlockSpec(48, new CodewordBlock(1, 114, 5))),
			new SizeSpec(13, 44, 44, 20, 20, new BlockSpec(56, new CodewordBlock(1, 144, 5))),
			new SizeSpec(14, 48, 48, 22, 22, new BlockSpec(68, new CodewordBlock(1, 174, 5))),
			new SizeSpec(15, 52, 52, 24, 24, new BlockSpec(42, new CodewordBlock(2, 102, 5))),
			new SizeSpec(16, 64, 64, 14, 14, new BlockSpec(56, new CodewordBlock(2, 140, 5))),
			new SizeSpec(17, 72, 72, 16, 16, new BlockSpec(36, new CodewordBlock(4, 92, 5))),
			new SizeSpec(18, 80, 80, 18, 18, new BlockSpec(48, new CodewordBlock(4, 114, 5))),
			new SizeSpec(19, 88, 88, 20, 20, new BlockSpec(56, new CodewordBlock(4, 144, 5))),
			new SizeSpec(20, 96, 96, 22, 22, new BlockSpec(68, new CodewordBlock(4, 174, 5))),
			new SizeSpec(21, 104, 104, 24, 24, new BlockSpec(56, new CodewordBlock(6, 136, 5))),
			new SizeSpec(22, 120, 120, 18, 18, new BlockSpec(68, new CodewordBlock(6, 175, 5))),
			new SizeSpec(23, 132, 132, 20, 20, new BlockSpec(62, new CodewordBlock(8, 163, 5))),
			new SizeSpec(24, 144, 144, 22, 22, new BlockSpec(62, new CodewordBlock(8, 156, 5), new CodewordBlock(2, 155, 5))),

			new SizeSpec(25, 8, 18, 6, 16, new BlockSpec(7, new CodewordBlock(1, 5, 5))),
			new SizeSpec(26, 8, 32, 6, 14, new BlockSpec(11, new CodewordBlock(1, 10, 5))),
			new SizeSpec(27, 12, 26, 10, 24, new BlockSpec(14, new CodewordBlock(1, 16, 5))),
			new SizeSpec(28, 12, 36, 10, 16, new BlockSpec(18, new CodewordBlock(1, 22, 5))),
			new SizeSpec(29, 16, 36, 14, 16, new BlockSpec(24, new CodewordBlock(1, 32, 5))),
			new SizeSpec(30, 16, 48, 14, 22, new BlockSpec(28, new CodewordBlock(1, 49, 5)))
	};

	public final int index;
	public final int width;
	public final int height;
	/**
	 * Data-region width; from index 10 on it can be far below width, for example 14 inside 32.
	 */
	public final int dataWidth;
	public final int dataHeight;
	public final BlockSpec blocks;
	/**
	 * Derived in the constructor, never passed in.
	 */
	public final int capacity;

	public SizeSpec(int index, int width, int height, int dataWidth, int dataHeight,
					BlockSpec blocks) {
		this.index = index;
		this.width = width;
		this.height = height;
		this.dataWidth = dataWidth;
		this.dataHeight = dataHeight;
		this.blocks = blocks;

		// Total codewords over all blocks.
		int offset = blocks.index;
		CodewordBlock[] target = (CodewordBlock[]) blocks.target;
		int sum = 0;
		for (CodewordBlock target1 : target) {
			int count = target1.count;
			int dataCodewords = target1.dataCodewords;
			// Each block group adds count times its dataCodewords plus blocks.index; for example,
			// count 1, dataCodewords 3 and index 5 give 8.
			sum += count * (dataCodewords + offset);
		}
		capacity = sum;
	}

	@Override
	public final String toString() {
		return String.valueOf(index);
	}
}
