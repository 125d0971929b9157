/*
 * Opens the colleague picker with the extras the message editor starts it with, searches by a full
 * name, and expects the server to return exactly one person, u1004.
 */
package com.brisabex.with.member;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.ServerTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The people picker of the message editor finds employees by name on the server. */
@RunWith(RobolectricTestRunner.class)
public class ChoiceOtherCompanyActivityTest extends ServerTestSupport {

    @Test
    public void aNameFindsTheEmployee() {
        signIn("u1001");
        NhWithApp app = NhWithApp.instance;
        // The picker is started with 1 under key_mode and key_display_uninstall set to true.
        Intent intent = new Intent(app, ChoiceOtherCompanyActivity.class).putExtra(app.getString(R.string.key_mode), 1)
                .putExtra(app.getString(R.string.key_display_uninstall), true); // as the message editor starts it
        ChoiceOtherCompanyActivity picker = Robolectric.buildActivity(ChoiceOtherCompanyActivity.class, intent).setup().get();
        ((EditText) picker.findViewById(R.id.et_name)).setText("최수빈");
        picker.findViewById(R.id.iv_search).performClick();
        // The condition accepts a null list, so it can run before the search answer arrives, and
        // it ends at the first non-empty result.
        waitFor("the results", () -> picker.searchResults != null && !picker.searchResults.isEmpty());
        assertEquals(1, picker.searchResults.size());
        // The match is identified by its userId rather than by the name shown in the list.
        assertEquals("u1004", picker.searchResults.get(0).userId);
    }
}
