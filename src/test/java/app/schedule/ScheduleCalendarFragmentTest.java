/*
 * Opens the Schedule tab for a seeded user and reads the calendar fragment's schedules as the
 * server returns them. The first test looks for a weekly meeting in the shown month. On a month's
 * last day it first moves to the next month. The second test adds an all-day schedule that runs
 * from November into the next January. It then steps the calendar forward to December, selects day
 * 5, and checks that the day list shows that schedule with the all-day label.
 */
package app.schedule;

import static com.brisabex.with.MainTabs.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brisabex.with.MainTabs;
import com.brisabex.with.NhWithActivity;
import com.brisabex.with.R;
import com.brisabex.with.ServerTestSupport;
import com.brisabex.with.data.ScheduleItem;
import com.brisabex.with.view.DayView;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import withserver.Store;

/** The Schedule tab shows the month's schedules from the server. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleCalendarFragmentTest extends ServerTestSupport {

    @Test
    public void theMonthShowsTheWeeklyMeeting() {
        signIn("u1001");
        NhWithActivity main = MainTabs.open(R.id.menu_schedule);
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Tapping the tab has put the calendar fragment in the container, so the cast holds.
        ScheduleCalendarFragment calendar = (ScheduleCalendarFragment) shown;
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Tomorrow falls in another month only on a month's last day. For example, on 31 January
        // tomorrow is in February.
        if (tomorrow.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            settle("this month", () -> calendar.schedules != null);
            // Setting the list to null lets the next settle tell the new month's schedules apart
            // from this month's.
            calendar.schedules = null;
            main.findViewById(R.id.btn_next).performClick();
            MainTabs.after(20);
        }
        settle("the month's schedules", () -> calendar.schedules != null && !calendar.schedules.isEmpty());
        boolean found = false;
        for (Object item : calendar.schedules) {
            // The |= keeps found true once any schedule has the title, and a later non-match
            // cannot reset it.
            found |= "주간 회의".equals(((ScheduleItem) item).title);
        }
        assertTrue(found);
    }

    /** An all-day schedule from 20 November into next January is listed on 5 December, all day. */
    @Test
    public void aScheduleIntoNextYearIsListedOnADayItCovers() {
        signIn("u1001");
        int year = Calendar.getInstance().get(Calendar.YEAR);
        Store.Schedule leave = new Store.Schedule();
        leave.calendarId = "c9001";
        leave.userId = "u1001";
        leave.title = "연말 파견";
        leave.color = "#39afed";
        leave.allDay = true;
        // Calendar months count from zero, so NOVEMBER is 10. The times given are local times
        // turned into epoch milliseconds.
        leave.startDttm = new GregorianCalendar(year, Calendar.NOVEMBER, 20, 9, 0).getTimeInMillis();
        // The end lies in the next year, so December sits fully inside the span.
        leave.endDttm = new GregorianCalendar(year + 1, Calendar.JANUARY, 10, 18, 0).getTimeInMillis();
        server.store().schedules.put(leave.calendarId, leave);

        NhWithActivity main = MainTabs.open(R.id.menu_schedule);
        ScheduleCalendarFragment calendar = (ScheduleCalendarFragment)
                main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The selected month is static. The loop runs zero times if the calendar already shows
        // December, and eleven times when it starts in January. Each step waits for the current
        // month, clears its list, and moves on one month.
        while (ScheduleCalendarFragment.selectedMonth != Calendar.DECEMBER) {
            settle("the month", () -> calendar.schedules != null);
            calendar.schedules = null;
            main.findViewById(R.id.btn_next).performClick();
            MainTabs.after(20);
        }
        settle("December's schedules", () -> calendar.schedules != null && !calendar.schedules.isEmpty());
        // Day 5 is tapped only when it is not already selected. The first day view with that
        // number gets the click.
        if (ScheduleCalendarFragment.selectedDay != 5) {
            for (DayView day : calendar.dayViews) {
                if (day.getDayNum() == 5) {
                    day.performClick();
                    break;
                }
            }
            MainTabs.after(20);
        }
        ListView list = main.findViewById(R.id.list_day_schedule);
        // The wait also needs day 5 to be selected, so that a list left from the previous day is
        // not enough.
        settle("5 December's list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0
                && ScheduleCalendarFragment.selectedDay == 5);
        // The list gets a layout so child 0 has a row view to read.
        MainTabs.layOut(list);
        assertEquals("연말 파견", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        // An all-day schedule shows the all-day string where a start time would go.
        assertEquals(main.getString(R.string.schedule_all_day),
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_begin_time)).getText().toString());
    }
}
