/*
 * Handles the Volley reply to the contact detail request queued by ContactDetailAction code 2. A
 * parsed, successful reply stores the token and caches the record on the activity. It then copies
 * the record's installed flag, normalizes and displays the record, refreshes the action icons and
 * posts DelayedTask 13 after 300 ms. Parse errors, unsuccessful replies and network errors hide
 * progress.
 */
package app.contact;

import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.contact.ContactDetailActivity;
import com.brisabex.with.data.ResponseUser;

import app.callbacks.DelayedTask;

import org.json.JSONObject;
import util.JsonMapperProvider;

public final class ContactResponseCallback implements Response.Listener<JSONObject>, Response.ErrorListener {

    public final ContactDetailActivity activity;

    public ContactResponseCallback(ContactDetailActivity contactDetailActivity) {
        this.activity = contactDetailActivity;
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        ResponseUser responseUser;
        ContactDetailActivity contactDetailActivity = this.activity;
        Gson jsonMapper = JsonMapperProvider.getMapper();

        try {
            responseUser = (ResponseUser) jsonMapper.fromJson(jsonObject.toString(), ResponseUser.class);
        } catch (JsonSyntaxException jsonParseException) {
            contactDetailActivity.hideProgress();
            NhWithApp.showToast("requestContact: users response json error");
            jsonParseException.printStackTrace();
            return;
        }

        // The server message is toasted whether or not the request succeeded.
        if (responseUser.message != null) {
            NhWithApp.showToast(responseUser.message);
        }
        if (!responseUser.success) {
            contactDetailActivity.hideProgress();
        } else {
            if (responseUser.token != null) {
                NhWithApp.instance.putStringSetting("token", responseUser.token);
            }

            // On success the record is cached for later actions such as opening the message
            // screen, and contactItem's installed flag is updated from it.
            contactDetailActivity.cachedContact = responseUser.record;
            contactDetailActivity.contactItem.installed = responseUser.record.installed;
            // A null job title becomes an empty string before fillEmptyLevels and display.
            if (contactDetailActivity.cachedContact.jobTitle == null)
                contactDetailActivity.cachedContact.jobTitle = "";
            ContactDetailActivity.fillEmptyLevels(contactDetailActivity.cachedContact);
            contactDetailActivity.showContactInfo(contactDetailActivity.cachedContact);
            ContactDetailActivity.updateActionIcons(contactDetailActivity);
            contactDetailActivity.handler.postDelayed(new DelayedTask(this, 13), 300L);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        ContactDetailActivity contactDetailActivity = this.activity;
        // Action icons are refreshed even on failure, before progress is hidden and the timeout
        // toast appears.
        ContactDetailActivity.updateActionIcons(contactDetailActivity);
        contactDetailActivity.hideProgress();
        NhWithApp.showToast(contactDetailActivity.getString(R.string.http_timeout_error));
    }
}
