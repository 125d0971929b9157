/*
 * Opens the schedule screen for the store's schedule c1001. The schedule is serialized to JSON
 * with Gson and passed through the key_item_schedule extra. One test reads its title and place and
 * follows the members row to the participants list. The other deletes the schedule through the
 * confirmation dialog and checks the store no longer holds it.
 */
package com.brisabex.with.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.ServerTestSupport;
import com.brisabex.with.data.ContactItem;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A schedule from the calendar, its participants, and deleting it. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleViewActivityTest extends ServerTestSupport {

    private ScheduleViewActivity view;

    @Before
    public void openTheWeeklyMeeting() {
        signIn("u1001");
        String json;
        synchronized (server.store()) {
            // Serialized inside the lock so the snapshot reflects one moment of the store. The
            // screen works on this string copy, not on the stored object.
            json = new Gson().toJson(server.store().schedules.get("c1001")); // as the calendar hands it over
        }
        NhWithApp app = NhWithApp.instance;
        view = Robolectric.buildActivity(ScheduleViewActivity.class, new Intent(app, ScheduleViewActivity.class)
                .putExtra(app.getString(R.string.key_item_schedule), json)).setup().get();
    }

    @Test
    public void theScheduleShowsItsParticipants() {
        assertEquals("주간 회의", ((TextView) view.findViewById(R.id.tv_schedule_title)).getText().toString());
        assertEquals("본사 소회의실", ((TextView) view.findViewById(R.id.tv_place)).getText().toString());

        view.findViewById(R.id.layout_share_members).performClick();
        waitFor("the members screen", () -> shadowOf(view).peekNextStartedActivity() != null);
        Intent next = shadowOf(view).getNextStartedActivity();
        assertEquals(ScheduleMembersActivity.class.getName(), next.getComponent().getClassName());
        ScheduleMembersActivity members = Robolectric.buildActivity(ScheduleMembersActivity.class, next).setup().get();
        ListView list = members.findViewById(R.id.list_member);
        // The adapter is waited for, as it may be absent or empty right after setup.
        waitFor("the participants", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        boolean found = false;
        // Scans every row rather than a fixed position, so the check does not depend on the order
        // the participants are listed in.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            found |= "이서연".equals(((ContactItem) list.getAdapter().getItem(i)).name);
        }
        assertTrue(found);
    }

    @Test
    public void theOwnerDeletesTheSchedule() {
        view.findViewById(R.id.btn_remove).performClick();
        // The remove button raises a dialog, and the deletion is confirmed with the dialog's
        // positive button.
        waitFor("the question", () -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the deletion", () -> view.isFinishing());
        // Checked in the test server's store, so the deletion must have been sent there, not just
        // applied on the screen.
        synchronized (server.store()) {
            assertFalse(server.store().schedules.containsKey("c1001"));
        }
    }
}
