/*
 * Checks the sender's view of a message and the recall of that message. Signed in as u1002, the
 * test opens the Messages tab and switches to the sent list. It opens the single sent message and
 * checks its one receiver, u1001, who has not read it. It then confirms the recall dialog and
 * waits until the server store marks m1001 canceled with no receipts left. Each screen is built
 * from the intent the previous one started.
 */
package com.brisabex.with.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.brisabex.with.NhWithActivity;
import com.brisabex.with.R;
import com.brisabex.with.ServerTestSupport;
import com.brisabex.with.data.MessageReceiver;

import app.db.WithDatabase;
import app.message.MessageListFragment;
import app.message.MessageListFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** For a sent message: its receivers with their reading, and recalling it. */
@RunWith(RobolectricTestRunner.class)
public class SentMessageViewTest extends ServerTestSupport {

    @Test
    public void aSentMessageShowsItsReceiversAndIsRecalled() {
        WithDatabase.instance = null; // this test's own phone database, not a previous test's
        signIn("u1002"); // 이서연 sent m1001 to 김민준, who has not read it
        NhWithActivity main = MessageListFragmentTest.startMain();
        MessageListFragment f = MessageListFragmentTest.openMessagesTab(main);
        // The sync must finish first; otherwise the sent list could still be empty when its tab is
        // chosen.
        MessageListFragmentTest.synced(main);
        f.getView().findViewById(R.id.layout_send).performClick();
        // Tab index 1 is the sent list, and one shown row is m1001, this user's only sent message.
        waitFor("the sent list", () -> f.tabIndex == 1 && MessageListFragmentTest.shown(f) == 1);
        ListView lv = f.getView().findViewById(R.id.list_message);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        waitFor("the message screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        // The started intent is popped here, and the message screen below is built from it.
        Intent open = shadowOf(main).getNextStartedActivity();

        MessageViewActivity view = Robolectric.buildActivity(MessageViewActivity.class, open).setup().get();
        // The receivers arrive after setup, so the list is polled rather than read at once.
        waitFor("the receivers", () -> view.receivers != null && !view.receivers.isEmpty());
        MessageReceiver r = view.receivers.get(0);
        assertEquals("u1001", r.userId);
        // A confirmation time of 0 is how an unread receipt shows here.
        assertEquals(0, r.recvConfirmDttm);

        view.findViewById(R.id.tv_send_cancel).performClick();
        waitFor("the recall question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the recall on the server", () -> server.store().messages.get("m1001").canceled);
        // Recalling both flags the message and clears every receipt in the store.
        assertTrue(server.store().messages.get("m1001").receipts.isEmpty());
    }
}
