/*
 * Opens the farm page activity with the extras the More tab's WITHFARM link gives and checks what
 * its WebView posts. PostingWebViewShadow records the URL and the form body it is handed. The
 * expected body carries the signed-in user's id with the token-/device- values that the fixtures
 * pair with that user.
 */
package com.brisabex.with.group;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.brisabex.with.PostingWebViewShadow;
import com.brisabex.with.R;
import com.brisabex.with.ServerTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/** The farm service page: opened from the More tab's WITHFARM link, signed in with the user's id, token and device. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostingWebViewShadow.class)
public class FarmHouseActivityTest extends ServerTestSupport {

    @Before
    public void signedIn() {
        signIn("u1001");
    }

    @Test
    public void theFarmPageIsPostedTheUsersSignIn() {
        Context c = RuntimeEnvironment.getApplication();
        // As MoreFragment opens it for a boardType=WITHFARM link.
        Intent intent = new Intent(c, FarmHouseActivity.class).putExtra(c.getString(R.string.farm_temp), false)
                .putExtra(c.getString(R.string.recommend_url), c.getString(R.string.url_farm_up));
        // setup() runs the lifecycle through resume, and the page must have been posted by then.
        FarmHouseActivity farm = Robolectric.buildActivity(FarmHouseActivity.class, intent).setup().get();
        PostingWebViewShadow web = Shadow.extract((WebView) farm.findViewById(R.id.wv_contents));
        assertEquals(c.getString(R.string.url_farm_up), web.postedUrl);
        // This is an exact match of a form body in the order withId, tk, did, so a different order
        // or encoding fails it.
        assertEquals("withId=u1001&tk=token-u1001&did=device-u1001", web.postedData);
    }
}
