/*
 * Sends a message as one user and reads it as the receiver, all against the same fixture server.
 * The write screen is started with mode 0 and a receiver id and name, as for a single colleague.
 * After the send the test finds the stored message by its title and checks its sender, its receipt
 * for the receiver and its content. It then signs in as the receiver, opens the Messages tab, and
 * checks the title and sender of the only listed row.
 */
package com.brisabex.with.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brisabex.with.NhWithActivity;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.ServerTestSupport;

import app.message.MessageListFragment;
import app.message.MessageListFragmentTest;

import app.db.WithDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import withserver.Store;

/** Writing a message to a colleague, who then finds it among the received ones. */
@RunWith(RobolectricTestRunner.class)
public class MessageWriteActivityTest extends ServerTestSupport {

    @Test
    public void sendingAMessageReachesTheReceiversList() {
        WithDatabase.instance = null; // this test's own phone database, not a previous test's
        signIn("u1001");
        // As the contact detail screen starts it for one colleague.
        NhWithApp app = (NhWithApp) RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MessageWriteActivity.class)
                .putExtra(app.getString(R.string.key_mode), 0)
                .putExtra("userId", "u1002")
                .putExtra(app.getString(R.string.key_user_name), "이서연");
        MessageWriteActivity write = Robolectric.buildActivity(MessageWriteActivity.class, intent).setup().get();
        // The receiver passed in the intent must already show in the receiver field before
        // anything is typed.
        assertTrue(((TextView) write.findViewById(R.id.tv_receiver_names)).getText().toString().contains("이서연"));
        ((EditText) write.findViewById(R.id.et_title)).setText("주간 보고");
        ((EditText) write.findViewById(R.id.ed_message)).setText("금요일까지 보고서를 올려 주세요.");
        write.findViewById(R.id.btn_send).performClick();
        waitFor("the message on the server", () -> server.store().messages.values().stream()
                .anyMatch(m -> "주간 보고".equals(m.title)));
        // The wait above has already found a message with this title, so get cannot fail here.
        Store.Message sent = server.store().messages.values().stream()
                .filter(m -> "주간 보고".equals(m.title)).findFirst().get();
        assertEquals("u1001", sent.senderId);
        // The receiver must appear as a key of receipts, the per-receiver entries.
        assertTrue(sent.receipts.containsKey("u1002"));
        // contains rather than equals, so the stored content may wrap the typed text.
        assertTrue(sent.content.contains("금요일까지 보고서를 올려 주세요."));
        // The write screen finishing shows that the send also completed on the client side.
        waitFor("the write screen closed", write::isFinishing);

        // The receiver's app lists it.
        signIn("u1002");
        NhWithActivity main = MessageListFragmentTest.startMain();
        MessageListFragment f = MessageListFragmentTest.openMessagesTab(main);
        waitFor("the receiver's list", () -> MessageListFragmentTest.shown(f) == 1);
        ListView lv = f.getView().findViewById(R.id.list_message);
        // The row is built from the adapter directly, so the check does not depend on the list
        // having laid out its children.
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("주간 보고", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        // The sender column must show the display name of u1001, the user who sent the message.
        assertEquals("김민준", ((TextView) row.findViewById(R.id.tv_sender)).getText().toString());
    }
}
