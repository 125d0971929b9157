/*
 * Checks GroupMarketActivity against a MARKET group that is made once for the class, with two
 * posts by two members. The test waits for the list to load and checks its title, order and row
 * count. It then taps a row, opens the PostViewActivity intent that the tap starts and checks its
 * title. Last, it taps search and checks that the PostSearchActivity intent carries the group id
 * and the MARKET board type.
 */
package com.brisabex.with.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.brisabex.with.R;
import com.brisabex.with.ServerTestSupport;
import com.brisabex.with.data.PostItem;
import com.brisabex.with.posts.PostViewActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The market board: its posts listed, one opened, the search reached. */
@RunWith(RobolectricTestRunner.class)
public class GroupMarketActivityTest extends ServerTestSupport {
    private static String groupId;

    @BeforeClass
    public static void aMarketGroup() {
        // ids[0] is the group id and ids[1] its board's id, as group() returns them.
        String[] ids = GroupFixtures.group(server, "사내 장터", "MARKET", "u1003", "u1001");
        groupId = ids[0];
        // The posts are written in this order, and the list is expected to put the later one
        // first.
        GroupFixtures.post(server, "u1003", ids[1], "등산화 팝니다", "260mm, 두 번 신었습니다.");
        GroupFixtures.post(server, "u1001", ids[1], "자전거 나눔합니다", "출퇴근용 자전거를 나눔합니다.");
    }

    @Before
    public void signedIn() {
        signIn("u1001");
    }

    @Test
    public void theMarketsPostsAreListedAndOneOpens() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupMarketActivity.class).putExtra("groupId", groupId);
        GroupMarketActivity market = Robolectric.buildActivity(GroupMarketActivity.class, intent).setup().get();
        // postList fills asynchronously, and a size of exactly 2 means both posts arrived and
        // nothing else.
        waitFor("the market's posts", () -> market.postList != null && market.postList.size() == 2);
        assertEquals("사내 장터", ((TextView) market.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("자전거 나눔합니다", ((PostItem) market.postList.get(0)).title);
        ListView list = market.findViewById(R.id.list_market);
        // Lets the main looper run so the adapter feeds the ListView before its count is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, list.getCount());

        // Row 1 is the earlier post, so the post screen must show that title.
        shadowOf(list).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(market).getNextStartedActivity();
        assertEquals(PostViewActivity.class.getName(), next.getComponent().getClassName());
        PostViewActivity post = Robolectric.buildActivity(PostViewActivity.class, next).setup().get();
        // boardContents set is taken as the post having loaded.
        waitFor("the post", () -> post.boardContents != null);
        assertEquals("등산화 팝니다", ((TextView) post.findViewById(R.id.tv_board_title)).getText().toString());

        market.findViewById(R.id.btn_search).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent search = shadowOf(market).getNextStartedActivity();
        assertEquals(PostSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(groupId, search.getStringExtra("groupId"));
        // The search must get both the group id and the MARKET board type as extras.
        assertTrue("MARKET".equals(search.getStringExtra("boardType")));
    }
}
