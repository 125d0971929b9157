/*
 * Follows the push row from the settings screen to PushSettingActivity and reads the switches it
 * shows for u1001. The test then turns message push off and reopens the screen to see that the
 * change was kept. The waits read the activity's fields groupAllPush and messagePush and its
 * overlay view directly, to know when loading and saving are done.
 */
package com.brisabex.with.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.brisabex.with.R;
import com.brisabex.with.ServerTestSupport;
import com.brisabex.with.more.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Push settings, opened from the settings screen, show the server's switches and change them there. */
@RunWith(RobolectricTestRunner.class)
public class PushSettingActivityTest extends ServerTestSupport {

    @Before
    public void signedIn() {
        signIn("u1001");
    }

    @Test
    public void turningMessagePushOffIsSavedOnTheServer() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.layout_push).performClick();
        waitFor("the push settings screen", () -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(PushSettingActivity.class.getName(), next.getComponent().getClassName());

        PushSettingActivity push = Robolectric.buildActivity(PushSettingActivity.class, next).setup().get();
        // Both conditions must hold, so the checkboxes are read only after the group setting is
        // present and the overlay is hidden.
        waitFor("the settings", () -> push.groupAllPush != null && push.overlay.getVisibility() != View.VISIBLE);
        CheckBox message = push.findViewById(R.id.cb_push_message);
        assertTrue(message.isChecked());
        assertTrue(((CheckBox) push.findViewById(R.id.cb_push_all)).isChecked());
        // u1001's three groups are listed one a row
        assertEquals(3, ((ListView) push.findViewById(R.id.list_group)).getAdapter().getCount());

        // The click toggles the box, and the wait on messagePush.allowed confirms the screen's
        // model took the change, not only the view.
        message.performClick();
        waitFor("the change", () -> !push.messagePush.allowed);
        assertFalse(message.isChecked());
        assertEquals(push.getString(R.string.push_off), ((android.widget.TextView) push.findViewById(R.id.tv_push_message)).getText().toString());
        // opened again, the screen shows what the server now holds
        PushSettingActivity again = Robolectric.buildActivity(PushSettingActivity.class, next).setup().get();
        waitFor("the settings again", () -> again.messagePush != null);
        assertFalse(((CheckBox) again.findViewById(R.id.cb_push_message)).isChecked());
    }
}
