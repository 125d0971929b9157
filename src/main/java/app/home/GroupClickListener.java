package app.home;

/**
 * The screen that takes the box-in and box-out taps of a GroupItemAdapter (GroupBoxEditActivity).
 */
public interface GroupClickListener {
}
