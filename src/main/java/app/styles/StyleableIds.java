/*
 * Fixed arrays of attribute resource ids. Each array lists plain ids with no labels, and a value's
 * position in its array is its index in anything read through that array.
 */
package app.styles;

public abstract class StyleableIds {
    public static final int[] ATTRS_PRIMARY = new int[]{16843173, 16843551, 16844359, 2130968622, 2130969268};

    public static final int[] ATTRS_SECONDARY = new int[]{2130969140, 2130969141, 2130969142, 2130969143,
            2130969144, 2130969145, 2130969146};

    public static final int[] ATTRS_TERTIARY = new int[]{16844082, 16844083, 16844095, 16844143, 16844144,
            2130969138, 2130969147, 2130969148, 2130969149, 2130969937};

    public static final int[] ATTRS_QUATERNARY = new int[]{16843165, 16843166, 16843169, 16843170, 16843171,
            16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};

    /**
     * Its first id also opens ATTRS_PRIMARY; like every array here, its values rise in ascending
     * order, an order any added id should keep.
     */
    public static final int[] ATTRS_EXTRA = new int[]{16843173, 16844052};
}
