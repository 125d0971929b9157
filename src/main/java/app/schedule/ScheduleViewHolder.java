/*
 * Caches one schedule row's three text views so recycled rows skip lookups.
 */
package app.schedule;

import android.widget.TextView;

public final class ScheduleViewHolder {
    public TextView beginTimeView;
    public TextView endTimeView;
    public TextView titleView;
}
