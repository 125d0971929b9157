package com.brisabex.with.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.ServerTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import withserver.Store;

/** A web page of the app (the group car reservation page) and its jscall:// links. */
@RunWith(RobolectricTestRunner.class)
public class FileWebViewActivityTest extends ServerTestSupport {

    private NhWithApp app;

    @Before
    public void signedIn() {
        signIn("u1001");
        // Read after signIn so it is the same application instance the signed-in session uses.
        app = (NhWithApp) RuntimeEnvironment.getApplication();
    }

    /** The page as the message screen opens it for a group (post data with userid and gid). */
    private FileWebViewActivity openPage() {
        // The post data carries gid=g2. The page takes its group from there, not from a separate
        // extra.
        Intent intent = new Intent(app, FileWebViewActivity.class)
                .putExtra(app.getString(R.string.recommend_url), app.getString(R.string.url_car_reservation))
                .putExtra(app.getString(R.string.recommend_url_post_data), "userid=u1001&gid=g2")
                .putExtra(app.getString(R.string.web_header_view), false)
                .putExtra(app.getString(R.string.key_user_name), app.getString(R.string.group_car_reservation));
        return Robolectric.buildActivity(FileWebViewActivity.class, intent).setup().get();
    }

    /** The page's link as the WebView hands it to the app's client. */
    private static boolean follow(FileWebViewActivity page, String link) {
        WebView wv = page.findViewById(R.id.wv_contents);
        WebViewClient client = shadowOf(wv).getWebViewClient();
        // Calls the client directly, as the WebView would on a navigation. True means the app
        // handled the link.
        return client.shouldOverrideUrlLoading(wv, link);
    }

    @Test
    public void thePageIsPostedAndItsLinksReachTheApp() {
        FileWebViewActivity page = openPage();
        // (Robolectric's WebView keeps no record of the page posted to it.) The group is read from
        // the post data; the header is hidden as asked.
        assertEquals("g2", page.groupId);
        assertEquals(android.view.View.GONE, page.findViewById(R.id.layout_header).getVisibility());

        // jscall://message sends a message to the group's members.
        assertTrue(follow(page, "jscall://message?guid=g2&title=" + android.net.Uri.encode("차량 예약")
                + "&content=" + android.net.Uri.encode("내일 09시 차량을 예약했습니다.")));
        // The message is sent to the server asynchronously, so this waits for it to appear in the
        // store.
        waitFor("the message on the server", () -> server.store().messages.values().stream()
                .anyMatch(m -> "차량 예약".equals(m.title)));
        Store.Message m = server.store().messages.values().stream()
                .filter(x -> "차량 예약".equals(x.title)).findFirst().get();
        assertEquals("u1001", m.senderId);
        // containsAll only requires these members as receivers. Extra receivers would not fail the
        // test.
        assertTrue(m.receipts.keySet().containsAll(java.util.List.of("u1003", "u1004", "u1006")));

        // jscall://openArticle opens the article's screen.
        assertTrue(follow(page, "jscall://openArticle?articleId=a1002&userId=u1003"));
        waitFor("the article screen", () -> shadowOf(page).peekNextStartedActivity() != null);
        Intent article = shadowOf(page).getNextStartedActivity();
        assertEquals(PostViewActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("a1002", article.getStringExtra("articleId"));

        // jscall://sett hands the app a new token; jscall://close closes the page.
        assertTrue(follow(page, "jscall://sett?tk=token-from-web"));
        // Asserted with no wait, so the token must be stored before the link handler returns.
        assertEquals("token-from-web", app.getStringSetting("token"));
        assertTrue(follow(page, "jscall://close"));
        // Closing is not immediate, hence the wait.
        waitFor("the page closed", page::isFinishing);
    }

    /** jscall://writeReply with no comment number writes a new comment, and the page is told so. */
    @Test
    public void aNewCommentFromThePageIsWritten() {
        FileWebViewActivity page = openPage();
        WebView wv = page.findViewById(R.id.wv_contents);
        assertTrue(follow(page, "jscall://writeReply?mode=c&articleId=a1002&content="
                + android.net.Uri.encode("다음 산행도 함께해요")));
        // The page is told by a loaded URL naming writeReply. String.valueOf keeps the check from
        // failing on null before anything is loaded.
        waitFor("the page told", () -> String.valueOf(shadowOf(wv).getLastLoadedUrl()).contains("writeReply"));
        // This is the percent-encoded form of "success":"true"; the flag travels as the string
        // "true".
        assertTrue(shadowOf(wv).getLastLoadedUrl().contains("%22success%22%3A%22true%22"));
    }

    /** jscall://writeArticle for one of the page's posts opens the editor with that post. */
    @Test
    public void thePagesEditLinkOpensThePostInTheEditor() {
        FileWebViewActivity page = openPage();
        assertTrue(follow(page, "jscall://writeArticle?mode=u&groupId=g2&boardId=b2&articleId=a1002"));
        // The editor is started for a result, so it is found with the ForResult peek and not among
        // plain started activities.
        waitFor("the editor", () -> shadowOf(page).peekNextStartedActivityForResult() != null);
        Intent edit = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(PostWriteActivity.class.getName(), edit.getComponent().getClassName());
        PostWriteActivity writer = Robolectric.buildActivity(PostWriteActivity.class, edit).setup().get();
        // The editor fetches post a1002 itself, so its title appears only after a wait.
        waitFor("the post in the editor", () -> "10월 정기 산행 안내".equals(
                ((android.widget.EditText) writer.findViewById(R.id.et_title)).getText().toString()));
    }

    /** An opens:// link of the page opens its https:// address in another app. */
    @Test
    public void anOpensLinkOpensItsAddress() {
        FileWebViewActivity page = openPage();
        assertTrue(follow(page, "opens://www.example.com/opensource/guide"));
        waitFor("the link opened", () -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals("https://www.example.com/opensource/guide", shadowOf(page).getNextStartedActivity().getDataString());
    }
}
