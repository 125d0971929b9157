/*
 * Opens post a1002 of group g2 as u1001 and waits until the post's HTML, loaded with a base URL,
 * contains a known word. It then hands two links to the post WebView's client. An embedded video
 * address must start the portrait video screen, which is built to show that it loads the same
 * address. A PDF address must start the file web page with the PDF viewer URL and post data that
 * carries the user id and ends with the encoded file address. Finally that viewer page is built
 * from the intent.
 */
package com.brisabex.with.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.ServerTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * From a post: an embedded video opens the portrait video screen, which loads it; a
 * PDF file opens the PDF viewer page with the file's address.
 */
@RunWith(RobolectricTestRunner.class)
public class PostLinksTest extends ServerTestSupport {

    @Test
    public void aPostsVideoAndPdfLinksOpenTheirViewers() {
        signIn("u1001");
        NhWithApp app = (NhWithApp) RuntimeEnvironment.getApplication();
        // The post is opened by its id alone, with no list row JSON, unlike the other post tests.
        Intent open = new Intent(app, PostViewActivity.class).putExtra("articleId", "a1002").putExtra("groupId", "g2");
        PostViewActivity post = Robolectric.buildActivity(PostViewActivity.class, open).setup().get();
        WebView wv = post.findViewById(R.id.wv_contents);
        // The body arrives through loadDataWithBaseURL, which is null before any load, so the null
        // check guards the content check.
        waitFor("the post", () -> shadowOf(wv).getLastLoadDataWithBaseURL() != null
                && shadowOf(wv).getLastLoadDataWithBaseURL().data.contains("북한산"));

        String embed = "https://www.youtube.com/embed/v5001";
        // A true return means the app took the link itself rather than letting the WebView
        // navigate.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, embed));
        waitFor("the video screen", () -> shadowOf(post).peekNextStartedActivity() != null);
        Intent play = shadowOf(post).getNextStartedActivity();
        assertEquals(VideoPortraitViewActivity.class.getName(), play.getComponent().getClassName());
        VideoPortraitViewActivity screen = Robolectric.buildActivity(VideoPortraitViewActivity.class, play).setup().get();
        // The video screen must load exactly the address that was tapped.
        waitFor("the video loaded", () -> embed.equals(
                shadowOf((WebView) screen.findViewById(R.id.wv_video)).getLastLoadedUrl()));

        String pdf = "https://files.example/docs/산행안내.pdf";
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, pdf));
        waitFor("the PDF viewer", () -> shadowOf(post).peekNextStartedActivity() != null);
        Intent view = shadowOf(post).getNextStartedActivity();
        assertEquals(FileWebViewActivity.class.getName(), view.getComponent().getClassName());
        // The viewer's address is the format resource as it stands; the file rides in the post
        // data instead.
        assertEquals(app.getString(R.string.format_pdf_view_url), view.getStringExtra(app.getString(R.string.recommend_url)));
        String postData = view.getStringExtra(app.getString(R.string.recommend_url_post_data));
        assertTrue(postData, postData.contains("userid=u1001"));
        // The file parameter comes last and is encoded with the app's own urlEncode, so the check
        // builds the same encoded text.
        assertTrue(postData, postData.endsWith("&file=" + NhWithApp.urlEncode(pdf)));
        // The viewer page opens with that address.
        Robolectric.buildActivity(FileWebViewActivity.class, view).setup();
    }
}
