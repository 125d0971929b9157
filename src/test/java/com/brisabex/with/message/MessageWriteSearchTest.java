/*
 * Runs the compose-by-search path end to end under Robolectric. It signs in as u1001, turns on the
 * employee-search setting, opens the Messages tab and its write screen, then builds the search
 * screen from the intent the write screen started. It picks the single match and hands the
 * search's result back to the write screen. Finally it sends the message and polls the test
 * server's store until a message with that text has a receipt for u1002. Nothing launches
 * activities by itself here: each step reads the intent the previous screen started and builds the
 * next screen from it.
 */
package com.brisabex.with.message;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brisabex.with.NhWithActivity;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.ServerTestSupport;

import app.message.MessageListFragmentTest;

import app.db.WithDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** From the Messages tab: the receiver is found by the employee search. */
@RunWith(RobolectricTestRunner.class)
public class MessageWriteSearchTest extends ServerTestSupport {

    @Test
    public void aMessageWrittenFromTheMessagesTabReachesAColleagueFoundBySearch() {
        WithDatabase.instance = null; // this test's own phone database, not a previous test's
        signIn("u1001");
        // The employee-search option, as the device check stores it for an employee.
        NhWithApp.instance.putBooleanSetting(NhWithApp.instance.getString(R.string.key_option_search_employee), true);
        NhWithActivity main = MessageListFragmentTest.startMain();
        MessageListFragmentTest.openMessagesTab(main);
        // The write button starts its screen for a result, so the wait below polls the for-result
        // queue, not the plain started-activity queue.
        main.findViewById(R.id.iv_menu_write).performClick();
        waitFor("the write screen", () -> org.robolectric.Shadows.shadowOf(main).peekNextStartedActivityForResult() != null);
        // getNext removes the intent from the queue, so the later peek on the write screen only
        // sees what that screen starts.
        Intent writeIntent = org.robolectric.Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        // Building the write screen from the captured intent keeps whatever extras the main screen
        // put on it.
        MessageWriteActivity write = Robolectric.buildActivity(MessageWriteActivity.class, writeIntent).setup().get();

        // Search the colleague and choose her.
        write.findViewById(R.id.iv_search_receiver).performClick();
        waitFor("the search screen", () -> org.robolectric.Shadows.shadowOf(write).peekNextStartedActivityForResult() != null);
        // The whole IntentForResult is kept because its intent is needed again further down, to
        // route the search's answer back to the write screen.
        org.robolectric.shadows.ShadowActivity.IntentForResult pick =
                org.robolectric.Shadows.shadowOf(write).getNextStartedActivityForResult();
        com.brisabex.with.member.ChoiceOtherCompanyActivity search = Robolectric
                .buildActivity(com.brisabex.with.member.ChoiceOtherCompanyActivity.class, pick.intent).setup().get();
        ((EditText) search.findViewById(R.id.et_name)).setText("이서연");
        search.findViewById(R.id.iv_search).performClick();
        ListView found = search.findViewById(R.id.list_search);
        // A count of exactly one is required: no match, or a second match for the name, leaves the
        // wait to time out.
        waitFor("the search result", () -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        // performItemClick needs the row's view, and child views exist only once the list has laid
        // out its adapter rows.
        waitFor("the result row", () -> found.getChildCount() == 1);
        found.performItemClick(found.getChildAt(0), 0, 0);
        search.findViewById(R.id.tv_next).performClick();
        // Waiting for isFinishing ensures the search screen has set its result code and intent
        // before they are read.
        waitFor("the choice made", search::isFinishing);
        // receiveResult delivers the search's result code and data to the write screen as
        // onActivityResult would, matched by the original request intent.
        org.robolectric.Shadows.shadowOf(write).receiveResult(pick.intent,
                org.robolectric.Shadows.shadowOf(search).getResultCode(), org.robolectric.Shadows.shadowOf(search).getResultIntent());
        waitFor("the receiver shown", () -> ((TextView) write.findViewById(R.id.tv_receiver_names)).getText().toString().contains("이서연"));

        ((EditText) write.findViewById(R.id.ed_message)).setText("회의 자료를 공유합니다.");
        write.findViewById(R.id.btn_send).performClick();
        // The message is found by its title and by a receipt keyed by u1002, the server id of the
        // colleague chosen above.
        waitFor("the message on the server", () -> server.store().messages.values().stream()
                .anyMatch(m -> "회의 자료를 공유합니다.".equals(m.title) && m.receipts.containsKey("u1002")));
    }
}
