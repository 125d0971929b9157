/*
 * Runs one UI action on a GroupMemberActivity, picked by the actionId fixed at construction, so
 * each instance does one thing when run. Most ids forward to an activity method. Id 4 reloads the
 * group's members from the local SQLite tables, and id 11 empties the search box. Any id above 11,
 * or below 0, copies the installed members into NhWithApp.bitmapCache and opens
 * MessageWriteActivity for a result. The branches read and replace activity fields such as
 * memberList, searchText, groupId and memberCount, and several touch views, which Android allows
 * only on the thread that created them.
 */
package app.groupmember;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.widget.EditText;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ContactItem;
import com.brisabex.with.member.GroupMemberActivity;
import com.brisabex.with.message.MessageWriteActivity;

import app.db.WithDatabase;

import java.util.ArrayList;

public final class GroupMemberActionRunnable implements Runnable {
    /**
     * Ids 1 and 8 do the same work, as do ids 2 and 7.
     */
    public final int actionId;
    public final GroupMemberActivity activity;

    public GroupMemberActionRunnable(GroupMemberActivity activity, int actionId) {
        super();
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (actionId) {
            case 0:
                GroupMemberActivity.refresh(activity);
                return;
            case 1:
                activity.requestUsers(activity.searchText);
                return;
            case 2:
                GroupMemberActivity.requestSubscribers(activity);
                return;
            case 3:
                GroupMemberActivity.searchMembers(activity);
                return;
            case 4: {
                // The old list is emptied and detached first, so any other holder of that same
                // list object sees it empty too. memberList stays null until the reload below
                // assigns it.
                ArrayList<ContactItem> list = activity.memberList;
                if (list != null) {
                    list.clear();
                    activity.memberList = null;
                }
                // The shared thumbnail cache is emptied before it is handed back to
                // loadContactImages for the new list.
                NhWithApp.clearThumbnailCache();
                WithDatabase database = WithDatabase.getInstance(activity);
                ArrayList<ContactItem> members = new ArrayList<>();
                SQLiteDatabase readableDatabase = database.getReadableDatabase();
                Cursor cursor;
                try {
                    // Joins tb_contact to tb_member on userId for this group, ordered by
                    // displayOrder and then name; groupId is bound as a ? argument in string form.
                    cursor = readableDatabase.rawQuery(
                            "SELECT c.* FROM tb_contact AS c, tb_member AS m WHERE m.groupId = ? AND c.userId = m.userId ORDER BY c.displayOrder, c.name ASC",
                            new String[]{String.valueOf(activity.groupId)});
                } catch (SQLiteException e) {
                    e.printStackTrace();
                    activity.memberList = members;
                    database.loadContactImages(members, NhWithApp.thumbnailCache);
                    activity.updateMemberView();
                    return;
                }
                // readContactList is only called when the cursor has at least one row.
                if (cursor.moveToFirst()) {
                    WithDatabase.readContactList(cursor, members);
                }
                cursor.close();
                // The list is assigned before loadContactImages and updateMemberView so both work
                // on the fresh rows.
                activity.memberList = members;
                database.loadContactImages(members, NhWithApp.thumbnailCache);
                activity.updateMemberView();
                return;
            }
            case 5:
                activity.hideOverlay();
                return;
            case 6:
                activity.requestPollMembers(activity.memberCount);
                return;
            case 7:
                GroupMemberActivity.requestSubscribers(activity);
                return;
            case 8:
                activity.requestUsers(activity.searchText);
                return;
            case 9:
                activity.requestContacts();
                return;
            case 10:
                activity.onBackPressed();
                return;
            case 11:
                ((EditText)activity.findViewById(R.id.edit_search)).setText("");
                return;
            default:
                // The shared cache is cleared and refilled, keyed by userId, with only the members
                // whose installed flag is set.
                NhWithApp.bitmapCache.clear();
                for (ContactItem item : activity.memberList) {
                    if (item.installed) {
                        NhWithApp.bitmapCache.put(item.userId, item);
                    }
                }
                Intent intent = new Intent(activity, MessageWriteActivity.class);
                // Mode 0 and a false receiver_clear flag go as extras under keys read from string
                // resources; the result returns with request code 3000.
                intent.putExtra(activity.getString(R.string.key_mode), 0);
                intent.putExtra(activity.getString(R.string.key_receiver_clear), false);
                activity.startActivityForResult(intent, 3000);
                return;
        }
    }
}
