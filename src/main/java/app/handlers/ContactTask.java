/*
 * Runs one of three actions on the org chart screen for a single contact, chosen by mode: mode 0
 * descends one level into the contact's organization, mode 1 reloads the member list for it, and
 * any other mode opens the contact's detail screen.
 */
package app.handlers;

import com.google.gson.Gson;
import android.content.Intent;

import com.brisabex.with.R;
import com.brisabex.with.contact.ContactDetailActivity;
import com.brisabex.with.data.ContactItem;
import com.brisabex.with.more.OrgChartActivity;

public final class ContactTask implements Runnable {

    public final int mode;
    public final OrgChartActivity activity;
    public final ContactItem contact;

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // The depth is incremented before it is passed to loadOrgNames.
                OrgChartActivity.loadOrgNames(++this.activity.currentLevel, this.contact, this.activity);
                return;
            // Resets paging before loading, so the first response is handled as offset 0; nothing
            // happens while listItems is null.
            case 1:
                if (this.activity.listItems != null) {
                    this.activity.currentContact = this.contact;
                    this.activity.listOffset = 0;
                    this.activity.listPreTotal = 0;
                    this.activity.listItems.clear();
                    this.activity.loadOrgMembers(this.contact);
                }
                return;
            default:
                this.contact.isRemote = true;
                // The detail screen gets the contact as a JSON string; the thumbnail is cleared
                // only after serialization, so it still travels in the extra.
                Intent intent = new Intent(this.activity, ContactDetailActivity.class);
                intent.putExtra(this.activity.getString(R.string.key_item_contact), new Gson().toJson(this.contact));
                this.activity.startActivity(intent);
                this.contact.thumbnail = null;
                return;
        }
    }

    public ContactTask(int mode, ContactItem contact, OrgChartActivity activity) {
        this.mode = mode;
        this.activity = activity;
        this.contact = contact;
    }
}
