/*
 * Carries out one operation of the new-schedule screen, chosen by an action code, against the
 * fields that the screen and this class share. These fields are the begin and end date parts,
 * receiverMap, selectedNoticeMinutes and mode. Several codes gate on validation and return early,
 * after a toast, when a check fails. Submitting and fetching members go out as Volley requests on
 * the shared queue, and their replies are routed to ScheduleResponseHandler with distinct codes.
 * The picker codes hand control to other activities or dialogs, which report back later.
 */
package app.schedule;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ContactItem;
import com.brisabex.with.member.ChoiceMyGroupActivity;
import com.brisabex.with.message.ReceiversActivity;
import com.brisabex.with.schedule.NewScheduleActivity;

import app.db.WithDatabase;

import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Calendar;
import java.util.Locale;
import java.util.Set;

import util.JsonMapperProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.UrlBuilder;

public final class ScheduleActionRunnable implements Runnable {

    /**
     * Codes 0 to 10 select a branch in run(); any other value falls through to the default branch,
     * which hides the time picker.
     */
    public final int action;
    public final NewScheduleActivity activity;

    public ScheduleActionRunnable(NewScheduleActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    public final void run() {
        NewScheduleActivity timeChooser;
        int i = this.action;
        NewScheduleActivity activity = this.activity;
        EditText editText;
        EditText locationText;
        JSONArray userIds;
        CompoundButton usePushSwitch;
        long endTimeMillis;
        boolean all_day;
        JSONObject requestBody;
        switch (i) {
            case 0:
                // Applies the hour and minute picked in the time scroller. listId 0 edits the
                // begin time and listId 1 edits the end time; any other listId, or a missing
                // listener, does nothing.
                TimePickerScrollListener timePickerScrollListener = activity.timePickerHandler;
                if (timePickerScrollListener != null) {
                    TextView tv_end_time;
                    int hour = timePickerScrollListener.hour;
                    int minute = timePickerScrollListener.minute;
                    int listId = timePickerScrollListener.listId;
                    timeChooser = (NewScheduleActivity) timePickerScrollListener.timeChooser;
                    if (listId == 0) {
                        tv_end_time = timeChooser.findViewById(R.id.tv_begin_time);
                        timeChooser.beginHour = hour;
                        timeChooser.beginMinute = minute;
                        // Month fields are 0-based as in Calendar, hence the +1 when displayed;
                        // month 0 shows as 01.
                        tv_end_time.setText(String.format(Locale.getDefault(), "%04d.%02d.%02d %02d:%02d", new Object[]{Integer.valueOf(timeChooser.beginYear), Integer.valueOf(timeChooser.beginMonth + 1), Integer.valueOf(timeChooser.beginDay), Integer.valueOf(timeChooser.beginHour), Integer.valueOf(timeChooser.beginMinute)}));
                        Calendar endCalendar = Calendar.getInstance();
                        // The calendar is seeded with the begin parts and zero seconds, so that
                        // adding an hour in milliseconds rolls the date correctly.
                        endCalendar.set(timeChooser.beginYear, timeChooser.beginMonth, timeChooser.beginDay, timeChooser.beginHour, timeChooser.beginMinute, 0);
                        // end time defaults to one hour after the begin time
                        endCalendar.setTimeInMillis(endCalendar.getTimeInMillis() + 3600000);
                        // Fields 1, 2, 5, 11 and 12 are Calendar.YEAR, MONTH, DATE, HOUR_OF_DAY
                        // and MINUTE. A begin time of 23:30 gives an end of 00:30 with the day,
                        // and if needed the month and year, advanced.
                        timeChooser.endYear = endCalendar.get(1);
                        timeChooser.endMonth = endCalendar.get(2);
                        timeChooser.endDay = endCalendar.get(5);
                        timeChooser.endHour = endCalendar.get(11);
                        timeChooser.endMinute = endCalendar.get(12);
                        tv_end_time = timeChooser.findViewById(R.id.tv_end_time);
                        tv_end_time.setText(String.format(Locale.getDefault(), "%04d.%02d.%02d %02d:%02d", new Object[]{Integer.valueOf(timeChooser.endYear), Integer.valueOf(timeChooser.endMonth + 1), Integer.valueOf(timeChooser.endDay), Integer.valueOf(timeChooser.endHour), Integer.valueOf(timeChooser.endMinute)}));
                        timeChooser.hideTimePicker();
                        return;
                    } else if (listId == 1) {
                        // The end time is checked against the begin time only when the end date
                        // equals the begin date; on a later end date any hour is accepted.
                        if (timeChooser.endYear == timeChooser.beginYear && timeChooser.endMonth == timeChooser.beginMonth && timeChooser.endDay == timeChooser.beginDay) {
                            int beginHour = timeChooser.beginHour;
                            // For example, with a begin time of 14:30, picking 13:50 or 14:10 is
                            // rejected, while 14:30 itself is allowed.
                            if (hour < beginHour) {
                                NhWithApp.showAppToast(timeChooser.getString(R.string.schedule_end_time_error2));
                                return;
                            }
                            // The minute is compared with beginMinute.
                            if (hour == beginHour && minute < timeChooser.beginMinute) {
                                NhWithApp.showAppToast(timeChooser.getString(R.string.schedule_end_time_error2));
                                return;
                            }
                        }
                        // Only the end hour and minute change here; the end date stays as it was.
                        timeChooser.endHour = hour;
                        timeChooser.endMinute = minute;
                        tv_end_time = timeChooser.findViewById(R.id.tv_end_time);
                        tv_end_time.setText(String.format(Locale.getDefault(), "%04d.%02d.%02d %02d:%02d", new Object[]{Integer.valueOf(timeChooser.endYear), Integer.valueOf(timeChooser.endMonth + 1), Integer.valueOf(timeChooser.endDay), Integer.valueOf(timeChooser.endHour), Integer.valueOf(timeChooser.endMinute)}));
                        timeChooser.hideTimePicker();
                        return;
                    } else {
                        return;
                    }
                }
                return;
            case 1:
                // Hides the keyboard for the first focused field, checked in this order: location,
                // title, message. At most one is handled.
                editText = activity.findViewById(R.id.et_location);
                if (editText.isFocused()) {
                    NhWithApp.instance.hideKeyboard(editText);
                    return;
                }
                editText = activity.findViewById(R.id.et_title);
                if (editText.isFocused()) {
                    NhWithApp.instance.hideKeyboard(editText);
                    return;
                }
                editText = activity.findViewById(R.id.ed_message);
                if (editText.isFocused()) {
                    NhWithApp.instance.hideKeyboard(editText);
                    return;
                }
                return;
            case 2:
                NewScheduleActivity.updateReceiverText(activity);
                return;
            case 3:
                // Makes sure the current user is a receiver. If the local database has no contact
                // for the user, one is built from the stored name and level1 to level5 settings.
                ContactItem contactById = WithDatabase.getInstance(activity).getContact(NhWithApp.userId);
                if (contactById == null) {
                    NhWithApp app = NhWithApp.instance;
                    contactById = new ContactItem();
                    contactById.userId = NhWithApp.userId;
                    contactById.name = app.getStringSetting("name");
                    contactById.level1 = app.getStringSetting("level1");
                    contactById.level2 = app.getStringSetting("level2");
                    contactById.level3 = app.getStringSetting("level3");
                    contactById.level4 = app.getStringSetting("level4");
                    contactById.level5 = app.getStringSetting("level5");
                }
                // receiverMap is keyed by userId, so repeating this replaces the same entry
                // instead of adding a duplicate.
                activity.receiverMap.put(contactById.userId, contactById);
                return;
            case 4:
                // Fetches the members of the current schedule, identified by its calendarId, along
                // with the session credentials.
                RequestParams params = new RequestParams();
                params.put("userId", NhWithApp.userId);
                params.put("deviceId", NhWithApp.deviceId);
                params.put("token", NhWithApp.instance.getStringSetting("token"));
                params.put(activity.getString(R.string.key_schedule_calendar_id), activity.scheduleItem.calendarId);
                // The URL is produced by the format_url_param pattern from the base URL, the
                // endpoint path and the params object's string form.
                String format = String.format(activity.getString(R.string.format_url_param), new Object[]{NhWithApp.apiBaseUrl, activity.getString(R.string.api_schedule_members), params});
                // Volley method 0 is GET. Handler code 2 receives the success response and code 3
                // receives the error.
                JsonObjectRequest membersRequest = new JsonObjectRequest(0, format, null, new ScheduleResponseHandler(activity, 2), new ScheduleResponseHandler(activity, 3));
                membersRequest.setRetryPolicy(NhWithApp.retryPolicy);
                NhWithApp.requestQueue.add(membersRequest);
                return;
            case 5:
                activity.onBackPressed();
                return;
            case 6:
                // Time validation applies only to timed schedules; when the all-day switch is on,
                // it skips straight to the title check.
                all_day = ((Switch) activity.findViewById(R.id.sw_all_day)).isChecked();
                if (!all_day) {
                    // An end exactly equal to the begin, down to the minute, is rejected.
                    if (activity.endYear == activity.beginYear && activity.endMonth == activity.beginMonth && activity.endDay == activity.beginDay && activity.beginHour == activity.endHour && activity.beginMinute == activity.endMinute) {
                        NhWithApp.showAppToast(activity.getString(R.string.schedule_end_time_error));
                        return;
                    }
                    i = activity.beginMonth;
                    // Both differences below 1 mean the begin month and day equal the initial
                    // ones, and the begin hour is at most the initial hour. The year is not
                    // compared.
                    if (Math.abs(i - activity.initialMonth) < 1) {
                        i = activity.beginDay;
                        if (Math.abs(i - activity.initialDay) < 1 && activity.beginHour - activity.initialHour < 1) {
                            i = activity.selectedNoticeMinutes;
                            // A notice of 60 minutes is always rejected in this same-hour case.
                            if (i == 60) {
                                NhWithApp.showAppToast(activity.getString(R.string.schedule_notice_time_error));
                                return;
                            }
                            // -1 means no notice. Example: with an initial time of 10:05 and a
                            // begin of 10:20 the gap is 15, so a notice of 10 passes and a notice
                            // of 30 is rejected.
                            if (i > -1 && activity.beginMinute - activity.initialMinute <= i) {
                                NhWithApp.showAppToast(activity.getString(R.string.schedule_notice_time_error));
                                return;
                            }
                        }
                    }
                }
                editText = activity.findViewById(R.id.et_title);
                String title = JsonMapperProvider.getTrimmedText(editText);
                if (title.isEmpty()) {
                    NhWithApp.showAppToast(activity.getString(R.string.msg_title_hint));
                    return;
                }
                // Progress is shown before the receiver check. With no receivers it is hidden
                // again and the method returns without a toast or a request.
                activity.showProgress();
                // i now holds the receiver count, which later also picks the color.
                i = activity.receiverMap.size();
                if (i < 1) {
                    activity.hideProgress();
                    return;
                }
                userIds = new JSONArray();
                for (String userId : (Set<String>) activity.receiverMap.keySet()) {
                    userIds.put(userId);
                }
                // One calendar is reused for both begin and end; each set() replaces every date
                // and time part, with seconds zero.
                Calendar calendar = Calendar.getInstance();
                calendar.set(activity.beginYear, activity.beginMonth, activity.beginDay, activity.beginHour, activity.beginMinute, 0);
                long timeInMillis = calendar.getTimeInMillis();
                calendar.set(activity.endYear, activity.endMonth, activity.endDay, activity.endHour, activity.endMinute, 0);
                endTimeMillis = calendar.getTimeInMillis();
                usePushSwitch = (Switch) activity.findViewById(R.id.sw_use_push);
                CompoundButton allDaySwitch = (Switch) activity.findViewById(R.id.sw_all_day);
                locationText = activity.findViewById(R.id.et_location);
                editText = activity.findViewById(R.id.ed_message);
                requestBody = new JSONObject();
                try {
                    requestBody.put("userId", NhWithApp.userId);
                    requestBody.put("deviceId", NhWithApp.deviceId);
                    requestBody.put("token", NhWithApp.instance.getStringSetting("token"));
                    // Mode 0 sends an empty calendar id, and any other mode sends
                    // activity.scheduleItem's calendarId.
                    if (activity.mode == 0) {
                        requestBody.put(activity.getString(R.string.key_schedule_calendar_id), "");
                    } else {
                        requestBody.put(activity.getString(R.string.key_schedule_calendar_id), activity.scheduleItem.calendarId);
                    }
                    requestBody.put(activity.getString(R.string.board_item_title), title);
                    requestBody.put(activity.getString(R.string.board_content), editText.getText().toString().trim());
                    requestBody.put(activity.getString(R.string.key_schedule_start_dttm), timeInMillis);
                    requestBody.put(activity.getString(R.string.key_schedule_end_dttm), endTimeMillis);
                    requestBody.put(activity.getString(R.string.key_schedule_all_day), allDaySwitch.isChecked());
                    requestBody.put(activity.getString(R.string.key_schedule_location), locationText.getText().toString().trim());
                    // Exactly one receiver gets the personal color; two or more get the public
                    // color.
                    if (i == 1) {
                        requestBody.put(activity.getString(R.string.key_schedule_color), activity.getString(R.string.schedule_color_personal));
                    } else {
                        requestBody.put(activity.getString(R.string.key_schedule_color), activity.getString(R.string.schedule_color_public));
                    }
                    requestBody.put(activity.getString(R.string.board_use_push), usePushSwitch.isChecked());
                    // With no notice selected (-1), the wake-up flag is false and the alarm key is
                    // omitted; otherwise the flag is true and the minutes are sent.
                    if (activity.selectedNoticeMinutes == -1) {
                        requestBody.put(activity.getString(R.string.key_schedule_wake_up_push), false);
                    } else {
                        requestBody.put(activity.getString(R.string.key_schedule_wake_up_push), true);
                        requestBody.put(activity.getString(R.string.key_schedule_alarm), activity.selectedNoticeMinutes);
                    }
                    requestBody.put(activity.getString(R.string.key_group_user_ids), userIds);
                } catch (JSONException e) {
                    activity.hideProgress();
                    NhWithApp.showToast(activity.getString(R.string.error_device_info));
                    e.printStackTrace();
                    return;
                }
                // Volley method 1 is POST. Handler code 0 receives the success response and code 1
                // receives the error.
                JsonObjectRequest scheduleRequest = new JsonObjectRequest(1, UrlBuilder.build(NhWithApp.apiBaseUrl, activity.getString(R.string.api_schedule)), requestBody, new ScheduleResponseHandler(activity, 0), new ScheduleResponseHandler(activity, 1));
                scheduleRequest.setRetryPolicy(NhWithApp.retryPolicy);
                NhWithApp.requestQueue.add(scheduleRequest);
                return;
            case 7:
                // The shared NhWithApp.bitmapCache is cleared and then filled with the current
                // receivers, so it holds only this screen's selection when ReceiversActivity
                // starts under request code 3003.
                NhWithApp.bitmapCache.clear();
                if (!activity.receiverMap.isEmpty()) {
                    NhWithApp.bitmapCache.putAll(activity.receiverMap);
                }
                Intent intent = new Intent(activity, ReceiversActivity.class);
                intent.putExtra(activity.getString(R.string.key_choice_fix_i), true);
                activity.startActivityForResult(intent, 3003);
                return;
            case 8:
                // Uses the same cache hand-off as action 7, then opens ChoiceMyGroupActivity with
                // mode 1 and groupId "0" under request code 1010.
                NhWithApp.bitmapCache.clear();
                if (activity.receiverMap.size() > 0) {
                    NhWithApp.bitmapCache.putAll(activity.receiverMap);
                }
                Intent groupIntent = new Intent(activity, ChoiceMyGroupActivity.class);
                groupIntent.putExtra("userId", NhWithApp.userId);
                groupIntent.putExtra(activity.getString(R.string.key_mode), 1);
                groupIntent.putExtra(activity.getString(R.string.key_display_uninstall), true);
                groupIntent.putExtra("groupId", "0");
                activity.startActivityForResult(groupIntent, 1010);
                return;
            case 9:
                // Opens a date picker seeded with the begin date, which reports to hourCallback.
                // Below API 23 it uses the Holo light panel theme.
                activity = this.activity;
                (Build.VERSION.SDK_INT < 23 ? new DatePickerDialog(activity, android.R.style.Theme_Holo_Light_Panel, activity.hourCallback, activity.beginYear, activity.beginMonth, activity.beginDay) : new DatePickerDialog(activity, activity.hourCallback, activity.beginYear, activity.beginMonth, activity.beginDay)).show();
                return;
            case 10:
                // Does the same for the end date, which reports to minuteCallback.
                activity = this.activity;
                (Build.VERSION.SDK_INT < 23 ? new DatePickerDialog(activity, android.R.style.Theme_Holo_Light_Panel, activity.minuteCallback, activity.endYear, activity.endMonth, activity.endDay) : new DatePickerDialog(activity, activity.minuteCallback, activity.endYear, activity.endMonth, activity.endDay)).show();
                return;
            default:
                activity.hideTimePicker();
                return;
        }
    }
}
