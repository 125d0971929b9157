package com.brisabex.with;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.brisabex.with.certification.CertificationActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the launcher opens NhWithActivity on a fresh install, which hands over to the
 * certification screen, which shows the terms loaded from the server. Also the README's start
 * command: it prints where it got.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends ServerTestSupport {

    @Test
    public void freshInstallReachesCertificationWithTheServersTerms() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        NhWithActivity main = Robolectric.buildActivity(NhWithActivity.class, launch).setup().get();
        // Two seconds of looper time let NhWithActivity finish its start and launch the next
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // Only the first started activity is checked. On a fresh install it must be certification.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CertificationActivity.class.getName(), next.getComponent().getClassName());

        CertificationActivity cert = Robolectric.buildActivity(CertificationActivity.class, next).setup().get();
        waitFor("the terms", () -> cert.usePolicy != null);
        // The terms reach the web view through loadDataWithBaseURL, and the last such call is what
        // it shows.
        String shown = shadowOf((WebView) cert.findViewById(R.id.wv_contents)).getLastLoadDataWithBaseURL().data;
        System.out.println("Reached " + cert.getClass().getSimpleName() + ", showing: " + shown);
        // The page must hold the terms as loaded, and those terms must be the server's, which
        // contain 이용약관.
        assertTrue(shown.contains(cert.usePolicy.terms));
        assertTrue(cert.usePolicy.terms.contains("이용약관"));
    }
}
