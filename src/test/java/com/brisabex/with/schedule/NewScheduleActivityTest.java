/*
 * Exercises the new-schedule form as the calendar opens it for the first day of next month. Setup
 * builds the activity with mode 0 and year, month and day extras. One test picks a participant
 * through the group picker, fills in the form and finds the created schedule in the test server's
 * store. The other test submits without a title and expects a refusal toast.
 */
package com.brisabex.with.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Switch;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.ServerTestSupport;
import com.brisabex.with.data.ContactItem;
import com.brisabex.with.member.ChoiceMyGroupActivity;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import withserver.Store;

/** A new schedule for a day of the calendar, with a participant picked from the groups. */
@RunWith(RobolectricTestRunner.class)
public class NewScheduleActivityTest extends ServerTestSupport {

    /**
     * Rebuilt before each test, so every test starts from an empty form.
     */
    private NewScheduleActivity activity;

    @Before
    public void openForNextMonthsFirstDay() {
        signIn("u1001");
        Calendar day = Calendar.getInstance();
        // Calendar.MONTH is zero-based and add rolls the year over, so in December the extras
        // carry next year with month 0.
        day.add(Calendar.MONTH, 1);
        NhWithApp app = NhWithApp.instance;
        // as the calendar's long-press on a day starts it
        Intent intent = new Intent(app, NewScheduleActivity.class).putExtra(app.getString(R.string.key_mode), 0)
                .putExtra("year", day.get(Calendar.YEAR)).putExtra("month", day.get(Calendar.MONTH)).putExtra("day", 1);
        activity = Robolectric.buildActivity(NewScheduleActivity.class, intent).setup().get();
    }

    @Test
    public void aScheduleWithAParticipantReachesTheServer() throws ReflectiveOperationException {
        activity.findViewById(R.id.iv_receiver).performClick();
        waitFor("the group picker", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChoiceMyGroupActivity.class.getName(), pick.getComponent().getClassName());
        // the picker hands the chosen people back in the shared map
        ContactItem chosen = new ContactItem();
        chosen.userId = "u1004";
        chosen.name = "최수빈";
        // Filled before receiveResult because the result intent is null. The entry keyed by u1004
        // is what ends up as the schedule's participant.
        NhWithApp.bitmapCache.put(chosen.userId, chosen);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, null);

        ((EditText) activity.findViewById(R.id.et_title)).setText("영업 전략 회의");
        ((EditText) activity.findViewById(R.id.et_location)).setText("2층 회의실");
        ((Switch) activity.findViewById(R.id.sw_all_day)).setChecked(true);
        activity.findViewById(R.id.btn_send).performClick();
        // Finishing marks that the send completed, and only after it is the store read.
        waitFor("the schedule", () -> activity.isFinishing());
        // Reads happen inside the store's monitor so they do not interleave with other code
        // synchronizing on it.
        synchronized (server.store()) {
            Store.Schedule made = null;
            for (Store.Schedule s : server.store().schedules.values()) {
                // Matched by title because the test does not know the new schedule's key in the
                // map; if several match, the last one seen is kept.
                if ("영업 전략 회의".equals(s.title)) made = s;
            }
            assertEquals("2층 회의실", made.location);
            assertTrue(made.allDay);
            java.lang.reflect.Field participants = Store.Schedule.class.getDeclaredField("participants");
            participants.setAccessible(true); // the server keeps them to itself
            // The participants collection must print exactly as [u1004], so the one chosen contact
            // is the only participant.
            assertEquals("[u1004]", participants.get(made).toString());
        }
    }

    @Test
    public void aScheduleNeedsATitle() {
        ((Switch) activity.findViewById(R.id.sw_all_day)).setChecked(true);
        activity.findViewById(R.id.btn_send).performClick();
        // Only the all-day switch is set, so the empty title is what produces this toast.
        waitFor("the refusal", () -> activity.getString(R.string.msg_title_hint).equals(ShadowToast.getTextOfLatestToast()));
    }
}
