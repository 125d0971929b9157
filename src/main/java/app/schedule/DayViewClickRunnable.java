/*
 * Runnable bound to a calendar fragment and one view: mode 2 moves the day selection to the
 * clicked day view, while any other mode passes the view to the fragment's refresh. The selection
 * is kept in two places, the fragment's static selectedDay and the selected state of its day
 * views, and each change reloads the schedules listed for that day.
 */
package app.schedule;

import android.view.View;

import com.brisabex.with.view.DayView;

/** 달력의 날짜 선택 및 갱신을 처리하는 Runnable */
public final class DayViewClickRunnable implements Runnable {

    public final ScheduleCalendarFragment owner;
    public final View view;
    public final int mode;

    public DayViewClickRunnable(ScheduleCalendarFragment owner, View view, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void run() {

        switch (mode) {
            case 0:
                owner.refresh(view);
                break;

            case 1:
                owner.refresh(view);
                break;

            case 2:
                DayView[] buttons = owner.dayViews;

                DayView newView = null;

                if (view instanceof DayView) {
                    newView = (DayView) view;

                    int num = newView.getDayNum();
                    // A day number of 0 is ignored, as is a click on the day already selected; in
                    // both cases no state changes.
                    if (num != 0 && ScheduleCalendarFragment.selectedDay != num) {
                        newView.setSelected(true);

                        // The old selection is cleared before selectedDay is overwritten. The scan
                        // reads 42 entries of dayViews and stops at the first view showing the old
                        // day number.
                        for(int i=0; i<42; ++i) {
                            DayView temp = buttons[i];
                            if (temp.getDayNum() == ScheduleCalendarFragment.selectedDay) {
                                temp.setSelected(false);
                                break;
                            }
                        }

                        ScheduleCalendarFragment.selectedDay = num;

                        // The previous day's list is emptied and released before the new list is
                        // fetched.
                        if (owner.daySchedules != null) {
                            owner.daySchedules.clear();
                            owner.daySchedules = null;
                        }

                        owner.daySchedules = owner.getSchedulesForDay(ScheduleCalendarFragment.selectedDay);
                        owner.updateDayList();
                    }
                }

                break;

            default:
                owner.refresh(view);
                break;

        }

    }
}
