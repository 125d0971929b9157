/*
 * Runnable that carries out one action on the group-box screen of GroupBoxesActivity, chosen by
 * the integer code fixed at construction. Codes 1 and 2 open and close the name panel. Code 3
 * renames activity.editingItem and code 4 creates a new box. Both check the trimmed text of
 * et_name and then write the tb_group_box table through the WithDatabase helper. The activity's
 * in-memory items and list change only after a successful write; otherwise a toast reports the
 * error. Any code outside 0 to 4 only refreshes the list.
 */
package app.home;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.EditText;
import android.widget.TextView;

import util.JsonMapperProvider;
import app.db.WithDatabase;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.GroupItem;
import com.brisabex.with.home.GroupBoxesActivity;

public final class GroupBoxTask implements Runnable {
    public final int action;
    public final GroupBoxesActivity activity;

    public GroupBoxTask(GroupBoxesActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                activity.onBackPressed();
                break;
            case 1:
                // Resets the panel to its new-box state: the entered-name flag is cleared, and the
                // title, description and button texts are set to the new-box strings.
                activity.nameEntered = false;

                ((TextView) activity.findViewById(R.id.tv_title_new))
                        .setText(activity.getString(R.string.group_box_new_title));
                ((TextView) activity.findViewById(R.id.tv_new_des))
                        .setText(activity.getString(R.string.group_box_new_des));
                ((TextView) activity.findViewById(R.id.iv_new_add))
                        .setText(activity.getString(R.string.poll_item_add));

                EditText et = activity.findViewById(R.id.et_name);
                et.setText("");

                activity.setNewBoxPanelVisible(true);
                // Clearing editingItem puts the panel in create mode. Case 3 reads
                // editingItem.groupName directly, so it needs a non-null editingItem set by the
                // caller before it runs.
                activity.editingItem = null;
                activity.setNewBoxPanelVisible(true);
                break;
            case 2:
                activity.setNewBoxPanelVisible(false);
                break;
            case 3:
                // The trimmed name is checked in this order: empty gives the missing-name toast, a
                // name equal to the current one gives the same-name toast, and more than 12
                // characters gives the length toast. For example, "  abc  " becomes "abc" and goes
                // on to the update.
                String name = JsonMapperProvider.getTrimmedText((EditText) activity.findViewById(R.id.et_name));

                if (name.isEmpty()) {
                    NhWithApp.showToast(activity.getString(R.string.group_box_new_name_alert));
                } else {
                    if (!name.equals(activity.editingItem.groupName)) {
                        if (name.length() <= 12) {
                            SQLiteOpenHelper db = WithDatabase.getInstance(activity);
                            String gid = activity.editingItem.groupId;
                            String[] whereArgs = new String[]{gid};

                            ContentValues values = new ContentValues();
                            // groupId is written back with its own value, so groupName is the only
                            // column that really changes in the row matched by the where clause.
                            values.put("groupId", gid);
                            values.put("groupName", name);

                            SQLiteDatabase writableDatabase = db.getWritableDatabase();
                            writableDatabase.beginTransaction();
                            int update;
                            try {
                                // update returns the number of rows changed. Either caught
                                // exception is turned into -1, so the update > 0 test below counts
                                // it as a failure.
                                update = writableDatabase.update("tb_group_box", values, "groupId = ? ", whereArgs);
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                                update = -1;
                            } catch (SQLiteException e) {
                                e.printStackTrace();
                                update = -1;
                            }
                            // The transaction is marked successful whatever the row count, and
                            // success is judged afterwards only from update. Each transaction call
                            // has its own try, so endTransaction still runs if
                            // setTransactionSuccessful throws IllegalStateException.
                            try {
                                writableDatabase.setTransactionSuccessful();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                            try {
                                writableDatabase.endTransaction();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                            // Zero rows, meaning no box has this groupId, counts as a failure just
                            // like -1.
                            boolean result = update > 0;

                            if (result) {
                                // The in-memory item is renamed only after the row is updated, so
                                // the list shown by refreshList matches the table. RESULT_OK is
                                // set so that the launching screen gets a success result when this
                                // activity finishes.
                                activity.editingItem.groupName = name;
                                activity.refreshList();
                                activity.setNewBoxPanelVisible(false);
                                activity.setResult(Activity.RESULT_OK);
                            } else {
                                NhWithApp.showToast(activity.getString(R.string.group_box_change_error));
                            }
                        } else {
                            NhWithApp.showToast(activity.getString(R.string.group_box_name_length_alert));
                        }
                    } else {
                        NhWithApp.showToast(activity.getString(R.string.group_box_change_name_same));
                    }
                }
                break;
            case 4:
                EditText et2 = (EditText) activity.findViewById(R.id.et_name);
                String nameFromInput = JsonMapperProvider.getTrimmedText(et2);

                if (nameFromInput.isEmpty()) {
                    NhWithApp.showToast(activity.getString(R.string.group_box_new_name_alert));
                } else {
                    // The same 12-character limit as the rename path applies; a 13-character name
                    // gets the length toast and nothing is written.
                    if (nameFromInput.length() <= 12) {
                        // the creation time serves as the new box's id
                        GroupItem item = new GroupItem();
                        item.groupId = String.valueOf(System.currentTimeMillis());
                        item.groupName = nameFromInput;
                        item.memberCount = 0;

                        SQLiteOpenHelper db = WithDatabase.getInstance(activity);
                        boolean inserted = false;

                        if (item.groupId != null) {
                            ContentValues values = new ContentValues();
                            SQLiteDatabase writableDatabase = db.getWritableDatabase();
                            values.put("groupId", item.groupId);
                            // A null name would be stored as an empty string; every new row starts
                            // with memberCount 0 and moveOrder 1000.
                            values.put("groupName", item.groupName != null ? item.groupName : "");
                            values.put("memberCount", Integer.valueOf(item.memberCount));
                            values.put("moveOrder", Integer.valueOf(1000));
                            writableDatabase.beginTransaction();
                            // SQLiteDatabase.insert reports failure by returning -1 rather than
                            // throwing, and that -1 is what the inserted flag tests.
                            long insert = writableDatabase.insert("tb_group_box", null, values);
                            try {
                                writableDatabase.setTransactionSuccessful();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                            try {
                                writableDatabase.endTransaction();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                            inserted = insert != -1L;
                        }

                        if (inserted) {
                            // The new box goes in at index 0 of activity.groups, so it appears
                            // first once refreshList runs. openEditor is called on it straight
                            // after creation, before the panel closes.
                            activity.groups.add(0, item);
                            activity.openEditor(item);
                            activity.refreshList();
                            activity.setNewBoxPanelVisible(false);
                        } else {
                            NhWithApp.showToast(activity.getString(R.string.group_box_new_error));
                        }
                    } else {
                        NhWithApp.showToast(activity.getString(R.string.group_box_name_length_alert));
                    }
                }
                break;
            default:
                // Every code other than 0 to 4 only refreshes the list.
                activity.refreshList();
                break;
        }
    }
}
