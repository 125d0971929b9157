/*
 * Carries out one row action for the group box list, as posted by GroupBoxAdapter's click handler:
 * action 0 asks the user to confirm deleting the group, 1 opens the activity's name panel to
 * rename it, and any other value opens the group's editor. Every branch reaches the screen by
 * casting adapter.listener to GroupBoxesActivity, so the listener set on the adapter has to be
 * that activity or the cast throws ClassCastException. The rename branch leaves nameEntered and
 * editingItem set on the activity for its own code to read later.
 */
package app.home;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import app.callbacks.ActionClickListener;
import app.leave.DismissClickListener;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.GroupItem;
import com.brisabex.with.home.GroupBoxesActivity;

public final class GroupBoxActionTask implements Runnable {

    public final GroupBoxAdapter adapter;
    public final GroupItem item;
    public final int action;

    public GroupBoxActionTask(GroupBoxAdapter adapter, GroupItem item, int action) {
        this.adapter = adapter;
        this.item = item;
        this.action = action;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                final GroupBoxesActivity activity = (GroupBoxesActivity) adapter.listener;
                AlertDialog.Builder b = new AlertDialog.Builder(activity);
                b.setTitle(activity.getString(R.string.group_box_delete_title));
                String message = String.format(activity.getString(R.string.format_group_box_delete), item.groupName);
                b.setMessage(message);
                // The yes button only carries the item and code 2 in an ActionClickListener;
                // nothing is deleted inside this method.
                b.setPositiveButton(activity.getString(R.string.dialog_yes), new ActionClickListener(
                        activity, item, 2));
                b.setNegativeButton(activity.getString(R.string.dialog_no), new DismissClickListener(10));
                b.show();
                break;
            }

            case 1: {
                final GroupBoxesActivity activity = (GroupBoxesActivity) adapter.listener;
                if (item != null) {
                    // A group whose id is exactly "GROUP_BOX" keeps its name, and the user only
                    // gets a toast built from the format string and the group name.
                    if ("GROUP_BOX".equals(item.groupId)) {
                        String message = String.format(activity.getString(R.string.format_group_name_not_change), item.groupName);
                        NhWithApp.showToast(message);
                    } else {
                        activity.nameEntered = true;
                        TextView title = (TextView) activity.findViewById(R.id.tv_title_new);
                        title.setText(activity.getString(R.string.group_box_name_edit));
                        TextView description = (TextView) activity.findViewById(R.id.tv_new_des);
                        description.setText(activity.getString(R.string.group_box_name_edit_des));
                        TextView add = (TextView) activity.findViewById(R.id.iv_new_add);
                        add.setText(activity.getString(R.string.group_box_name_change));
                        // The field is prefilled with the current name and the cursor is put after
                        // its last character, e.g. a 6-letter name gives selection index 6, so
                        // typing appends.
                        final EditText boxName = (EditText) activity.findViewById(R.id.et_name);
                        String oldName = item.groupName;
                        boxName.setText(oldName);
                        boxName.setSelection(oldName.length());
                        activity.setNewBoxPanelVisible(true);
                        activity.editingItem = item;
                    }
                }
                break;
            }

            default:
                GroupBoxesActivity activity = (GroupBoxesActivity) adapter.listener;
                if (item != null) {
                    activity.openEditor(item);
                }
                break;
        }
    }

}
