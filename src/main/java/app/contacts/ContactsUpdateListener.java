/*
 * Handles the JSON success reply of two requests, one listener per request, with kind deciding
 * which target and response class apply. The reply is parsed with Gson, and a parse error, a false
 * success flag or a missing record ends the work early. A token in a successful reply replaces the
 * stored one. Members that arrive are handed to a background task. Schedules are merged with
 * anniversaries into the fragment's month list, painted onto each day cell, and then used to
 * refresh the selected day's list.
 */
package app.contacts;

import android.graphics.Color;
import android.view.View;

import com.android.volley.Response;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.Holiday;
import com.brisabex.with.data.ResponseMembers;
import com.brisabex.with.data.ResponseSchedules;
import com.brisabex.with.data.ScheduleItem;
import com.brisabex.with.member.GroupMemberActivity;
import com.brisabex.with.view.DayView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

import app.groupmember.GroupMemberAsyncTask;
import app.schedule.ScheduleCalendarFragment;

import org.json.JSONObject;

/**
 * Response listener for two list requests, chosen by kind: 13 is the member list of the member
 * screen, 15 the schedules of the month shown in the calendar.
 */
public final class ContactsUpdateListener implements Response.Listener<JSONObject> {

    /**
     * Cast by kind to GroupMemberActivity for 13 and to ScheduleCalendarFragment otherwise; a
     * mismatched pairing fails with ClassCastException.
     */
    public final Object target;
    public final int kind;
    public final Object payload;

    public ContactsUpdateListener(Object target, int kind, Object payload) {
        this.target = target;
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        // Every kind other than 13 takes the schedule branch, not only 15.
        switch (kind) {
            case 13: {
                GroupMemberActivity activity = (GroupMemberActivity) target;
                ResponseMembers response;
                try {
                    response = new Gson().fromJson(jsonObject.toString(), ResponseMembers.class);
                } catch (JsonSyntaxException e) {
                    NhWithApp.showToast("requestMembers: users response json error");
                    e.printStackTrace();
                    response = null;
                }
                // Every failure reloads the members from the local database.
                if (response == null) {
                    // After a parse error the member list still comes from the local database, and
                    // a generic data error toast is shown.
                    GroupMemberActivity.reloadMembers(activity);
                    NhWithApp.showToast(activity.getString(R.string.data_error));
                    return;
                }
                if (!response.success) {
                    GroupMemberActivity.reloadMembers(activity);
                    if (response.message != null) {
                        NhWithApp.showToast(response.message);
                    }
                    return;
                }
                // The token is stored only after success is confirmed, so a failed reply never
                // overwrites it.
                if (response.token != null) {
                    NhWithApp.instance.putStringSetting("token", response.token);
                }
                // Storing the members runs on a background task (action 0).
                new GroupMemberAsyncTask(activity, 0).execute(new ResponseMembers[]{response});
                return;
            }
            default: {
                ScheduleCalendarFragment fragment = (ScheduleCalendarFragment) target;
                ResponseSchedules response;
                try {
                    response = new Gson().fromJson(jsonObject.toString(), ResponseSchedules.class);
                } catch (JsonSyntaxException e) {
                    NhWithApp.showToast("requestSchedules: response json error");
                    e.printStackTrace();
                    response = null;
                }
                // The loading view is hidden before any result check, so it goes away on failure
                // as well, but only while the fragment has a host.
                if (fragment.host != null) {
                    fragment.host.hideLoadingView();
                }
                if (response == null) {
                    return;
                }
                if (!response.success) {
                    if (response.message != null) {
                        NhWithApp.showToast(response.message);
                    }
                    return;
                }
                if (response.token != null) {
                    NhWithApp.instance.putStringSetting("token", response.token);
                }
                // A detached fragment or an absent record leaves the previous schedules in place.
                if (!fragment.isAdded() || fragment.isDetached() || response.record == null) {
                    return;
                }
                // Schedules and anniversaries go into one month list; an anniversary becomes an
                // all-day item flagged as holiday or anniversary.
                ArrayList schedules = new ArrayList();
                if (response.record.calendars != null) {
                    schedules.addAll(response.record.calendars);
                }
                if (response.record.anniversaries != null) {
                    for (Holiday holiday : response.record.anniversaries) {
                        ScheduleItem item = new ScheduleItem();
                        item.title = holiday.anniversaryName;
                        item.startDttm = holiday.anniversaryDate;
                        item.endDttm = holiday.anniversaryDate;
                        item.allDay = true;
                        item.isHoliday = holiday.holiday;
                        // The two flags are always opposite: a holiday turns the day number red,
                        // and an anniversary keeps the default title background.
                        item.isAnniversary = !holiday.holiday;
                        schedules.add(item);
                    }
                }
                fragment.schedules = schedules;
                // Each day cell shows up to three titles and the plus icon when there are more.
                for (DayView day : fragment.dayViews) {
                    // Day number 0 marks a cell outside the month; such cells are never selected
                    // and get no items.
                    int num = day.getDayNum();
                    day.setSelected(num != 0 && num == ScheduleCalendarFragment.selectedDay);
                    ArrayList items = num == 0 ? null : fragment.getSchedulesForDay(num);
                    if (items == null) {
                        continue;
                    }
                    // With five items on a day, titles 0 to 2 are filled, and the plus icon below
                    // becomes visible because 5 is greater than 3.
                    for (int i = 0; i < items.size() && i < 3; i++) {
                        ScheduleItem item = (ScheduleItem) items.get(i);
                        day.scheduleViews[i].setText(item.title);
                        if (item.isHoliday) {
                            day.dayNumView.setTextColor(DayView.COLOR_SUNDAY);
                        } else if (!item.isAnniversary) {
                            int color = DayView.COLOR_LIGHT_BLUE;
                            try {
                                // Color.parseColor throws IllegalArgumentException for an unknown
                                // string and NullPointerException for a null color, and both fall
                                // back to light blue.
                                color = Color.parseColor(item.color);
                            } catch (IllegalArgumentException | NullPointerException e) {
                                e.printStackTrace();
                            }
                            day.scheduleViews[i].setBackgroundColor(color);
                        }
                    }
                    day.plusIcon.setVisibility(items.size() > 3 ? View.VISIBLE : View.GONE);
                }
                if (fragment.daySchedules != null) {
                    // The old day list is emptied in place before the field is replaced, so
                    // anything still holding it sees it empty.
                    fragment.daySchedules.clear();
                }
                // The selected day is a static field of the fragment class, so the chosen day
                // carries over between instances.
                fragment.daySchedules = fragment.getSchedulesForDay(ScheduleCalendarFragment.selectedDay);
                fragment.updateDayList();
                return;
            }
        }
    }
}
