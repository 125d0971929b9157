package com.brisabex.with.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.brisabex.with.PostingWebViewShadow;
import com.brisabex.with.R;
import com.brisabex.with.ServerTestSupport;
import com.brisabex.with.posts.FileWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import withserver.Store;

/** A generic web link and, from its page, the group's store page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostingWebViewShadow.class)
public class WebLinkActivityTest extends ServerTestSupport {

    @Before
    public void signedIn() {
        signIn("u1001");
    }

    @Test
    public void aLinkIsLoadedAndItsStoreLinkOpensTheGroupsStorePage() {
        // The group is changed on the server's store before any screen is built, so the store
        // request below sees the store switched on and finds this address.
        Store.Group g3 = server.store().groups.get("g3");
        g3.useStore = true;
        g3.storeUrl = "https://store.example/g3";
        Context c = RuntimeEnvironment.getApplication();
        // As the More tab opens a menu link (MoreFragment).
        Intent intent = new Intent(c, WebLinkActivity.class).putExtra(c.getString(R.string.recommend_url), "https://www.example.com/event")
                .putExtra(c.getString(R.string.key_user_name), "이벤트").putExtra(c.getString(R.string.web_header_view), true);
        WebLinkActivity link = Robolectric.buildActivity(WebLinkActivity.class, intent).setup().get();
        WebView web = link.findViewById(R.id.wv_contents);
        // Robolectric's WebView shadow records the last URL given to loadUrl, which is how the
        // link is known to have been opened.
        assertEquals("https://www.example.com/event", shadowOf(web).getLastLoadedUrl());
        assertEquals("이벤트", ((TextView) link.findViewById(R.id.tv_title)).getText().toString());

        // The page asks for the store of group g3.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "jscall://store?gid=g3"));
        // The store page is started after the request returns, so the test waits for an intent to
        // appear before taking it.
        waitFor("the store page", () -> shadowOf(link).peekNextStartedActivity() != null);
        Intent store = shadowOf(link).getNextStartedActivity();
        assertEquals(FileWebViewActivity.class.getName(), store.getComponent().getClassName());
        // The title extra is expected to name g3's store as the server's fixture holds it.
        assertEquals("사내 독서모임 스토어", store.getStringExtra(c.getString(R.string.key_user_name)));
        FileWebViewActivity page = Robolectric.buildActivity(FileWebViewActivity.class, store).setup().get();
        // Shadow.extract returns the custom shadow that records POST requests, which the stock
        // shadow does not keep.
        PostingWebViewShadow pageWeb = Shadow.extract((WebView) page.findViewById(R.id.wv_contents));
        assertEquals("https://store.example/g3", pageWeb.postedUrl);
        // The posted data is passed as the assertion message, so a failure prints what was
        // actually sent.
        assertTrue(pageWeb.postedData, pageWeb.postedData.contains("g3"));
    }
}
