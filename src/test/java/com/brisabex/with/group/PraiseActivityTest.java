/*
 * Tests the praise board, a WLOGEVENT group seeded once per class with one praise post addressed
 * to u1003, together with the write screen the board starts. writer presses the write button,
 * records the started intent in writeRequest, and builds the write screen from it. choose checks
 * that the picker was started in one-choice mode, puts the contact into bitmapCache under its user
 * id, and returns RESULT_OK with an empty intent. The first test sends a praise and delivers the
 * writer's result back to the board, which must then list it. The second test checks the refusal
 * with no recipient and the refusal of the writer as recipient.
 */
package com.brisabex.with.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.ServerTestSupport;
import com.brisabex.with.data.ContactItem;
import com.brisabex.with.data.PostItem;
import com.brisabex.with.member.ChoiceOtherCompanyActivity;
import com.brisabex.with.posts.PostWriteActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import withserver.Store;

/** The praise board (WLOGEVENT): praise posts listed, a praise written to a chosen colleague. */
@RunWith(RobolectricTestRunner.class)
public class PraiseActivityTest extends ServerTestSupport {
    private static String groupId;
    /**
     * Set by writer and reused after the send, so the board receives the result against the same
     * intent it started for result.
     */
    private static Intent writeRequest;

    @BeforeClass
    public static void aPraiseBoard() {
        // ids[0] is the group id; ids[1] is handed to the post call, whose last argument, u1003,
        // is the recipient the first test finds listed.
        String[] ids = GroupFixtures.group(server, "칭찬합시다", "WLOGEVENT", "u1002", "u1001", "u1003", "u1004");
        groupId = ids[0];
        GroupFixtures.post(server, "u1002", ids[1], "박지훈님을 칭찬합니다!", "야근하는 동료를 도와주셨어요.", "u1003");
    }

    @Before
    public void signedIn() {
        signIn("u1001");
    }

    private static void idle() {
        // 100 ms of main-looper time lets posted UI work, such as row layout and activity starts,
        // run before the next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Opened as the home screen opens a WLOGEVENT group (HomeFragment: groupId). */
    private static PraiseActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PraiseActivity.class).putExtra("groupId", groupId);
        PraiseActivity activity = Robolectric.buildActivity(PraiseActivity.class, intent).setup().get();
        // Requiring pagingBusy to be false keeps the list from being read while a page load is
        // still flagged.
        waitFor("the praise posts", () -> !activity.items.isEmpty() && !activity.pagingBusy);
        idle();
        return activity;
    }

    private static boolean listed(PraiseActivity activity, String recipientId) {
        // Each item is cast to PostItem; returns true at the first matching recipient id, and
        // false for an empty list.
        for (Object o : activity.items) if (recipientId.equals(((PostItem) o).recipientId)) return true;
        return false;
    }

    /** What the one-choice colleague picker leaves when a colleague is tapped: the choice, then RESULT_OK. */
    private static void choose(PostWriteActivity writer, String userId, String name, String jobTitle) {
        writer.findViewById(R.id.tv_receiver_name).performClick();
        idle();
        // The tap must start the picker class with one_choice true; otherwise the test fails
        // before any result is returned.
        Intent picker = shadowOf(writer).getNextStartedActivity();
        assertEquals(ChoiceOtherCompanyActivity.class.getName(), picker.getComponent().getClassName());
        assertTrue(picker.getBooleanExtra("one_choice", false));
        ContactItem c = new ContactItem();
        c.userId = userId;
        c.name = name;
        c.jobTitle = jobTitle;
        // The returned intent carries no data, so the chosen contact is made available through
        // bitmapCache under its user id.
        NhWithApp.bitmapCache.put(userId, c);
        shadowOf(writer).receiveResult(picker, Activity.RESULT_OK, new Intent());
        idle();
    }

    private static PostWriteActivity writer(PraiseActivity board) {
        board.findViewById(R.id.btn_write).performClick();
        idle();
        Intent next = shadowOf(board).getNextStartedActivityForResult().intent;
        writeRequest = next;
        // The board must start the writer with 9 under key_mode; the writer is then built from
        // this same intent.
        assertEquals(9, next.getIntExtra(board.getString(R.string.key_mode), 0));
        PostWriteActivity writer = Robolectric.buildActivity(PostWriteActivity.class, next).setup().get();
        idle();
        return writer;
    }

    @Test
    public void praisePostsAreListedAndAPraiseIsWrittenToAColleague() {
        PraiseActivity board = open();
        assertTrue(listed(board, "u1003"));
        ListView list = board.findViewById(R.id.list_post);
        boolean shown = false;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_recipient_name);
            // Only laid-out children are scanned; the flag turns true once any row's recipient
            // name contains the seeded post's recipient name.
            shown |= name != null && name.getText().toString().contains("박지훈");
        }
        assertTrue(shown);

        PostWriteActivity writer = writer(board);
        choose(writer, "u1004", "최수빈", "대리");
        // The receiver field is expected to show the picked name and job title joined by one
        // space.
        assertEquals("최수빈 대리", ((TextView) writer.findViewById(R.id.tv_receiver_name)).getText().toString());
        ((EditText) writer.findViewById(R.id.ed_message)).setText("고객 발표를 멋지게 해냈어요.");
        writer.findViewById(R.id.btn_send).performClick();
        // The store is scanned for any article whose recipient is u1004, the colleague chosen
        // above.
        waitFor("the praise on the server", () -> {
            for (Store.Article a : server.store().articles.values()) if ("u1004".equals(a.recipientId)) return true;
            return false;
        });
        waitFor("the writer closing", writer::isFinishing);
        // The writer's own result code and intent are delivered to the board as on a return from
        // the activity, and the board must then list the new praise.
        shadowOf(board).receiveResult(writeRequest, shadowOf(writer).getResultCode(), shadowOf(writer).getResultIntent());
        waitFor("the praise listed", () -> listed(board, "u1004"));
    }

    @Test
    public void aPraiseNeedsARecipientOtherThanTheWriter() {
        PostWriteActivity writer = writer(open());
        ((EditText) writer.findViewById(R.id.ed_message)).setText("스스로 칭찬합니다.");
        // With no recipient chosen, the send is refused with the receiver hint toast.
        writer.findViewById(R.id.btn_send).performClick();
        idle();
        assertEquals(writer.getString(R.string.praise_receiver_hint), ShadowToast.getTextOfLatestToast());

        // Choosing u1001, the signed-in writer, is refused with its own toast, and the receiver
        // field is left empty.
        choose(writer, "u1001", "김민준", "부장");
        assertEquals(writer.getString(R.string.praise_can_not_myself), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) writer.findViewById(R.id.tv_receiver_name)).getText().toString());
    }
}
