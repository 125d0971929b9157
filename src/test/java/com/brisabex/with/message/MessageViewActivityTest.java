/*
 * Follows a received message from the Messages tab into its view screen, and then opens it a
 * second time. The test signs in and opens the tab through the helpers of MessageListFragmentTest.
 * It taps the only row and builds the view activity from the intent the tap started. It checks the
 * title, the sender line, the body and the server's read time for this receiver. A second screen
 * built from the same intent must still show the body after the server's content has been emptied.
 */
package com.brisabex.with.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.brisabex.with.NhWithActivity;
import com.brisabex.with.R;
import com.brisabex.with.ServerTestSupport;

import app.message.MessageListFragment;
import app.message.MessageListFragmentTest;

import app.db.WithDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Opening a received message from the Messages tab; its body is then kept for offline reading. */
@RunWith(RobolectricTestRunner.class)
public class MessageViewActivityTest extends ServerTestSupport {

    private static String body(MessageViewActivity view) {
        WebView wv = view.findViewById(R.id.wv_contents);
        // The body is taken from the WebView's last loadDataWithBaseURL call; before any load it
        // is an empty string, so the contains checks fail and the wait goes on.
        return shadowOf(wv).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(wv).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void aReceivedMessageOpensWithItsBodyAndIsMarkedRead() {
        WithDatabase.instance = null; // this test's own phone database, not a previous test's
        signIn("u1001");
        NhWithActivity main = MessageListFragmentTest.startMain();
        MessageListFragment f = MessageListFragmentTest.openMessagesTab(main);
        waitFor("the list", () -> MessageListFragmentTest.shown(f) == 1);
        ListView lv = f.getView().findViewById(R.id.list_message);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        // Peeking leaves the intent in place, so the following get can take it.
        waitFor("the message screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageViewActivity.class.getName(), open.getComponent().getClassName());

        MessageViewActivity view = Robolectric.buildActivity(MessageViewActivity.class, open).setup().get();
        assertEquals("회의실 예약 확인", ((TextView) view.findViewById(R.id.tv_message_title)).getText().toString());
        assertEquals("이서연 [경영지원부]", ((TextView) view.findViewById(R.id.tv_person_name)).getText().toString());
        waitFor("the body", () -> body(view).contains("소회의실 예약해 두었습니다"));
        // A recvConfirmDttm above zero is the server's record that this receiver opened the
        // message.
        assertTrue(server.store().messages.get("m1001").receipts.get("u1001").recvConfirmDttm > 0);

        // Opened again, the body comes from the phone's own copy even with the server gone.
        server.store().messages.get("m1001").content = "";
        // The same captured intent is reused, so the second screen opens the same message.
        MessageViewActivity again = Robolectric.buildActivity(MessageViewActivity.class, open).setup().get();
        waitFor("the kept body", () -> body(again).contains("소회의실 예약해 두었습니다"));
    }
}
