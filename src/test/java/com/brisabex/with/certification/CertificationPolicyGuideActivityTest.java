/*
 * Checks the screen that asks a signed-in user to agree again to a changed privacy policy. It
 * shows the guide in a web view, refuses agreement until the confirm box is ticked, and with the
 * box ticked sets the user's privacy consent on the server and closes.
 */
package com.brisabex.with.certification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.ServerTestSupport;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Agreeing again to the changed privacy policy. */
@RunWith(RobolectricTestRunner.class)
public class CertificationPolicyGuideActivityTest extends ServerTestSupport {

    /**
     * Runs before the test, so the user's server record starts without privacy consent; the final
     * wait needs to see that flag turn true.
     */
    @Before
    public void signedIn() {
        signIn("u1003");
        synchronized (server.store()) {
            server.store().users.get("u1003").privacyAgree = false; // the policy changed since
        }
    }

    @Test
    public void agreeingToTheChangedPolicyIsRecordedOnTheServer() {
        // As ActivityActionTask(22) opens it from the main screen.
        Intent intent = new Intent(NhWithApp.instance, CertificationPolicyGuideActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        CertificationPolicyGuideActivity a = Robolectric.buildActivity(CertificationPolicyGuideActivity.class, intent).setup().get();
        WebView guide = a.findViewById(R.id.wv_contents);
        waitFor("the guide", () -> shadowOf(guide).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(guide).getLastLoadDataWithBaseURL().data.contains("개인정보 처리방침이 변경되었습니다"));

        // With the confirm box unticked, the tap only shows the invalid-confirm toast and the
        // screen stays open.
        a.findViewById(R.id.bt_agree_step1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(ShadowToast.showedToast(a.getString(R.string.cert_policy_confirm_invalid)));
        assertFalse(a.isFinishing());

        ((CheckBox) a.findViewById(R.id.cb_privacy_policy_confirm)).setChecked(true);
        a.findViewById(R.id.bt_agree_step1).performClick();
        // Reads the flag under the store's lock and waits for both the server change and the
        // screen finishing.
        waitFor("the consent on the server", () -> {
            synchronized (server.store()) {
                return server.store().users.get("u1003").privacyAgree && a.isFinishing();
            }
        });
    }
}
