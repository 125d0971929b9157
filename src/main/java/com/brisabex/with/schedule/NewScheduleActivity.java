/*
 * Screen for composing a new schedule or editing an existing one, chosen by the mode extra.
 * onCreate seeds the begin and end dates from the launching intent, from today, or from the edited
 * ScheduleItem. It then wires clicks, touches, switches and the notice spinner to this activity.
 * Clicks become numbered ScheduleActionRunnable actions posted to the UI thread, and onTouch lets
 * only one tracked view be pressed at a time. Receivers chosen in another screen come back through
 * NhWithApp.bitmapCache into receiverMap, and updateDateTimeText renders the date fields.
 */
package com.brisabex.with.schedule;

import app.work.constraints.WindowInsetsHelper;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import compat.ColorCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ContactItem;
import com.brisabex.with.data.ScheduleItem;

import app.ui.FontScaleActivity;
import base.BaseActivity;

import app.callbacks.GlideRequests;
import app.message.ContactLoadTask;
import app.schedule.ScheduleActionRunnable;
import app.schedule.ScheduleDatePickerListener;
import app.schedule.TimePickerScrollListener;

import app.base.NoticeAdapter;

import util.UrlBuilder;

import app.adapter2.ArticleListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class NewScheduleActivity extends FontScaleActivity
        implements AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener,
        BaseActivity {

    public static final int GRAY_COLOR = Color.rgb(119, 119, 119);
    /**
     * Minutes of notice for each notice-spinner position, with -1 at index 0 as the no-notice
     * value. The spinner's entries must line up with these five values, or onItemSelected reads
     * past the end.
     */
    public final int[] noticeMinutesOptions = new int[]{-1, 10, 20, 30, 60};
    /**
     * Ten-minute steps offered by the minute picker; fillTimeOptions formats each of the six.
     */
    public final int[] timeMinuteOptions = new int[]{0, 10, 20, 30, 40, 50};
    /**
     * 0 composes a new schedule and 1 edits the ScheduleItem passed in the intent; it is read once
     * in onCreate.
     */
    public int mode = 0;
    public int selectedNoticeMinutes = -1;
    /**
     * Chosen receivers, whose values updateReceiverText casts to ContactItem. Created in onCreate
     * and replaced from NhWithApp.bitmapCache in onActivityResult.
     */
    public HashMap receiverMap = null;
    // 선택 날짜
    public int beginYear = 0;
    /**
     * Months follow Calendar and run from 0 to 11, so every label adds 1.
     */
    public int beginMonth = 0;
    public int beginDay = 0;
    public int beginHour = 0;
    public int beginMinute = 0;
    public int endYear = 0;
    public int endMonth = 0;
    public int endDay = 0;
    public int endHour = 0;
    public int endMinute = 0;
    /**
     * The initial fields keep the current month, day, hour and minute read in onCreate, separate
     * from the selected begin and end values.
     */
    public int initialMonth = 0;
    public int initialDay = 0;
    public int initialHour = 0;
    public int initialMinute = 0;
    /**
     * Schedule under edit, parsed from JSON in mode 1; it stays null in mode 0.
     */
    public ScheduleItem scheduleItem = null;
    public ScheduleDatePickerListener hourCallback = null;
    public ScheduleDatePickerListener minuteCallback = null;
    public ArrayList<String> hourItems = null;
    public ArrayList<String> minuteItems = null;
    public ArticleListAdapter hourPicker = null;
    public ArticleListAdapter minutePicker = null;
    public TimePickerScrollListener timePickerHandler = null;
    /**
     * Gate for onTouch: true from an ACTION_DOWN on a tracked view until ACTION_UP or
     * ACTION_CANCEL on that same view, whose id touchedId holds.
     */
    public boolean touchHandled = false;
    public int touchedId = 0;

    /**
     * Builds an ordered list from receiverMap, then shows the first name alone or followed by a
     * count of the rest. For three receivers the text is the first name plus "2 others", worded in
     * Korean when NhWithApp.language is "ko". receiverMap must be non-null when this is called.
     */
    public static void updateReceiverText(NewScheduleActivity activity) {
        ArrayList list = new ArrayList();
        int listSize;
        if (activity.receiverMap.size() > 0) {
            for (Object o : activity.receiverMap.keySet()) {
                ContactItem item = (ContactItem) activity.receiverMap.get(o);
                // An index beyond the current size has no slot yet, so the item is appended;
                // otherwise add(index, item) shifts later entries right. The final order therefore
                // also depends on HashMap iteration order.
                if (item.index > list.size()) {
                    list.add(item);
                } else {
                    list.add(item.index, item);
                }
            }
            listSize = list.size();
        } else {
            listSize = 0;
        }

        TextView receiverText = activity.findViewById(R.id.tv_receiver_names);
        if (listSize > 0) {
            ContactItem contactItem = (ContactItem) list.get(0);
            // %,d groups digits by locale, so a count above a thousand gets a separator.
            receiverText.setText(
                    listSize == 1
                            ? contactItem.name
                            : "ko".equals(NhWithApp.language)
                            ? String.format(Locale.getDefault(), "%s 외 %,d명", contactItem.name, listSize - 1)
                            : String.format(Locale.getDefault(), "%s and %,d others", contactItem.name, listSize - 1)
            );

        } else {
            receiverText.setText("");
        }
        list.clear();
    }

    /**
     * Renders begin and end from the stored fields: the date only when all-day is on, and the date
     * with hour and minute otherwise. Example: beginMonth 0 and beginDay 5 give "01.05" in the
     * date part.
     */
    public final void updateDateTimeText() {
        Switch allDay = findViewById(R.id.sw_all_day);
        Spinner spinNotice = findViewById(R.id.sp_notice);
        TextView startText = findViewById(R.id.tv_begin_time);
        TextView endText = findViewById(R.id.tv_end_time);

        if (allDay.isChecked()) {
            startText.setText(String.format(Locale.getDefault(), "%04d.%02d.%02d", beginYear, beginMonth + 1, beginDay));
            endText.setText(String.format(Locale.getDefault(), "%04d.%02d.%02d", endYear, (endMonth + 1), endDay));
            // All-day resets the notice spinner to position 0 (no notice, -1) and a timed schedule
            // to position 1 (10 minutes), overriding any notice chosen earlier.
            spinNotice.setSelection(0);
        } else {
            startText.setText(String.format(Locale.getDefault(), "%04d.%02d.%02d %02d:%02d", beginYear, beginMonth + 1, beginDay, beginHour, beginMinute));
            endText.setText(String.format(Locale.getDefault(), "%04d.%02d.%02d %02d:%02d", endYear, (endMonth + 1), endDay, endHour, endMinute));
            spinNotice.setSelection(1);
        }
    }

    /**
     * Appends hour labels 0 to 23 and the six minute steps to the picker lists. Each loop runs
     * twice, so one call adds 48 entries to hourItems and 12 to minuteItems. The lists must
     * already exist, since onCreate creates them last.
     */
    public final void fillTimeOptions() {
        for (int i = 0; i < 24; i++) {
            hourItems.add(String.format(getString(R.string.format_min), i));
        }
        for (int i = 0; i < 24; i++) {
            hourItems.add(String.format(getString(R.string.format_min), i));
        }
        for (int i = 0; i < 6; i++) {
            minuteItems.add(String.format(getString(R.string.format_min), timeMinuteOptions[i]));
        }
        for (int i = 0; i < 6; i++) {
            minuteItems.add(String.format(getString(R.string.format_min), timeMinuteOptions[i]));
        }
    }

    /** Shows the loading view while the schedule being edited loads its participants. */
    public final void updateLoadingState() {
        showProgress();
    }

    /** Hides the loading view once a schedule request has ended. */
    public final void onRequestFinished() {
        hideProgress();
    }

    /**
     * Hides the picker and empties its item lists but keeps the list objects, so fillTimeOptions
     * can refill them from zero. The picker adapters and scroll handler are dropped and must be
     * rebuilt before the picker is shown again.
     */
    public final void hideTimePicker() {
        findViewById(R.id.layout_time_picker).setVisibility(View.GONE);

        if (hourItems != null) {
            hourItems.clear();
        }
        hourPicker = null;
        if (minuteItems != null) {
            minuteItems.clear();
        }
        minutePicker = null;
        timePickerHandler = null;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Receivers picked in another screen come back through the shared NhWithApp.bitmapCache
        // rather than through the result intent.
        switch (requestCode) {
            case 1010:
            case 3003:
                if (resultCode == RESULT_OK) {
                    // Replacing instead of merging drops any deselected receivers. The copy must
                    // happen before the cache is cleared below.
                    receiverMap.clear();
                    receiverMap.putAll(NhWithApp.bitmapCache);

                    // Action 2 runs after 10 ms on the overlay's handler, once this callback has
                    // returned.
                    overlay.postDelayed(new ScheduleActionRunnable(this, 2), 10);
                }
                // Cleared on every result, cancel included, so picks from one request never reach
                // a later one.
                NhWithApp.bitmapCache.clear();
                break;
            case 1012:
                // Only a failed or cancelled 1012 request empties both shared caches; on success
                // they are kept.
                if (resultCode != RESULT_OK) {
                    NhWithApp.bitmapCache.clear();
                    NhWithApp.fileCache.clear();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onBackPressed() {
        View timePicker = findViewById(R.id.layout_time_picker);
        // Back first closes an open time picker and leaves the screen only when the picker is
        // already hidden.
        if (timePicker.getVisibility() == View.VISIBLE) {
            hideTimePicker();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        // Setting a switch to the state it already has fires no further change callback, so
        // re-setting it here does not loop. Only the all-day switch changes the displayed dates.
        if (id == R.id.sw_all_day) {
            ((Switch) findViewById(R.id.sw_all_day)).setChecked(isChecked);
            updateDateTimeText();
        } else if (id == R.id.sw_use_push) {
            ((Switch) findViewById(R.id.sw_use_push)).setChecked(isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        // Each handled view maps to a ScheduleActionRunnable action code that is posted with a
        // short delay instead of run inline. Exit waits 100 ms and the rest 10 ms; unlisted ids
        // are ignored.
        int id = v.getId();
        if (id == R.id.btn_exit) {
            v.postDelayed(new ScheduleActionRunnable(this, 5), 100);
        } else if (id == R.id.btn_send) {
            v.postDelayed(new ScheduleActionRunnable(this, 6), 10);
        } else if (id == R.id.tv_receiver_names) {
            v.postDelayed(new ScheduleActionRunnable(this, 7), 10);
        } else if (id == R.id.iv_receiver) {
            v.postDelayed(new ScheduleActionRunnable(this, 8), 10);
        } else if (id == R.id.iv_begin_date) {
            v.postDelayed(new ScheduleActionRunnable(this, 9), 10);
        } else if (id == R.id.iv_end_date) {
            v.postDelayed(new ScheduleActionRunnable(this, 10), 10);
        } else if (id == R.id.tv_time_cancel) {
            v.postDelayed(new ScheduleActionRunnable(this, 11), 10);
        } else if (id == R.id.tv_time_setting) {
            v.postDelayed(new ScheduleActionRunnable(this, 0), 10);
        } else {
            // Do nothing...
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_schedule);

        // FLAG_SECURE keeps this window out of screenshots and screen recordings.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        Window window = this.getWindow();

        // On Android 15 and later the window is drawn edge to edge and setStatusBarColor has no
        // effect. A plain view of status-bar height is therefore laid over the top of the decor
        // view to paint that area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowInsetsHelper.disableDecorFitsSystemWindows(window);

            // ✅ Status Bar 높이 계산
            int statusBarHeight = 0;
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            // If the platform dimension is not found, the height stays 0 and the colored view
            // takes no space.
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }

            // ✅ 배경을 위한 View 생성
            View statusBarBackground = new View(this);
            statusBarBackground.setBackgroundColor(ColorCompat.getColor(this, R.color.status_bar_color));

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    statusBarHeight
            );
            params.gravity = Gravity.TOP;

            ((FrameLayout) window.getDecorView()).addView(statusBarBackground, params);

        } else {
            window.setStatusBarColor(ColorCompat.getColor(this, R.color.status_bar_color));
        }

        // The loading overlay also reports to onTouch, which consumes every touch so views beneath
        // it cannot be used while it is visible.
        overlay = findViewById(R.id.layout_loading_view);
        overlay.setOnTouchListener(this);
        // 로딩 바 초기화
        ImageView loadingImage = findViewById(R.id.iv_loading);
        DrawableImageViewTarget loadingTarget = new DrawableImageViewTarget(loadingImage);
        // A Glide load failure here is only logged, and the screen still opens without the loading
        // image.
        try {
            ((GlideRequests) Glide.with(this)).loadLoadingPlaceholder().into(loadingTarget);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // Contact Load
        new ContactLoadTask().execute(this);

        Calendar calendar = Calendar.getInstance();
        Intent intent = getIntent();
        // Mode 1 edits the schedule passed as JSON; any other value composes a new one from the
        // year, month and day extras.
        mode = intent.getIntExtra(getString(R.string.key_mode), 0);
        if (mode == 1) {
            String scheduleItemExtras = intent.getStringExtra(getString(R.string.key_item_schedule));
            if (scheduleItemExtras != null) {
                scheduleItem = (ScheduleItem) UrlBuilder.fromJson(scheduleItemExtras, ScheduleItem.class);
            }
        } else {
            // Year and day use 0 as their missing value because neither can be 0, while month uses
            // -1 because 0 is January. With no extras, begin and end both become today.
            endYear = intent.getIntExtra("year", 0);
            if (endYear == 0) {
                endYear = calendar.get(Calendar.YEAR);
                beginYear = endYear;
            } else {
                beginYear = endYear;
                calendar.get(Calendar.YEAR);
            }
            endMonth = intent.getIntExtra("month", -1);
            if (endMonth == -1) {
                endMonth = calendar.get(Calendar.MONTH);
                beginMonth = endMonth;
                initialMonth = endMonth;
            } else {
                beginMonth = endMonth;
                // When a month is supplied, initialMonth still keeps today's month rather than the
                // supplied one.
                initialMonth = calendar.get(Calendar.MONTH);
            }

            endDay = intent.getIntExtra("day", 0);
            if (endDay == 0) {
                endDay = calendar.get(Calendar.DAY_OF_MONTH);
                beginDay = endDay;
                initialDay = endDay;
            } else {
                beginDay = endDay;
                initialDay = calendar.get(Calendar.DAY_OF_MONTH);
            }
        }

        View exit_btn = findViewById(R.id.btn_exit);
        exit_btn.setOnClickListener(this);
        exit_btn.setOnTouchListener(this);

        View send = findViewById(R.id.btn_send);
        send.setOnClickListener(this);
        send.setOnTouchListener(this);

        TextView selectedReceiversView = findViewById(R.id.tv_receiver_names);
        selectedReceiversView.setOnClickListener(this);
        selectedReceiversView.setOnTouchListener(this);
        selectedReceiversView.setSingleLine(true);
        selectedReceiversView.setLongClickable(false);

        View receiver = findViewById(R.id.iv_receiver);
        receiver.setOnClickListener(this);
        receiver.setOnTouchListener(this);


        Switch pushSwView = findViewById(R.id.sw_use_push);
        pushSwView.setOnCheckedChangeListener(this);
        pushSwView.setChecked(false);


        Switch allDaySwView = findViewById(R.id.sw_all_day);
        allDaySwView.setOnCheckedChangeListener(this);
        allDaySwView.setChecked(false);

        View begin = findViewById(R.id.iv_begin_date);
        begin.setOnClickListener(this);
        begin.setOnTouchListener(this);

        View end = findViewById(R.id.iv_end_date);
        end.setOnClickListener(this);
        end.setOnTouchListener(this);

        Spinner timeSettingSpinView = findViewById(R.id.sp_notice);
        timeSettingSpinView.setOnItemSelectedListener(this);
        timeSettingSpinView.setOnTouchListener(this);
        ArrayList<String> arrayList =
                new ArrayList<String>(
                        Arrays.asList(getResources().getStringArray(R.array.schedule_notice_time))
                );
        ArrayAdapter noticeAdapter = new NoticeAdapter(this,
                android.R.layout.simple_spinner_item, arrayList, 3);
        noticeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timeSettingSpinView.setAdapter(noticeAdapter);

        EditText titleWriteView = findViewById(R.id.et_title);
        titleWriteView.setSingleLine(true);
        EditText locationWriteView = findViewById(R.id.et_location);
        locationWriteView.setSingleLine(true);

        receiverMap = new HashMap();

        if (mode == 0) {
            // 신규 일정 작성
            beginHour = calendar.get(Calendar.HOUR_OF_DAY);
            // A new schedule starts and ends at the current hour, and the initial fields match it.
            initialHour = beginHour;
            endHour = beginHour;
            initialMinute = calendar.get(Calendar.MINUTE);
            String minStr = String.format(getString(R.string.format_min), initialMinute);
            // The start minute is rebuilt from the first character of the formatted current minute
            // through format_min_0 and then parsed. Both resource patterns must therefore yield a
            // plain integer, or parseInt throws NumberFormatException.
            initialMinute = Integer.parseInt(String.format(getString(R.string.format_min_0), minStr.substring(0, 1)));
            endMinute = initialMinute;
            beginMinute = initialMinute;

            TextView beginText = findViewById(R.id.tv_begin_time);
            // Both labels show the same moment, since end equals begin in a new schedule until the
            // user changes it.
            beginText.setText(String.format(Locale.getDefault(), "%04d.%02d.%02d %02d:%02d", beginYear, beginMonth + 1, beginDay, initialHour, initialMinute));

            TextView endText = findViewById(R.id.tv_end_time);
            endText.setText(String.format(Locale.getDefault(), "%04d.%02d.%02d %02d:%02d", beginYear, beginMonth + 1, beginDay, initialHour, initialMinute));

            timeSettingSpinView.setSelection(1);  // 기본 알림 시간: 10'

            // A new schedule posts action 3 after 100 ms, while edit mode posts action 4 below.
            end.postDelayed(new ScheduleActionRunnable(this, 3), 100);

        } else {
            // 일정 수정
            updateLoadingState();

            TextView titleView = findViewById(R.id.tv_title);
            titleView.setText(getString(R.string.schedule_edit));

            calendar.get(Calendar.YEAR);
            // Today's values go into the initial fields, and the edited schedule's own times are
            // read next.
            initialMonth = calendar.get(Calendar.MONTH);
            initialDay = calendar.get(Calendar.DAY_OF_MONTH);
            initialHour = calendar.get(Calendar.HOUR_OF_DAY);
            initialMinute = calendar.get(Calendar.MINUTE);

            String minStr = String.format(getString(R.string.format_min), initialMinute);
            // The minute is rebuilt only when the text after the first character of the formatted
            // minute is not exactly "0". The same rule is applied to the begin and end minutes.
            if (!minStr.substring(1).equals("0")) {
                initialMinute = Integer.parseInt(String.format(getString(R.string.format_min_0), minStr.substring(0, 1)));
            }

            // startDttm and endDttm are epoch milliseconds. scheduleItem must be non-null here,
            // which requires the JSON extra to have been present.
            calendar.setTimeInMillis(scheduleItem.startDttm);
            beginYear = calendar.get(Calendar.YEAR);
            beginMonth = calendar.get(Calendar.MONTH);
            beginDay = calendar.get(Calendar.DAY_OF_MONTH);
            beginHour = calendar.get(Calendar.HOUR_OF_DAY);
            beginMinute = calendar.get(Calendar.MINUTE);

            minStr = String.format(getString(R.string.format_min), beginMinute);
            if (!minStr.substring(1).equals("0")) {
                beginMinute = Integer.parseInt(String.format(getString(R.string.format_min_0), minStr.substring(0, 1)));
            }

            calendar.setTimeInMillis(scheduleItem.endDttm);
            endYear = calendar.get(Calendar.YEAR);
            endMonth = calendar.get(Calendar.MONTH);
            endDay = calendar.get(Calendar.DAY_OF_MONTH);
            endHour = calendar.get(Calendar.HOUR_OF_DAY);
            endMinute = calendar.get(Calendar.MINUTE);

            minStr = String.format(getString(R.string.format_min), endMinute);
            if (!minStr.substring(1).equals("0")) {
                endMinute = Integer.parseInt(String.format(getString(R.string.format_min_0), minStr.substring(0, 1)));
            }

            // Setting the switch calls onCheckedChanged only when the state changes.
            // updateDateTimeText is then called directly so the labels are correct either way.
            allDaySwView.setChecked(scheduleItem.allDay);
            updateDateTimeText();

            titleWriteView.setText(scheduleItem.title);
            // A missing location or content shows as empty text.
            locationWriteView.setText(scheduleItem.location != null ? scheduleItem.location : "");
            EditText contentWriteView = findViewById(R.id.ed_message);
            contentWriteView.setText(scheduleItem.content != null ? scheduleItem.content : "");

            end.postDelayed(new ScheduleActionRunnable(this, 4), 20);
        }

        // The time picker takes all touches, so the form behind it stays inert while it is open.
        View time = findViewById(R.id.layout_time_picker);
        time.setOnTouchListener(this);

        View cancel = time.findViewById(R.id.tv_time_cancel);
        cancel.setOnClickListener(this);
        cancel.setOnTouchListener(this);

        View setting = time.findViewById(R.id.tv_time_setting);
        setting.setOnClickListener(this);
        setting.setOnTouchListener(this);

        // The same listener class serves both pickers; the second argument tells them apart, 0 for
        // the hour callback and 1 for the minute callback.
        hourCallback = new ScheduleDatePickerListener(this, 0);
        minuteCallback = new ScheduleDatePickerListener(this, 1);

        // Created last; fillTimeOptions and hideTimePicker rely on these lists being non-null.
        hourItems = new ArrayList();
        minuteItems = new ArrayList();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // The shared app caches are emptied so receiver data from this screen does not carry into
        // the next one. The null checks let teardown cope with fields that were never set.
        NhWithApp.clearThumbnailCache();
        NhWithApp.bitmapCache.clear();

        hourCallback = null;
        minuteCallback = null;

        if (hourItems != null) {
            hourItems.clear();
            hourItems = null;
        }
        hourPicker = null;

        if (minuteItems != null) {
            minuteItems.clear();
            minuteItems = null;
        }
        minutePicker = null;

        if (receiverMap != null) {
            receiverMap.clear();
            receiverMap = null;
        }
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        int parentId = parent.getId();
        if (parentId == R.id.sp_notice) {
            // position indexes noticeMinutesOptions directly, so position 0 gives -1 and position
            // 1 gives 10.
            selectedNoticeMinutes = noticeMinutesOptions[position];
        } else {
            // Do nothing...
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) { }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        int id = v.getId();
        // The overlays swallow every touch, so nothing under them reacts.
        if (id == R.id.layout_loading_view || id == R.id.layout_time_picker) {
            return true;
        } else if (id == R.id.btn_exit || id == R.id.btn_send
                || id == R.id.sp_notice
                || id == R.id.iv_begin_date || id == R.id.iv_end_date
                || id == R.id.tv_receiver_names
                || id == R.id.iv_search_receiver
                || id == R.id.tv_time_cancel
                || id == R.id.tv_time_setting)
        {
            // Only one tracked view may be pressed at a time. The first ACTION_DOWN claims the
            // gate and posts action 1, and later downs on any tracked view are consumed until UP
            // or CANCEL arrives for the view that claimed it.
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    if (!touchHandled) {
                        touchHandled = true;
                        touchedId = id;
                        v.postDelayed(new ScheduleActionRunnable(this, 1), 10);
                    } else {
                        // A touch is already being handled: consume this one
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Only the view that claimed the gate may release it, so an UP from another
                    // view cannot reopen it.
                    if (touchedId == id) {
                        touchHandled = false;
                        touchedId = 0;
                    }
                    break;
                default:
                    // Do nothing...
                    break;
            }
            // Returning false lets the view go on with its own press and click handling.
            return false;
        }
        // Untracked views fall back to the activity's onTouchEvent.
        return super.onTouchEvent(event);
    }
}
