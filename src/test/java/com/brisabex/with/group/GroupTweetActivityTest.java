/*
 * Exercises the short-post group screen against a fixture server seeded once per class with a WLOG
 * group and 25 posts by user u1002. Each test opens the screen directly with the group id in the
 * intent. It then waits until the first page of 20 posts has loaded and no load is flagged as
 * pending. From there it checks the newest-first order and an inline post, the load of the
 * remaining posts on scroll, or a like shown in a row.
 */
package com.brisabex.with.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brisabex.with.R;
import com.brisabex.with.ServerTestSupport;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The short-post (WLOG) group: its pages of posts, the inline composer, likes. */
@RunWith(RobolectricTestRunner.class)
public class GroupTweetActivityTest extends ServerTestSupport {
    private static String groupId;

    @BeforeClass
    public static void aWlogGroupWith25Posts() {
        // ids[0] is kept as the group id the screen is opened with; ids[1] is handed to every post
        // call.
        String[] ids = GroupFixtures.group(server, "오늘의 한마디", "WLOG", "u1002", "u1001");
        groupId = ids[0];
        // Posts are numbered 1 to 25 in creation order, so newest-first the top row holds number
        // 25 and the last entry after paging is number 1; 25 also exceeds the first page of 20.
        for (int i = 1; i <= 25; i++) {
            GroupFixtures.post(server, "u1002", ids[1], "한마디 " + i, "오늘의 한마디 " + i);
        }
    }

    @Before
    public void signedIn() {
        signIn("u1001");
    }

    /** Opened as the home screen opens a WLOG group (HomeFragment: groupId). */
    private static GroupTweetActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupTweetActivity.class).putExtra("groupId", groupId);
        GroupTweetActivity activity = Robolectric.buildActivity(GroupTweetActivity.class, intent).setup().get();
        // Requiring pendingFlag to be false as well keeps the tests from acting while a load is
        // still marked in progress.
        waitFor("the first page", () -> activity.postList.size() == 20 && !activity.pendingFlag);
        return activity;
    }

    @Test
    public void theGroupsNewestPostsAreListedAndAShortPostIsWritten() {
        GroupTweetActivity activity = open();
        assertEquals("오늘의 한마디", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        ListView list = activity.findViewById(R.id.list_tweet);
        // Advancing the main looper lets the list lay out its rows before getChildAt(0) is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TextView first = list.getChildAt(0).findViewById(R.id.tv_contents);
        // The row text doubles as the failure message, so a failed check shows what the top row
        // actually held.
        assertTrue(first.getText().toString(), first.getText().toString().contains("오늘의 한마디 25"));

        ((EditText) activity.findViewById(R.id.et_content)).setText("저도 한마디 남깁니다");
        activity.findViewById(R.id.btn_send).performClick();
        // The new post is expected at index 0, the newest-first position, with the typed text as
        // its title.
        waitFor("the list with the new post", () -> !activity.postList.isEmpty()
                && activity.postList.get(0).title.equals("저도 한마디 남깁니다"));
        // After a successful send the composer is expected to be empty.
        assertEquals("", ((EditText) activity.findViewById(R.id.et_content)).getText().toString());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        GroupTweetActivity activity = open();
        ListView list = activity.findViewById(R.id.list_tweet);
        // Selecting index 19, the last row of the 20-post first page, is what brings in the next
        // page.
        list.setSelection(19);
        waitFor("the second page", () -> activity.postList.size() > 20 && !activity.pendingFlag);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // After both pages the item list and the adapter count both equal totalCount, and the
        // oldest seeded post sits at index totalCount - 1.
        assertEquals(activity.totalCount, activity.postList.size());
        assertEquals(activity.totalCount, list.getCount());
        assertEquals("한마디 1", activity.postList.get(activity.totalCount - 1).title);
    }

    @Test
    public void aLikeOnAShortPostIsCountedInItsRow() {
        GroupTweetActivity activity = open();
        ListView list = activity.findViewById(R.id.list_tweet);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.getChildAt(0).findViewById(R.id.layout_like).performClick();
        // Both the count and the evaluated flag must change, so the wait does not end on a partial
        // update of the item.
        waitFor("the like", () -> activity.postList.get(0).likeCnt == 1 && activity.postList.get(0).evaluated);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Idling again lets the row redraw, so the displayed count is checked and not only the
        // item's field.
        assertEquals("1", ((TextView) list.getChildAt(0).findViewById(R.id.tv_like_count)).getText().toString());
    }
}
