/*
 * Opens the main screen for a seeded user with a web view shadow that records posts. It checks the
 * home fragment's banner block: the block is sent to the server's banner page, with form data that
 * begins with the user id. A banner link handed to the block's client opens the banner screen.
 * That screen is then built from the captured intent, and the test checks that the banner's post
 * text reaches its content web view.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.brisabex.with.MainTabs;
import com.brisabex.with.NhWithActivity;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.PostingWebViewShadow;
import com.brisabex.with.R;
import com.brisabex.with.ServerTestSupport;
import com.brisabex.with.posts.BannerViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/** The home tab's banner block is posted the user's details, and a banner link on it opens the banner's post. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostingWebViewShadow.class)
public class HomeBannerBlockTest extends ServerTestSupport {

    @Before
    public void signedIn() {
        signIn("u1001");
    }

    @Test
    public void aBannerLinkOnTheBlockOpensTheBannersPost() {
        // The launcher intent and setup() bring the main screen up through resume, so the home
        // fragment gets added.
        NhWithActivity main = Robolectric.buildActivity(NhWithActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        waitFor("the home tab", () -> main.getSupportFragmentManager().findFragmentByTag("home") != null);
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("home");
        // An employee first sees the full-screen "lab" page; the header toggle shows the home screen.
        if (NhWithApp.isFirstRun) main.findViewById(R.id.btn_lab_toggle).performClick();
        WebView block = home.bannerWebView;
        // Because of the class's Config, the shadow extracted here is the posting shadow, which
        // holds the last address and data given to postUrl.
        PostingWebViewShadow page = Shadow.extract(block);
        assertEquals("https://api.example:8101/web/banner/home", page.postedUrl);
        // The data is also the failure message, so a mismatch shows the whole form body.
        assertTrue(page.postedData, page.postedData.startsWith("userid=u1001&"));

        // A finger on the block, then the banner's link as the WebView hands it to the app.
        MainTabs.tap(block);
        // True means the app takes the banner link itself instead of the web view loading it.
        assertTrue(shadowOf(block).getWebViewClient().shouldOverrideUrlLoading(block, "banner://?articleId=a1001"));
        Intent banner = null;
        // Other screens can start first, and intents with no component are skipped. The loop takes
        // started intents one at a time until one targets the banner screen, and each wait fails
        // after ten seconds.
        while (banner == null) {
            waitFor("a screen", () -> shadowOf(main).peekNextStartedActivity() != null);
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next.getComponent() != null && BannerViewActivity.class.getName().equals(next.getComponent().getClassName())) banner = next;
        }
        BannerViewActivity view = Robolectric.buildActivity(BannerViewActivity.class, banner).setup().get();
        // The post arrives from the server later, so the check waits until the screen's contents
        // field is set.
        waitFor("the banner's post", () -> view.contents != null);
        assertTrue(shadowOf((WebView) view.findViewById(R.id.wv_contents)).getLastLoadDataWithBaseURL().data
                .contains("하반기 워크숍을 다음 달 셋째 주 금요일에 진행합니다."));
    }
}
