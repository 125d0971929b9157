/*
 * Wraps one OrgChartActivity action in a Runnable so it can be posted; the mode picks the action.
 */
package app.handlers;

import com.bumptech.glide.Glide;
import com.brisabex.with.data.ContactItem;
import com.brisabex.with.more.OrgChartActivity;

/**
 * Runs a single activity action chosen by mode; modes 1 and 3 both step back a level.
 */
public final class OrgChartTask implements Runnable {

    public final int mode;
    public final OrgChartActivity activity;

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // Reloads organization names at the current level with no parent contact.
                OrgChartActivity.loadOrgNames(this.activity.currentLevel, null, this.activity);
                break;
            case 1:
                OrgChartActivity.goBack(this.activity);
                break;
            case 2:
                this.activity.onBackPressed();
                break;
            case 3:
                OrgChartActivity.goBack(this.activity);
                break;
            case 4:
                // Reloads the members of the contact recorded for the current level, with the same
                // paging reset as ContactTask mode 1; nothing happens while listItems is null.
                ContactItem contact = this.activity.levelItems[this.activity.currentLevel];
                if (this.activity.listItems != null) {
                    this.activity.currentContact = contact;
                    this.activity.listOffset = 0;
                    this.activity.listPreTotal = 0;
                    this.activity.listItems.clear();
                    this.activity.loadOrgMembers(contact);
                    return;
                }
                break;
            default:
                // Glide requires clearDiskCache to run off the main thread, so this mode must be
                // run on a background thread.
                Glide.get(this.activity).clearDiskCache();
                break;
        }
    }

    public OrgChartTask(OrgChartActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
}
