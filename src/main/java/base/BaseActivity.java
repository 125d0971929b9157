package base;

/**
 * Type of the screen that owns a time picker; TimePickerScrollListener keeps it as its
 * timeChooser and the schedule actions cast it back to the activity.
 */
public interface BaseActivity {
}
