package app.home;

/**
 * The screen that takes the delete, rename and edit taps of a GroupBoxAdapter (GroupBoxesActivity).
 */
public interface GroupBoxesListener {
}
