package app.files;

/**
 * One row of the file chooser list: the file or folder name and the icon drawn beside it.
 */
public final class ActivityHolder {
    public String name;
    /**
     * Both fields stay at their defaults, null and 0, until they are set.
     */
    public int iconRes;
}
