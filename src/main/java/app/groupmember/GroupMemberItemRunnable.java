/*
 * Runs one per-member action for a GroupMemberActivity on a single ContactItem. Id 0 shows a
 * yes/no dialog naming the member. Its yes button passes the item to ActionClickListener with id
 * 4, and its no button uses DismissClickListener. Any other id serializes the item to JSON with
 * Gson and opens ContactDetailActivity for a result with request code 5000.
 */
package app.groupmember;

import com.google.gson.Gson;
import android.app.AlertDialog;
import android.content.Intent;

import com.brisabex.with.R;
import com.brisabex.with.contact.ContactDetailActivity;
import com.brisabex.with.data.ContactItem;
import com.brisabex.with.member.GroupMemberActivity;

import app.callbacks.ActionClickListener;
import app.leave.DismissClickListener;

public final class GroupMemberItemRunnable implements Runnable {
    public final int actionId;
    public final GroupMemberActivity activity;
    public final ContactItem item;

    public GroupMemberItemRunnable(GroupMemberActivity activity, ContactItem item, int actionId) {
        super();
        this.actionId = actionId;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        switch (actionId) {
            case 0:
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                builder.setTitle(activity.getString(R.string.group_leader_change));
                builder.setMessage(String.format(activity.getString(R.string.format_group_leader_change), item.name));

                builder.setPositiveButton(activity.getString(R.string.dialog_yes), new ActionClickListener(activity, item, 4));
                builder.setNegativeButton(activity.getString(R.string.dialog_no), new DismissClickListener(13));

                builder.show();
                return;
            default:
                Intent intent = new Intent(activity, ContactDetailActivity.class);
                // The whole ContactItem travels as a JSON string under the key_item_contact extra,
                // so the receiving screen has to parse it back into a matching class.
                intent.putExtra(
                        activity.getString(R.string.key_item_contact),
                        new Gson().toJson(item)
                );
                activity.startActivityForResult(intent, 5000);
                return;
        }
    }
}
