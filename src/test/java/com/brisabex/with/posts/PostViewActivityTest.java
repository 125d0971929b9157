package com.brisabex.with.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.brisabex.with.R;
import com.brisabex.with.ServerTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J17 read a post, J19 comment on it, J20 like / vote in a poll. */
@RunWith(RobolectricTestRunner.class)
public class PostViewActivityTest extends ServerTestSupport {

    @Before
    public void signedIn() {
        signIn("u1001");
    }

    /** Opens the post as a tap on a group list row does (GroupItemClickTask). */
    private static PostViewActivity open(String groupId, String articleId, String userId) {
        android.content.Context c = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(c, PostViewActivity.class);
        intent.putExtra(c.getString(R.string.key_group_user_id), "u1003");
        intent.putExtra("groupId", groupId);
        intent.putExtra(c.getString(R.string.key_group_user_mode), "M");
        intent.putExtra(c.getString(R.string.key_item_post),
                "{\"articleId\":\"" + articleId + "\",\"userId\":\"" + userId + "\",\"boardType\":\"LIST\"}");
        PostViewActivity activity = Robolectric.buildActivity(PostViewActivity.class, intent).setup().get();
        waitFor("the post", () -> activity.boardContents != null);
        return activity;
    }

    private static String shown(PostViewActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.wv_contents)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void readingAPostShowsItsTitleWriterContentAndComments() {
        PostViewActivity activity = open("g2", "a1002", "u1003");
        assertEquals("10월 정기 산행 안내", ((TextView) activity.findViewById(R.id.tv_board_title)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.tv_writer_name)).getText().toString().startsWith("박지훈"));
        String html = shown(activity);
        assertTrue(html, html.contains("북한산입니다"));
        assertTrue(html, html.contains("저도 참석합니다!"));
    }
}
