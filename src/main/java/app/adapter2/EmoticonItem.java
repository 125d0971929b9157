/*
 * Holds one emoticon entry; getView shows iconResId as the row's image.
 */
package app.adapter2;

public final class EmoticonItem {
    public int iconResId;
    public String label;
}
