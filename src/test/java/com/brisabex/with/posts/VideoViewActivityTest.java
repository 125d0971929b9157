/*
 * Drives a video link from a signed-in app page through to the video player screen and back out. A
 * FileWebViewActivity gets a page URL and a title through string-resource extras, and its
 * WebViewClient is fed a jscall video link. The test then builds the started VideoViewActivity
 * from the recorded intent, waits for its WebView to load the video address and closes it with the
 * exit button.
 */
package com.brisabex.with.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.ServerTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A video link of an app page opens the video screen, which loads the video's page. */
@RunWith(RobolectricTestRunner.class)
public class VideoViewActivityTest extends ServerTestSupport {

    @Test
    public void aVideoLinkOpensTheVideoScreenWhichLoadsIt() {
        signIn("u1001");
        NhWithApp app = (NhWithApp) RuntimeEnvironment.getApplication();
        Intent open = new Intent(app, FileWebViewActivity.class)
                .putExtra(app.getString(R.string.recommend_url), "https://www.app-docs.example/edu/list")
                .putExtra(app.getString(R.string.key_user_name), "교육 영상");
        FileWebViewActivity page = Robolectric.buildActivity(FileWebViewActivity.class, open).setup().get();
        WebView wv = page.findViewById(R.id.wv_contents);
        String video = "https://files.example/video/v5001.mp4";
        // The video address is percent-encoded as the content parameter so its own slashes and
        // colon survive inside the jscall URL. A true result means the client handled the link
        // itself instead of letting the WebView navigate.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv,
                "jscall://video?content=" + Uri.encode(video)));
        waitFor("the video screen", () -> shadowOf(page).peekNextStartedActivity() != null);
        Intent play = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());

        // The recorded intent is reused unchanged, so the player gets exactly the extras the page
        // put on it.
        VideoViewActivity screen = Robolectric.buildActivity(VideoViewActivity.class, play).setup().get();
        waitFor("the video loaded", () -> video.equals(
                shadowOf((WebView) screen.findViewById(R.id.wv_video)).getLastLoadedUrl()));
        screen.findViewById(R.id.iv_exit).performClick();
        waitFor("the video screen closed", screen::isFinishing);
    }
}
