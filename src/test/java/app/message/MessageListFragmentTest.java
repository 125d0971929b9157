package app.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brisabex.with.NhWithActivity;
import com.brisabex.with.R;
import com.brisabex.with.ServerTestSupport;
import com.brisabex.with.data.MessageItem;

import java.time.Duration;

import app.db.WithDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Messages tab of the main screen: received and sent lists, search, bulk delete. */
@RunWith(RobolectricTestRunner.class)
public class MessageListFragmentTest extends ServerTestSupport {

    private NhWithActivity main;

    @Before
    public void signedIn() {
        WithDatabase.instance = null; // this test's own phone database, not a previous test's
        signIn("u1001");
    }

    /** Opens the main screen and taps its Messages tab as a finger does (down, up). */
    public static MessageListFragment openMessagesTab(NhWithActivity main) {
        // The tab reacts to touch events, so performClick would not open it.
        tap(main.findViewById(R.id.menu_message));
        waitFor("the messages tab", () -> main.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container) instanceof MessageListFragment);
        return (MessageListFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * The main screen as the launcher starts it, but not resumed: the tab jobs here do not need its
     * device and root checks (the root check runs `su`, which the test host may have; see pom.xml).
     */
    public static NhWithActivity startMain() {
        return Robolectric.buildActivity(NhWithActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
                .create().start().postCreate(null).visible().get();
    }

    /** Waits for both lists to be synced: the sent list's answer comes last and hides the loading view. */
    public static void synced(NhWithActivity main) {
        waitFor("both lists synced", () -> main.findViewById(R.id.layout_loading_view).getVisibility() == View.GONE);
    }

    static void tap(View v) {
        // Down at 0 ms and up at 10 ms, both at (0,0), make a short tap.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** The rows the list shows once it has been laid out again. */
    public static int shown(MessageListFragment f) {
        // This moves the looper clock 100 ms, so the posted filter and list work runs before the
        // rows are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list(f).getCount();
    }

    static ListView list(MessageListFragment f) {
        return f.getView().findViewById(R.id.list_message);
    }

    private MessageListFragment open() {
        main = startMain();
        MessageListFragment f = openMessagesTab(main);
        // The received list fills first. The sent list's answer, awaited next, ends the sync.
        waitFor("the received list", () -> list(f).getAdapter() != null && list(f).getCount() > 0);
        synced(main);
        return f;
    }

    @Test
    public void myMessagesAreListedSearchedAndDeleted() {
        MessageListFragment f = open();
        ListView lv = list(f);
        // On the test server, u1001 has exactly one received message.
        assertEquals(1, lv.getCount());
        // Row 0 is built straight from the adapter, without a layout pass.
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("회의실 예약 확인", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("이서연", ((TextView) row.findViewById(R.id.tv_sender)).getText().toString());

        EditText search = f.getView().findViewById(R.id.edit_search);
        search.setText("회의실");
        assertEquals(1, shown(f));
        // A word that matches no message empties the list, and clearing the box brings the row
        // back.
        search.setText("산행");
        assertEquals(0, shown(f));
        search.setText("");
        assertEquals(1, shown(f));

        // The sent tab: u1001 has sent nothing yet; then back to the received ones.
        f.getView().findViewById(R.id.layout_send).performClick();
        // tabIndex 1 is the sent tab and 0 the received tab.
        waitFor("the sent tab", () -> f.tabIndex == 1 && shown(f) == 0);
        f.getView().findViewById(R.id.layout_receive).performClick();
        waitFor("the received tab", () -> f.tabIndex == 0 && shown(f) == 1);

        // Bulk delete: edit mode, check all, delete, confirm.
        main.findViewById(R.id.tv_menu_edit).performClick();
        waitFor("edit mode", () -> f.editMode);
        ((CheckBox) f.getView().findViewById(R.id.cb_all)).setChecked(true);
        assertEquals(1, shown(f));
        assertTrue(((MessageItem) list(f).getItemAtPosition(0)).bDel);
        f.getView().findViewById(R.id.iv_message_del).performClick();
        waitFor("the delete question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only the confirm sends the delete to the server.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the list emptied", () -> shown(f) == 0);
        // Deletion is per recipient. u1001's receipt of m1001 is marked, and the message stays in
        // the store.
        assertTrue(server.store().messages.get("m1001").receipts.get("u1001").deleted);
    }
}
