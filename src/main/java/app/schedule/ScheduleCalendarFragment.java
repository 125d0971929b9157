/*
 * Shows a month calendar of 42 day cells with the selected day's schedules listed below it, and
 * asks the server for that month's schedules. onCreateView wires the cells and buttons, sets the
 * selection to today, then posts delayed runnables that drive refresh. refresh redraws the grid
 * from the static selectedYear, selectedMonth and selectedDay and sends the month request, whose
 * listener receives the clicked day view. getSchedulesForDay filters the loaded schedules for one
 * day, and updateDayList shows daySchedules in the list. Touch handling uses a shared static lock
 * in NhWithApp so only one button or list touch is processed at a time.
 */
package app.schedule;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.brisabex.with.NhWithActivity;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ScheduleItem;
import com.brisabex.with.view.DayView;
import com.brisabex.with.view.HeightResizeListView;

import java.util.ArrayList;
import java.util.Calendar;

import app.binders.ActivityBinder;
import app.callbacks2.ActionRunnable;
import app.contacts.ContactsUpdateListener;
import network.JsonRequest;
import tasks.ActivityTask;
import app.ui.BaseFragment;

/**
 * The selection fields are static, so every instance shares them and they outlive the view. Months
 * are 0-based as in Calendar (0 is January) and days start at 1. dayViews holds the 6 x 7 cells in
 * row-major order, Sunday first.
 */
public class ScheduleCalendarFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnTouchListener, View.OnLongClickListener {
    /**
     * 년도
     */
    public static int selectedYear = 0;

    /**
     * 월
     */
    public static int selectedMonth = 0;

    /**
     * 일
     */
    public static int selectedDay = 0;

    /**
     * 오늘 표시 년도
     */
    public int todayYear = 0;

    /**
     * 오늘 표시 월
     */
    public int todayMonth = 0;

    /**
     * 오늘 표시 일
     */
    public int todayDay = 0;

    /**
     * 달력 레이아웃 보유 레이아웃 아이디
     */
    public static final int[] weekRowIds = {
            R.id.week_1,
            R.id.week_2,
            R.id.week_3,
            R.id.week_4,
            R.id.week_5,
            R.id.week_6
    };

    /**
     * 달력 레이아웃 보유 레이아웃 아이디
     */
    public static final int[] weekDayIds = {
            R.id.week_sun,
            R.id.week_mon,
            R.id.week_tus,
            R.id.week_wed,
            R.id.week_thu,
            R.id.week_fri,
            R.id.week_sat
    };

    /**
     * 달력 객체
     */
    public Calendar calendar = null;

    /**
     * 달력 보유 레이아웃 배열
     */
    public final DayView[] dayViews = new DayView[42];

    /**
     * 일정 데이터 리스트
     */
    public ArrayList schedules = null;

    /**
     * 선택한 날짜의 일정 데이터 리스트
     */
    public ArrayList daySchedules = null;

    /**
     * 상위액티비티
     */
    public NhWithActivity host = null;

    /**
     * 달력 정보를 서버로부터 읽어옴
     * @param dayView 클릭한 DayView
     */
    public final void refresh(View dayView) {

        // When the fragment is not attached or no day view was given, this only hides the host's
        // loading view and returns. Otherwise the dayView is passed through to the response
        // listener.
        if(!isAdded() || isDetached() || dayView == null) {
            if(host != null) {
                host.hideLoadingView();
            }
            return;
        }

        // Drops the previous month's schedules before the new request, so getSchedulesForDay
        // returns null in the meantime.
        if(schedules != null) {
            schedules.clear();
            schedules = null;
        }

        // Copies the static selection once so the whole redraw uses one consistent date.
        final int year = selectedYear;
        final int month = selectedMonth;
        final int day = selectedDay;

        if(isAdded() && !isDetached()) {
            View contentView = getView();

            if(contentView != null) {
                TextView tvMonth = contentView.findViewById(R.id.tv_month);
                // The month is 0-based, so it is shown plus one: month 2 prints as 03, and the
                // year is zero-padded to four digits.
                tvMonth.setText(String.format("%04d/%02d", year, month + 1));

                calendar.set(year, month, 1);
                // firstWeek is the weekday of the 1st (Sunday 1 to Saturday 7), so cnt is the
                // number of blank cells before it.
                int firstWeek = calendar.get(Calendar.DAY_OF_WEEK);
                int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                int cnt = firstWeek - 1;

                View lastRow = contentView.findViewById(R.id.week_6);
                View divider = contentView.findViewById(R.id.div_week_6);

                // A sixth row is needed only when blanks plus days exceed 35 cells. A 31-day month
                // starting on Saturday gives 6 + 31 = 37 and shows the row; a 28-day month
                // starting on Sunday gives 0 + 28 and hides it.
                if (cnt + lastDay > 35) {
                    lastRow.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                } else {
                    lastRow.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                }

                // 캘린더 설정
                DayView[] isViewArr = dayViews;

                // Cells before the 1st and after the last day get 0, which marks them empty. Each
                // real day also gets its weekday so the cell can choose its text color.
                if (firstWeek > 1) {
                    for (int d = 0; d < cnt; d++) {
                        isViewArr[d].setDayNum(0);
                    }
                    int dayNum = 1;
                    for (int d = cnt; d < cnt + lastDay; d++) {
                        // dayNum is post-incremented, so dayNum - 1 is the day just written into
                        // cell d. With cnt = 3, cell 3 gets day 1 and the calendar is set to day
                        // 1.
                        isViewArr[d].setDayNum(dayNum++);
                        calendar.set(year, month, (dayNum - 1));
                        int day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
                        isViewArr[d].setDayNumTextColor(day_of_week);
                    }
                    for (int d = cnt + lastDay; d < 42; d++) {
                        isViewArr[d].setDayNum(0);
                    }
                } else {
                    // Here the month starts on Sunday (firstWeek is 1), so cell d holds day 1 + d
                    // with no leading blanks.
                    for (int d = 0; d < lastDay; d++) {
                        isViewArr[d].setDayNum(firstWeek + d);
                        calendar.set(year, month, firstWeek + d);
                        int day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
                        isViewArr[d].setDayNumTextColor(day_of_week);
                    }
                    for (int d = lastDay; d < 42; d++) {
                        isViewArr[d].setDayNum(0);
                    }
                }

                // Empty cells hold 0, so while selectedDay is a real day only a numbered cell is
                // selected. The today flag is cleared on every cell before it is placed again.
                for (int d = 0; d < 42; d++) {
                    if (isViewArr[d].getDayNum() == day) {
                        isViewArr[d].setSelected(true);
                    } else {
                        isViewArr[d].setSelected(false);
                    }

                    isViewArr[d].setToDay(false);
                }

                // 오늘 위치 표시
                if (todayYear == selectedYear && todayMonth == selectedMonth) {
                    // The today marker is placed only when today's month is on screen, and the
                    // labeled break stops at the first cell with that number.
                    outer: for (int d = 0; d < 42; d++) {
                        if (isViewArr[d].getDayNum() == todayDay) {
                            isViewArr[d].setToDay(true);
                            break outer;
                        }
                    }
                }
            }

        }


        if(isAdded() && !isDetached()) {
            // A separate local Calendar, set to the 1st of the selected month at 00:00:00, gives
            // the month key in epoch milliseconds without touching the grid's calendar field.
            Calendar calendar = Calendar.getInstance();
            calendar.set(selectedYear, selectedMonth, 1, 0, 0, 0);
            long _millis = calendar.getTimeInMillis();

            RequestParams params = new RequestParams();
            params.put("userId", NhWithApp.userId);
            params.put("deviceId", NhWithApp.deviceId);
            params.put("token", NhWithApp.instance.getStringSetting("token"));
            params.put(getString(R.string.key_schedule_month), _millis);

            String taskUrl = String.format(getString(R.string.format_url_param),
                    NhWithApp.apiBaseUrl, getString(R.string.api_schedules), params);

            // The request uses method 0 with no body. It is given a ContactsUpdateListener built
            // with this fragment, code 15 and the clicked dayView, and an ActivityBinder built
            // with code 28.
            final JsonRequest req = new JsonRequest(0,
                    taskUrl, null,
                    new ContactsUpdateListener(ScheduleCalendarFragment.this, 15, dayView),
                    new ActivityBinder(ScheduleCalendarFragment.this, 28));
            req.setRetryPolicy(NhWithApp.retryPolicy);
            NhWithApp.requestQueue.add(req);
        } else {
            // When detached, no request is sent, so the loading view is hidden here instead.
            if (host != null) {
                host.hideLoadingView();
            }
        }
        // The day list is rebuilt with daySchedules already null, so the previous day's items are
        // not shown.
        if(daySchedules != null) {
            daySchedules.clear();
            daySchedules = null;
        }

        updateDayList();
    }

    /**
     * 선택된 날짜의 일정 데이터 표시
     */
    public final void updateDayList() {
        // Does nothing without an attached fragment, activity and view. Otherwise each call makes
        // a new ScheduleListAdapter from daySchedules and the current selection.
        if(!isAdded() || isDetached() || getActivity() == null) {
            return;
        }

        View contentView = getView();

        if(contentView != null) {
            AbsListView listView = (HeightResizeListView) contentView.findViewById(R.id.list_day_schedule);

            // 일정 데이터 표시
            BaseAdapter adapter = new ScheduleListAdapter(getActivity(), daySchedules, selectedYear, selectedMonth, selectedDay);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 날짜별 일정 리스트 갖기
     * @param day 날짜
     */
    public final ArrayList getSchedulesForDay(int day) {
        // Returns null, not an empty list, when nothing is loaded, so callers must handle both
        // null and an empty result.
        if(schedules == null || schedules.isEmpty()) {
            return null;
        }

        ArrayList ret = new ArrayList();

        Calendar calendar = Calendar.getInstance();

        // Each item's start and end are split into year, month and day in the device's default
        // time zone. These are compared field by field with the static selected year and month and
        // the given day.
        for(Object schedule : schedules) {
            ScheduleItem item = (ScheduleItem) schedule;

            calendar.setTimeInMillis(item.startDttm);
            int startYear = calendar.get(Calendar.YEAR);
            int startMonth = calendar.get(Calendar.MONTH);
            int startDay = calendar.get(Calendar.DATE);

            calendar.set(startYear, startMonth, startDay, 0, 0, 0);

            // Holidays and anniversaries appear only on their start day. They are inserted at
            // index 0, so they come before ranged items, with the last one found listed first.
            if (item.isHoliday || item.isAnniversary) {
                // 시작일이 같으면 시작일 행에만 표시한다.
                if(selectedYear == startYear && selectedMonth == startMonth && day == startDay) {
                    ret.add(0, item);
                }
            } else {
                calendar.setTimeInMillis(item.endDttm);
                int endYear = calendar.get(Calendar.YEAR);
                int endMonth = calendar.get(Calendar.MONTH);
                int endDay = calendar.get(Calendar.DATE);

                calendar.set(endYear, endMonth, endDay, 0, 0, 0);

                // Start and end both fall in the selected year. The inner branches cover four
                // cases: both in the selected month; starting in it and ending later; ending in it
                // after starting earlier; and spanning the whole month.
                if (startYear == selectedYear && endYear == selectedYear) {
                    if(startMonth == selectedMonth && endMonth == selectedMonth) {
                        if (day == startDay || day == endDay) { // 날짜가 포함되면 무조건 추가함
                            ret.add(item);
                        } else if (day > startDay && day < endDay) { // 날짜가 시작일과 종료일 사이일 때 추가함.
                            ret.add(item);
                        }
                    } else {
                        if (startMonth == selectedMonth && endMonth > selectedMonth) {
                            if(day >= startDay) {
                                ret.add(item);
                            }
                        } else if (startMonth < selectedMonth && endMonth == selectedMonth) {
                            // Example: an item running from the 28th of month 2 to the 3rd of
                            // month 3, viewed in month 3, reaches here and is added only for days
                            // 1 to 3.
                            if(day <= endDay) {
                                ret.add(item);
                            }
                        } else if (startMonth < selectedMonth && selectedMonth < endMonth) { // 선택월이 시작월과 종료월 사이에 있으면 무조건 추가함.
                            ret.add(item);
                        }
                    }
                } else if (startYear == selectedYear && endYear > selectedYear) {
                    // Starts in the selected year and ends in a later one: added from the start
                    // day onward in the start month, and on every day of later months.
                    if(startMonth == selectedMonth) {
                        if(day >= startDay) { // 선택일이 시작일 보다 같은 날이거나 크기만 하면 추가함
                            ret.add(item);
                        }
                    } else if (startMonth < selectedMonth) {
                        ret.add(item);
                    }
                } else if (startYear < selectedYear && endYear == selectedYear) {
                    // Started in an earlier year and ends in the selected one: added up to the end
                    // day in the end month, and on every day of earlier months.
                    if (endMonth == selectedMonth) {
                        if(day <= endDay) {
                            ret.add(item);
                        }
                    } else if (selectedMonth < endMonth) {
                        ret.add(item);
                    }
                }
            }
        }

        return ret;
    }

    @Override
    public final void onClick(View v) {
        final int id = v.getId();

        // Prev and next post their refresh runnable first, but the 10 ms delay makes it run after
        // the static month change and the reset to day 1 below.
        if(id == R.id.btn_prev) {
            v.postDelayed(new ActivityRefreshRunnable(this, 1), 10L);

            selectedMonth--;

            // Wraps the 0-based month across years: going back from month 0 gives month 11 of the
            // previous year, and going forward from 11 gives month 0 of the next.
            if(selectedMonth < 0) {
                selectedYear--;
                selectedMonth = 11;
            }
            selectedDay = 1;

            v.postDelayed(new DayViewClickRunnable(this, v, 0), 10L);
        } else if(id == R.id.btn_next) {
            v.postDelayed(new ActivityRefreshRunnable(this, 2), 10L);

            selectedMonth++;

            if(selectedMonth > 11) {
                selectedYear++;
                selectedMonth = 0;
            }
            selectedDay = 1;

            v.postDelayed(new DayViewClickRunnable(this, v, 1), 10L);
        } else { // 일(1일-31일)
            // Any other clicked view is a day cell, and the cell itself is handed to the posted
            // runnable.
            v.postDelayed(new DayViewClickRunnable(this, v, 2), 10L);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_schedule, container, false);
        // Posted with a delay, the refresh runs after this method returns, once the calendar,
        // selection and today fields below are set.
        contentView.postDelayed(new ActivityRefreshRunnable(this, 0), 10L);
        View btnView;

        btnView = contentView.findViewById(R.id.btn_prev);
        btnView.setOnClickListener(this);
        btnView.setOnTouchListener(this);

        btnView = contentView.findViewById(R.id.btn_next);
        btnView.setOnClickListener(this);
        btnView.setOnTouchListener(this);

        // 달력 뷰 추가
        for(int row = 0; row < weekRowIds.length; row++) {
            View week = contentView.findViewById(weekRowIds[row]);

            for(int i = 0; i < weekDayIds.length; i++) {
                // Row-major index: row 2, Wednesday (i = 3) gives 2 * 7 + 3 = 17, and six rows of
                // seven fill all 42 slots.
                int index = row * 7 + i;

                DayView day = week.findViewById(weekDayIds[i]);
                dayViews[index] = day;
                day.setOnClickListener(this);
                day.setOnLongClickListener(this);
                day.setDayNum(0);
            }
        }

        // The selection starts at today, replacing any static values left by an earlier instance.
        calendar = Calendar.getInstance();
        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH);
        selectedDay = calendar.get(Calendar.DATE);

         // 스케줄 데이터 리스트 레이아웃 설정
        HeightResizeListView listView = contentView.findViewById(R.id.list_day_schedule);
        listView.setExpanded(true);
        listView.setOnItemClickListener(this);
        listView.setOnTouchListener(this);

        // Like the refresh above, this day-click runnable runs only after setup has finished.
        contentView.postDelayed(new DayViewClickRunnable(this, contentView, 3), 10L);

        // Today is captured once here and used by refresh to place the today marker.
        todayYear = selectedYear;
        todayMonth = selectedMonth;
        todayDay = selectedDay;

        return contentView;

    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        if(host != null) {
            host.hideLoadingView();
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();

        // Both lists are cleared and dropped when the fragment leaves its activity.
        if(daySchedules != null) {
            daySchedules.clear();
            daySchedules = null;
        }

        if(schedules != null) {
            schedules.clear();
            schedules = null;
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click is posted with the row position and code 5 instead of being handled inline.
        view.postDelayed(new ActionRunnable(this, position, 5), 10L);
    }

    @Override
    public final boolean onLongClick(View v) {
        if(v instanceof DayView) {
            // Only day cells react, and returning true consumes the long press so no click follows
            // it.
            ActivityTask task = new ActivityTask(this, (DayView)v, 16, false);
            v.postDelayed(task, 10L);
            return true;
        }
        return false;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        Activity activity = getActivity();

        if(activity == null) {
            return false;
        } else {
            final int action = event.getAction();
            final int id = v.getId();
            // NhWithApp.pendingStorageFlag acts as a shared static lock, and lastRequestCode names
            // the view that holds it. A DOWN while the lock is held is consumed; a DOWN while it
            // is free takes the lock and passes the event on. An UP or CANCEL from the owner
            // releases it.
            if(id == R.id.btn_prev || id == R.id.btn_next) {
                if(action == MotionEvent.ACTION_DOWN) {
                    if(NhWithApp.pendingStorageFlag) {
                        // 다른 터치가 이미 처리 중이므로 현재 터치를 무시한다.
                        return true;
                    } else {
                        // 현재 터치 처리를 시작한다.
                        NhWithApp.pendingStorageFlag = true;
                        NhWithApp.lastRequestCode = id;
                        return false;
                    }
                } else if(action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                    // An UP or CANCEL from a button that does not own the lock falls through to
                    // the activity's onTouchEvent.
                    if(NhWithApp.lastRequestCode == id) {
                        // 터치 처리가 끝났다.
                        NhWithApp.pendingStorageFlag = false;
                        NhWithApp.lastRequestCode = 0;
                        return false;
                    }
                }

            } else if(id == R.id.list_day_schedule) {
                if(action == MotionEvent.ACTION_DOWN) {
                    if(NhWithApp.pendingStorageFlag) {
                        // 다른 터치가 이미 처리 중이므로 현재 터치를 무시한다.
                        return true;
                    } else {
                        // 현재 터치 처리를 시작한다.
                        NhWithApp.pendingStorageFlag = true;
                        NhWithApp.lastRequestCode = id;
                        return false;
                    }
                } else if((action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP)
                        && NhWithApp.lastRequestCode == id) {
                    // 터치 처리가 끝났다.
                    NhWithApp.pendingStorageFlag = false;
                    NhWithApp.lastRequestCode = 0;
                    return false;
                }
                // Any other event on the list, such as a move or a release while another view owns
                // the lock, is consumed here, so the list does not handle it itself.
                return true;
            }

            // Touches on other views, and button events not matched above, go to the activity's
            // onTouchEvent.
            return activity.onTouchEvent(event);
        }
    }
}
