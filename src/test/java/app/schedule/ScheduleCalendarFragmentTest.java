package app.schedule;

import static com.brisabex.with.MainTabs.settle;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.brisabex.with.MainTabs;
import com.brisabex.with.NhWithActivity;
import com.brisabex.with.R;
import com.brisabex.with.ServerTestSupport;
import com.brisabex.with.data.ScheduleItem;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J39: the Schedule tab shows the month's schedules from the server. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleCalendarFragmentTest extends ServerTestSupport {

    @Test
    public void theMonthShowsTheWeeklyMeeting() {
        signIn("u1001");
        NhWithActivity main = MainTabs.open(R.id.menu_schedule);
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ScheduleCalendarFragment calendar = (ScheduleCalendarFragment) shown;
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        if (tomorrow.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            settle("this month", () -> calendar.schedules != null);
            calendar.schedules = null;
            main.findViewById(R.id.btn_next).performClick();
            MainTabs.after(20);
        }
        settle("the month's schedules", () -> calendar.schedules != null && !calendar.schedules.isEmpty());
        boolean found = false;
        for (Object item : calendar.schedules) {
            found |= "주간 회의".equals(((ScheduleItem) item).title);
        }
        assertTrue(found);
    }
}
