/*
 * Opens the document screen from rows of the settings screen and checks what its WebView is given.
 * open clicks a row on a freshly built SettingsActivity, takes the recorded start and builds
 * PolicyViewActivity from it, while page returns the WebView's shadow. Help and terms come from
 * the server as HTML data loaded with a base URL. The licence comes from a bundled asset file, and
 * privacy use shows a preparing-service placeholder.
 */
package com.brisabex.with.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.brisabex.with.R;
import com.brisabex.with.ServerTestSupport;
import com.brisabex.with.more.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The settings rows open the policy and help documents. */
@RunWith(RobolectricTestRunner.class)
public class PolicyViewActivityTest extends ServerTestSupport {

    @Before
    public void signedIn() {
        signIn("u1001");
    }

    /**
     * Each call builds its own settings screen, so two calls in one test do not share recorded
     * starts.
     */
    private static PolicyViewActivity open(int row) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(row).performClick();
        waitFor("the document screen", () -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(PolicyViewActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PolicyViewActivity.class, next).setup().get();
    }

    private static ShadowWebView page(PolicyViewActivity policy) {
        return shadowOf((WebView) policy.findViewById(R.id.wv_contents));
    }

    @Test
    public void theHelpRowShowsTheServersHelp() {
        PolicyViewActivity policy = open(R.id.layout_help);
        assertEquals(policy.getString(R.string.app_help), ((TextView) policy.findViewById(R.id.tv_title)).getText().toString());
        // The wait is needed because getLastLoadDataWithBaseURL stays null until
        // loadDataWithBaseURL is called, which happens after setup.
        waitFor("the help page", () -> page(policy).getLastLoadDataWithBaseURL() != null);
        assertTrue(page(policy).getLastLoadDataWithBaseURL().data.contains("홈 화면에서 그룹을 눌러 게시글을 볼 수 있습니다."));
    }

    @Test
    public void theTermsRowShowsTheServersTerms() {
        PolicyViewActivity policy = open(R.id.layout_use_terms);
        waitFor("the terms", () -> page(policy).getLastLoadDataWithBaseURL() != null);
        assertTrue(page(policy).getLastLoadDataWithBaseURL().data.contains("위드 서비스 이용약관"));
    }

    @Test
    public void theLicenceAndPrivacyUseRowsNeedNoServer() {
        PolicyViewActivity licence = open(R.id.layout_open_license);
        waitFor("the licence page", () -> page(licence).getLastLoadedUrl() != null);
        // The licence is an asset URL, so this page is loaded directly rather than as data with a
        // base URL.
        assertEquals("file:///android_asset/open_license.html", page(licence).getLastLoadedUrl());

        PolicyViewActivity use = open(R.id.layout_privacy_use);
        waitFor("the placeholder", () -> page(use).getLastLoadDataWithBaseURL() != null);
        // The placeholder is the app's own preparing_service string, not text from the server.
        assertTrue(page(use).getLastLoadDataWithBaseURL().data.contains(use.getString(R.string.preparing_service)));
    }
}
