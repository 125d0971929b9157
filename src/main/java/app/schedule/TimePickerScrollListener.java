/*
 * Drives a two-list time picker whose hour and minute rows are strings held in the activity's
 * hourItems and minuteItems. onScroll records each list's first visible row and visible row count,
 * then reads the chosen row: the second visible row when four are shown, otherwise the third. Both
 * refresh methods write the result to the tv_choice_time label in 12-hour form with an AM/PM or
 * Korean prefix. When a list comes to rest, onScrollStateChanged snaps it to a row, and at either
 * end it rotates a block of entries so the list appears to wrap. The chosen hour and minute are
 * kept in this listener, and each refresh uses the other's last value.
 */
package app.schedule;

import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.schedule.NewScheduleActivity;

import base.BaseActivity;

/**
 * 시간/분 ListView의 스크롤 위치에 따라 선택된 시간을 표시하는 리스너
 */
public final class TimePickerScrollListener implements AbsListView.OnScrollListener {

    /** ListView용 layout 정보 */
    public int hourFirstVisible;
    public int hourVisibleCount;
    public int minuteFirstVisible;
    public int minuteVisibleCount;
    public final int listId;
    public final BaseActivity timeChooser;
    /**
     * Last chosen hour in 24-hour form and last chosen minute, both parsed from row text; they
     * start with the constructor values and are then overwritten by the refresh methods.
     */
    public int hour;
    public int minute;
    public final NewScheduleActivity activity;

    public TimePickerScrollListener(NewScheduleActivity activity, BaseActivity timeChooser, int hour, int minute, int listId) {
        this.activity = activity;
        hourFirstVisible = 0;
        hourVisibleCount = 0;
        minuteFirstVisible = 0;
        minuteVisibleCount = 0;

        this.listId = listId;
        this.timeChooser = timeChooser;
        this.hour = hour;
        this.minute = minute;
    }

    public final void refreshHour() {
        // An empty list has no row to read, so the method returns before indexing.
        if (activity.hourItems.size() == 0) {
            return;
        }

        int temp;

        // Example: with a first visible row of 20 and five rows visible, the hour is read from
        // hourItems[22].
        if (hourVisibleCount == 4) {
            // Row text must parse as a plain integer, or Integer.parseInt throws
            // NumberFormatException.
            temp = Integer.parseInt(activity.hourItems.get(hourFirstVisible+1));
        } else {
            temp = Integer.parseInt(activity.hourItems.get(hourFirstVisible+2));
        }

        hour = temp;
        TextView tvChoiceTime = (TextView) activity.findViewById(R.id.layout_time_picker).findViewById(R.id.tv_choice_time);

        // Converts 24-hour to 12-hour: 0 shows as AM 12, 1 to 11 as AM, 12 as PM 12, and 13 to 23
        // lose 12, so 15 shows as PM 03.
        if (temp < 12) {
            if (temp == 0) {
                temp = 12;
            }

            // Korean labels are used only when NhWithApp.language is exactly "ko"; any other
            // value, including null, gets AM/PM.
            if ("ko".equals(NhWithApp.language)) {
                tvChoiceTime.setText(String.format("오전 %02d : %02d", temp, minute));
            } else {
                tvChoiceTime.setText(String.format("AM %02d : %02d", temp, minute));
            }
        } else {
            if (temp > 12) temp -= 12;

            if ("ko".equals(NhWithApp.language)) {
                tvChoiceTime.setText(String.format("오후 %02d : %02d", temp, minute));
            } else {
                tvChoiceTime.setText(String.format("PM %02d : %02d", temp, minute));
            }
        }
    }

    public final void refreshMinute() {
        if (activity.minuteItems.size() == 0) {
            return;
        }

        int temp;
        // Same row rule as refreshHour: the second visible row when four are shown, otherwise the
        // third.
        if (minuteVisibleCount == 4) {
            temp = Integer.parseInt(activity.minuteItems.get(minuteFirstVisible+1));
        } else {
            temp = Integer.parseInt(activity.minuteItems.get(minuteFirstVisible+2));
        }

        // The hour is copied, so the 12-hour conversion leaves the stored 24-hour value unchanged.
        int displayHour = hour;
        minute = temp;
        TextView tvChoiceTime = (TextView) activity.findViewById(R.id.layout_time_picker).findViewById(R.id.tv_choice_time);

        if (displayHour < 12) {
            if (displayHour == 0) {
                displayHour = 12;
            }

            if ("ko".equals(NhWithApp.language)) {
                tvChoiceTime.setText(String.format("오전 %02d : %02d", displayHour, minute));
            } else {
                tvChoiceTime.setText(String.format("AM %02d : %02d", displayHour, minute));
            }
        } else {
            if (displayHour > 12) displayHour -= 12;

            if ("ko".equals(NhWithApp.language)) {
                tvChoiceTime.setText(String.format("오후 %02d : %02d", displayHour, minute));
            } else {
                tvChoiceTime.setText(String.format("PM %02d : %02d", displayHour, minute));
            }
        }
    }

    @Override
    public final void onScroll(AbsListView absListView, int firstVisible, int visibleCount, int totalItemCount) {
        // One listener serves both lists, so the view id decides which set of fields is updated.
        if (absListView.getId() == R.id.list_hour) {
            hourFirstVisible = firstVisible;
            hourVisibleCount = visibleCount;
            // The stored first row is capped at 46 for hours (10 for minutes below) before the
            // refresh reads first + 1 or first + 2.
            if (firstVisible > 46) hourFirstVisible = 46;
            refreshHour();
        } else if (absListView.getId() == R.id.list_min) {
            minuteFirstVisible = firstVisible;
            minuteVisibleCount = visibleCount;
            if (firstVisible > 10) minuteFirstVisible = 10;
            refreshMinute();
        }
    }

    @Override
    public final void onScrollStateChanged(AbsListView absListView, int state) {
        if (absListView.getId() == R.id.list_hour) {
            // Snapping and wrapping happen only once scrolling has stopped.
            if (state == SCROLL_STATE_IDLE) {
                ListView listView = (ListView) activity.findViewById(R.id.list_hour);
                int selPos = hourFirstVisible;

                // 목록 끝에 닿으면 항목을 옮겨 붙여 끝없이 스크롤되는 것처럼 보이게 함
                if (selPos == 44) {
                    // Removing the first 24 rows shifts the row that was first visible at 44 down
                    // to 20, so setSelection(20) keeps the same hour in view while hours 0 to 23
                    // are appended again at the end.
                    for (int i=0; i<24; i++) {
                        activity.hourItems.remove(0);
                    }

                    for (int i=0; i<24; i++) {
                        activity.hourItems.add(String.format(activity.getString(R.string.format_min), i));
                    }

                    activity.hourPicker.notifyDataSetChanged();
                    activity.hourPicker.notifyDataSetInvalidated();
                    listView.setVerticalScrollBarEnabled(false);
                    listView.setSelection(20);
                } else if (selPos == 0) {
                    // At the top, the 24 rows from index 24 on are dropped and hours 0 to 23 are
                    // inserted at the front. The row formerly at 0 moves to 24, which
                    // setSelection(24) keeps in view.
                    for (int i=0; i<24; i++) {
                        activity.hourItems.remove(24);
                    }

                    for (int i=0; i<24; i++) {
                        activity.hourItems.add(i, String.format(activity.getString(R.string.format_min), i));
                    }

                    activity.hourPicker.notifyDataSetChanged();
                    activity.hourPicker.notifyDataSetInvalidated();
                    listView.setVerticalScrollBarEnabled(false);
                    listView.setSelection(24);
                } else {
                    // Between the ends, the list is set so that the row after the recorded first
                    // row becomes the first visible.
                    listView.setSelection(selPos+1);
                }

                refreshHour();
            }
        } else if (absListView.getId() == R.id.list_min) {
            if (state == SCROLL_STATE_IDLE) {
                ListView listView = (ListView) activity.findViewById(R.id.list_min);
                int selPos = minuteFirstVisible;

                // Minutes wrap in blocks of 6 built from timeMinuteOptions. At a first visible row
                // of 8, the first 6 rows move to the end and the view steps back from 8 to 2. At
                // 0, the rows at 6 to 11 are dropped, 6 rows are inserted at the front, and the
                // view moves to 6.
                if (selPos == 8) {
                    for (int i=0; i<6; i++) {
                        activity.minuteItems.remove(0);
                    }

                    for (int i=0; i<6; i++) {
                        // timeMinuteOptions must hold at least 6 values, since indexes 0 to 5 are
                        // read.
                        activity.minuteItems.add(String.format(activity.getString(R.string.format_min), activity.timeMinuteOptions[i]));
                    }

                    activity.minutePicker.notifyDataSetChanged();
                    activity.minutePicker.notifyDataSetInvalidated();
                    listView.setVerticalScrollBarEnabled(false);
                    listView.setSelection(2);
                } else if (selPos == 0) {
                    for (int i=0; i<6; i++) {
                        activity.minuteItems.remove(6);
                    }

                    for (int i=0; i<6; i++) {
                        activity.minuteItems.add(i, String.format(activity.getString(R.string.format_min), activity.timeMinuteOptions[i]));
                    }

                    activity.minutePicker.notifyDataSetChanged();
                    activity.minutePicker.notifyDataSetInvalidated();
                    listView.setVerticalScrollBarEnabled(false);
                    listView.setSelection(6);
                } else {
                    // Unlike the hour list, the minute list snaps to selPos itself, not to selPos
                    // + 1.
                    listView.setSelection(selPos);
                }

                refreshMinute();
            }
        }
    }

    /**
     * Shows a given 24-hour time on the picker label with the same 12-hour and language rules as
     * the refresh methods, without touching the listener's stored hour, minute or scroll fields.
     */
    public static void showTime(TimePickerScrollListener listener, int hour, int minute) {

        TextView tvResult = (TextView) listener.activity.findViewById(R.id.layout_time_picker).findViewById(R.id.tv_choice_time);

        if (hour < 12) {
            if (hour == 0) hour = 12;
            if ("ko".equals(NhWithApp.language)) {
                tvResult.setText(String.format("오전 %02d : %02d", hour, minute));
            } else {
                tvResult.setText(String.format("AM %02d : %02d", hour, minute));
            }
        } else {
            if (hour > 12) hour -= 12;
            if ("ko".equals(NhWithApp.language)) {
                tvResult.setText(String.format("오후 %02d : %02d", hour, minute));
            } else {
                tvResult.setText(String.format("PM %02d : %02d", hour, minute));
            }
        }
    }
}
