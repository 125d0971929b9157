package app.barcode.aztec;

import k6.o_2;

import q6.b_2;

/**
 * Result of locating an Aztec code in an image: the sampled bits, the points
 * found in the image and the layout of the code.
 */
public final class AztecResult
{
    /**
     * The bits and the points array are stored by reference, so later changes to them are visible
     * through this result.
     */
    public final b_2 bits;
    public final o_2[] points;
    public final boolean compact;
    public final int nbDatamatrixBlocks;
    public final int nbLayers;

    public AztecResult(b_2 bits,
                o_2[] points,
                boolean compact,
                int nbDatamatrixBlocks,
                int nbLayers)
    {
        this.bits = bits;
        this.points = points;
        this.compact = compact;
        this.nbDatamatrixBlocks = nbDatamatrixBlocks;
        this.nbLayers = nbLayers;
    }
}
