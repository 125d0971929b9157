/*
 * Opens a contact's detail screen the way the contact list does: the contact goes into the intent
 * as JSON, and the same contact is saved in the phone database. The first test follows a contact
 * whose numbers are open: the name with title, the company and department path, dial intents for
 * mobile and office, the message editor with the user id, and marking as favourite in both the
 * icon and the database. The second follows a contact with neither an open mobile number nor the
 * app, where each tap ends in a toast and no activity starts.
 */
package com.brisabex.with.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import app.db.WithDatabase;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.ServerTestSupport;
import com.brisabex.with.data.ContactItem;
import com.brisabex.with.message.MessageWriteActivity;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A contact's screen, opened from the contact list with the contact as JSON. The screen starts
 * the AppIron check as it builds; its stand-in always refuses (on a device the app would close), so
 * the test looks at the screen behind it: details from the server, dialling, messaging, favourite.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactDetailActivityTest extends ServerTestSupport {

    @Before
    public void signedIn() {
        signIn("u1001");
    }

    /**
     * Only the user id and name are filled in, so the title, department and numbers asserted later
     * must come from the server. The wait holds until the screen has cached the contact.
     */
    private ContactDetailActivity open(String userId, String name) {
        ContactItem contact = new ContactItem();
        contact.userId = userId;
        contact.name = name;
        ArrayList<ContactItem> list = new ArrayList<>();
        list.add(contact);
        WithDatabase.getInstance(NhWithApp.instance).saveContacts(list); // as the contact sync left it
        NhWithApp app = NhWithApp.instance;
        Intent intent = new Intent(app, ContactDetailActivity.class)
                .putExtra(app.getString(R.string.key_item_contact), new Gson().toJson(contact));
        ContactDetailActivity activity = Robolectric.buildActivity(ContactDetailActivity.class, intent).setup().get();
        waitFor("the contact's details", () -> activity.cachedContact != null);
        return activity;
    }

    @Test
    public void aContactIsShownDialledMessagedAndMarkedFavourite() {
        ContactDetailActivity activity = open("u1003", "박지훈");
        assertEquals("박지훈 차장", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("위드상사 > 영업부", ((TextView) activity.findViewById(R.id.tv_depart)).getText().toString());

        activity.findViewById(R.id.layout_phone).performClick();
        // peek leaves the intent queued for the next line to take. Each tap is waited on
        // separately, so the dial, office and message intents are read in order.
        waitFor("the dialer", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:01011110003", dial.getDataString());

        activity.findViewById(R.id.layout_office).performClick();
        waitFor("the dialer", () -> shadowOf(activity).peekNextStartedActivity() != null);
        // The office number keeps the dashes it has on the server.
        assertEquals("tel:031-210-1003", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.layout_message).performClick();
        waitFor("the message editor", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent write = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageWriteActivity.class.getName(), write.getComponent().getClassName());
        assertEquals("u1003", write.getStringExtra("userId"));

        ImageView bookmark = activity.findViewById(R.id.iv_bookmark);
        // The tap must set the favourite flag on the screen's contact, switch the icon to the on
        // drawable and save the flag to the phone database; all three are asserted.
        bookmark.performClick();
        waitFor("the favourite", () -> activity.contactItem.isFavorites);
        assertEquals(R.drawable.ic_bookmark_on, shadowOf(bookmark.getDrawable()).getCreatedFromResId());
        assertTrue(WithDatabase.getInstance(activity).getContact("u1003").isFavorites);
    }

    @Test
    public void aContactWithAHiddenNumberAndNoAppCannotBeDialledOrMessaged() {
        // 정예준 has not opened the mobile number and has not installed the app
        ContactDetailActivity activity = open("u1005", "정예준");
        activity.findViewById(R.id.layout_phone).performClick();
        waitFor("the refusal", () -> activity.getString(R.string.contact_my_phone_not_open).equals(ShadowToast.getTextOfLatestToast()));
        activity.findViewById(R.id.layout_message).performClick();
        waitFor("the refusal", () -> activity.getString(R.string.contact_no_use).equals(ShadowToast.getTextOfLatestToast()));
        // Neither tap started an activity, so the started-activity queue is empty.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
