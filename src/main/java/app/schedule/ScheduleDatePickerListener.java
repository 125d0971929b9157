/*
 * Handles date picks for a new schedule entry, writing the begin date (mode 0) or the end date
 * (any other mode) into the activity's fields. When the all-day switch is on, the time is forced
 * to 00:00 and only the date is shown. Otherwise an ActivityDispatchRunnable is posted on the
 * picker 10 ms later, with code 10 for the begin date or 11 for the end date.
 */
package app.schedule;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.Switch;
import android.widget.TextView;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.schedule.NewScheduleActivity;

import java.util.Locale;

import app.callbacks2.ActivityDispatchRunnable;

/**
 * 일정 등록 시 시작일/종료일 선택을 위한 Date Picker onDateSet()
 * mode 0: 시작일, 그 외: 종료일
 */
public final class ScheduleDatePickerListener implements DatePickerDialog.OnDateSetListener {

    public final int mode;
    public final NewScheduleActivity activity;

    public ScheduleDatePickerListener(NewScheduleActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onDateSet(DatePicker datePicker, final int year, final int month, final int dayOfMonth) {
        switch (mode) {

            case 0:
                activity.beginYear = year;
                activity.beginMonth = month;
                activity.beginDay = dayOfMonth;

                // The switch is read at pick time, so toggling it later does not redo this choice.
                Switch swAllDay = (Switch) activity.findViewById(R.id.sw_all_day);
                TextView tvBeginTime = (TextView) activity.findViewById(R.id.tv_begin_time);

                if (swAllDay.isChecked()) {
                    activity.beginHour = 0;
                    activity.beginMinute = 0;
                    // DatePicker months count from 0, so month + 1 is displayed; month 0 and day 7
                    // show as .01.07 after the four-digit year.
                    tvBeginTime.setText(String.format(Locale.getDefault(), "%04d.%02d.%02d", activity.beginYear, activity.beginMonth + 1, activity.beginDay));
                } else {
                    datePicker.postDelayed(new ActivityDispatchRunnable(this, 10), 10);
                }

                break;

            default:
                // An end date before the stored begin date is refused by comparing year, then
                // month, then day; an end date equal to the begin date passes. With begin month 2
                // day 10, an end of month 2 day 9 in the same year fails the third check.
                if (activity.beginYear > year) {
                    NhWithApp.showAppToast(activity.getString(R.string.schedule_end_date_error2));
                } else if (activity.beginYear == year && activity.beginMonth > month) {
                    NhWithApp.showAppToast(activity.getString(R.string.schedule_end_date_error2));
                } else if (activity.beginYear == year && activity.beginMonth == month && activity.beginDay > dayOfMonth) {
                    NhWithApp.showAppToast(activity.getString(R.string.schedule_end_date_error2));
                } else {
                    // End fields change only once the checks pass, so a refused pick leaves the
                    // previous end date in place.
                    activity.endYear = year;
                    activity.endMonth = month;
                    activity.endDay = dayOfMonth;

                    swAllDay = (Switch) activity.findViewById(R.id.sw_all_day);

                    // Same all-day rule as the begin date: the time is zeroed and only the date is
                    // written to tv_end_time.
                    if (swAllDay.isChecked()) {
                        activity.endHour = 0;
                        activity.endMinute = 0;
                        ((TextView) activity.findViewById(R.id.tv_end_time)).setText(String.format(Locale.getDefault(), "%04d.%02d.%02d", activity.endYear, activity.endMonth + 1, activity.endDay));
                    } else {
                        datePicker.postDelayed(new ActivityDispatchRunnable(this, 11), 10);
                    }
                }

                break;

        }
    }
}
