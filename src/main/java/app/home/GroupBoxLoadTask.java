/*
 * Loads or saves which groups sit inside a group box for GroupBoxEditActivity, off the UI thread,
 * with the mode given to the constructor choosing the work. Mode 0 reads the boxed groups and the
 * unboxed, visible groups from the database into the activity's selectedBoxes and groups lists. It
 * then binds each list to its own GroupItemAdapter on the UI thread. Any other mode writes those
 * two lists back, updating or deleting the box, and sets the activity's result to the group id and
 * box member count. The save mode expects both lists to be non-null, as a load leaves them.
 */
package app.home;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.view.View;

import app.db.WithDatabase;
import app.group.tasks.TaskRunnable;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.GroupItem;
import com.brisabex.with.home.GroupBoxEditActivity;
import com.brisabex.with.view.HeightResizeListView;

import java.util.ArrayList;

public final class GroupBoxLoadTask extends AsyncTask<Void, Void, Void> {

    // 그 외의 모드는 박스 구성을 저장한다.
    private static final int MODE_LOAD_GROUP = 0;

    /**
     * 0 selects loading and every other value selects saving; the mode is fixed for the task's
     * lifetime.
     */
    public final int mode;
    /**
     * Activity whose selectedBoxes, groups, groupId and memberCount fields this task reads and
     * overwrites, from both the background and the UI thread.
     */
    public final GroupBoxEditActivity activity;

    public GroupBoxLoadTask(final GroupBoxEditActivity activity, final int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onPreExecute() {
    }

    @Override
    public final Void doInBackground(final Void... params) {
        switch (this.mode) {
            case MODE_LOAD_GROUP:
                // A task cancelled before this point skips both the reads and the result update.
                if (!this.isCancelled()) {
                    // 박스에 담은 그룹, 미담은 그룹을 불러온다.
                    GroupBoxEditActivity activity = this.activity;
                    final WithDatabase db = WithDatabase.getInstance(activity);
                    // GROUP_BOX를 그룹으로 열었을 경우 담겨있는 그룹들을 읽어오기
                    if ("GROUP_BOX".equals(activity.groupId)) {
                        // When the activity was opened with the literal id GROUP_BOX, null is
                        // passed in its place; the save branch does the same, so both sides use
                        // one key.
                        activity.selectedBoxes = db.listGroupsInBox(null);
                    } else {
                        activity.selectedBoxes = db.listGroupsInBox(activity.groupId);
                    }

                    // Group images are preloaded into the shared cacheMap only for more than four
                    // boxed groups: 5 groups triggers the load, 4 does not.
                    if (activity.selectedBoxes.size() > 4) {
                        db.loadGroupImages(activity.selectedBoxes, NhWithApp.cacheMap);
                    }

                    // 박스에 담기지 않은 그룹 목록
                    ArrayList<GroupItem> groups = new ArrayList<>();
                    // The unboxed list is read directly with SQL: rows in use, not hidden and with
                    // a null GROUP_BOX column, sorted by name.
                    SQLiteDatabase database = db.getReadableDatabase();
                    Cursor cursor = null;
                    // A failed query is only logged; the cursor stays null and the activity gets
                    // an empty groups list.
                    try {
                        cursor = database.rawQuery("SELECT * FROM tb_group WHERE inUse = 1 AND hide = 0 AND GROUP_BOX is null ORDER BY groupName ASC",
                                null);
                    } catch (SQLiteException e) {
                        e.printStackTrace();
                    }
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            // Column positions are looked up once, before the loop, and reused for
                            // every row.
                            int groupIdIndex = cursor.getColumnIndex("groupId");
                            int userIdIndex = cursor.getColumnIndex("userId");
                            int publicGroupIndex = cursor.getColumnIndex("publicGroup");
                            int groupNameIndex = cursor.getColumnIndex("groupName");
                            int groupOwnerIndex = cursor.getColumnIndex("groupOwner");
                            int memberCountIndex = cursor.getColumnIndex("memberCount");
                            int displayOrderIndex = cursor.getColumnIndex("displayOrder");
                            int inUseIndex = cursor.getColumnIndex("inUse");
                            int descriptionIndex = cursor.getColumnIndex("description");
                            int lastArticleDttmIndex = cursor.getColumnIndex("lastArticleDttm");
                            int viewDttmIndex = cursor.getColumnIndex("viewDttm");
                            int chgDttmIndex = cursor.getColumnIndex("chgDttm");
                            int regDttmIndex = cursor.getColumnIndex("regDttm");
                            int templateIndex = cursor.getColumnIndex("template");
                            int pushCutOffIndex = cursor.getColumnIndex("push_cut_off");
                            int companyIndex = cursor.getColumnIndex("company");
                            int hideIndex = cursor.getColumnIndex("hide");
                            int moveOrderIndex = cursor.getColumnIndex("moveOrder");
                            int boardTypeIndex = cursor.getColumnIndex("type_board");
                            int memberTypeIndex = cursor.getColumnIndex("memberType");
                            int categoryIndex = cursor.getColumnIndex("category");
                            int useStoreIndex = cursor.getColumnIndex("useStore");
                            int groupBoxIndex = cursor.getColumnIndex("GROUP_BOX");
                            // Each pass converts the current row and then advances; the loop ends
                            // after the last row or at the first row that throws.
                            while (true) {
                                try {
                                    GroupItem item = new GroupItem();
                                    item.groupId = cursor.getString(groupIdIndex);
                                    item.userId = cursor.getString(userIdIndex);
                                    item.groupName = cursor.getString(groupNameIndex);
                                    item.groupOwner = cursor.getString(groupOwnerIndex);
                                    item.memberCount = cursor.getInt(memberCountIndex);
                                    item.displayOrder = cursor.getInt(displayOrderIndex);
                                    item.inUse = cursor.getInt(inUseIndex) == 1;
                                    item.publicGroup = cursor.getInt(publicGroupIndex) == 1;
                                    item.description = cursor.getString(descriptionIndex);
                                    // Timestamps are stored as text and parsed with Long.valueOf,
                                    // so a null or non-numeric value throws NumberFormatException;
                                    // that stops the loop and drops this row and all later ones,
                                    // while earlier rows are kept.
                                    item.lastArticleDttm = Long.valueOf(cursor.getString(lastArticleDttmIndex));
                                    item.viewDttm = Long.valueOf(cursor.getString(viewDttmIndex));
                                    item.chgDttm = Long.valueOf(cursor.getString(chgDttmIndex));
                                    item.regDttm = Long.valueOf(cursor.getString(regDttmIndex));
                                    item.template = cursor.getString(templateIndex);
                                    item.isPushCutOff = cursor.getInt(pushCutOffIndex) == 1;
                                    item.company = cursor.getInt(companyIndex) == 1;
                                    item.isBoxIn = cursor.getInt(hideIndex) == 1;
                                    item.nMoveOrder = cursor.getInt(moveOrderIndex);
                                    // A null type_board defaults to TEXT.
                                    if ((item.boardType = cursor.getString(boardTypeIndex)) == null) {
                                        item.boardType = "TEXT";
                                    }
                                    item.memberType = cursor.getString(memberTypeIndex);
                                    item.category = cursor.getString(categoryIndex);
                                    item.useStore = cursor.getInt(useStoreIndex) == 1;
                                    item.boxId = cursor.getString(groupBoxIndex);
                                    groups.add(item);
                                    if (!cursor.moveToNext()) {
                                        break;
                                    }
                                } catch (IllegalStateException e) {
                                    // A cursor error is logged and ends reading the same way a bad
                                    // number does.
                                    e.printStackTrace();
                                    break;
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                    break;
                                }
                            }
                        }
                        // Closed after the loop whether or not any row was read.
                        cursor.close();
                    }
                    // The new list replaces the activity's groups wholesale, even when empty.
                    activity.groups = groups;

                    // If the box's stored member count no longer matches the number of groups
                    // found in it, the stored count is corrected and the new count is returned to
                    // the caller; for example, memberCount 3 with 2 boxed groups writes 2 and
                    // returns memberCount 2.
                    if (activity.memberCount != activity.selectedBoxes.size()) {
                        final String groupId = activity.groupId;
                        db.updateGroupBoxCount(activity.selectedBoxes.size(), groupId);

                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("groupId", activity.groupId);
                        returnIntent.putExtra("memberCount", activity.selectedBoxes.size());
                        activity.setResult(Activity.RESULT_OK, returnIntent);
                    }
                }
                break;

            default:
                // Saving runs only when the task was not cancelled first.
                if (!this.isCancelled()) {
                    // 박스에 담은 그룹, 미담은 그룹을 저장한다.
                    GroupBoxEditActivity activity = this.activity;
                    final WithDatabase db = WithDatabase.getInstance(activity);
                    // The count is taken before any writes, so the delete or update below and the
                    // returned memberCount use the same number.
                    final int boxGroupMemberCount = activity.selectedBoxes.size();
                    // GROUP_BOX를 그룹으로 열었을 경우엔 박스 없이 저장하고 인원은 업뎃 하지 않음
                    if ("GROUP_BOX".equals(activity.groupId)) {
                        // Under the GROUP_BOX id both lists are saved with a null box, and no box
                        // count is touched.
                        db.saveGroupBoxAssignments(null, activity.selectedBoxes);  // 새로 저장
                        db.saveGroupBoxAssignments(null, activity.groups);
                    } else {
                        // Boxed groups are saved under this box id and unboxed groups with a null
                        // box.
                        db.saveGroupBoxAssignments(activity.groupId, activity.selectedBoxes);  // 새로 저장
                        db.saveGroupBoxAssignments(null, activity.groups);

                        // An emptied box is deleted instead of being left with a count of 0.
                        if (boxGroupMemberCount == 0) {
                            db.deleteGroupBox(activity.groupId);
                        } else {
                            db.updateGroupBoxCount(boxGroupMemberCount, activity.groupId);  // 박스 그룹 인원 업뎃
                        }
                    }
                    // The result is set on every save, even when nothing changed, so the caller
                    // always gets the group id and the current count.
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("groupId", activity.groupId);
                    returnIntent.putExtra("memberCount", boxGroupMemberCount);
                    activity.setResult(Activity.RESULT_OK, returnIntent);
                }
                break;
        }
        return null;
    }

    @Override
    public final void onPostExecute(final Void result) {
        // Nothing is bound or scheduled once the task has been cancelled.
        if (!this.isCancelled()) {
            switch (this.mode) {
                case MODE_LOAD_GROUP:
                    this.cancel(true);

                    GroupBoxEditActivity activity = this.activity;

                    // Unboxed groups go to list_group_view in non-edit mode; the activity is the
                    // click listener for both adapters, which GroupBoxMoveRunnable relies on when
                    // it casts clickListener back to GroupBoxEditActivity.
                    GroupItemAdapter adapter = new GroupItemAdapter(activity, activity.groups);
                    adapter.editMode = false;
                    adapter.clickListener = activity;
                    HeightResizeListView listView = activity.findViewById(R.id.list_group_view);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    adapter.notifyDataSetInvalidated();

                    // Boxed groups go to list_group_box in edit mode.
                    GroupItemAdapter adapterBox = new GroupItemAdapter(activity, activity.selectedBoxes);
                    adapterBox.editMode = true;
                    adapterBox.clickListener = activity;
                    HeightResizeListView listViewBox = activity.findViewById(R.id.list_group_box);
                    listViewBox.setAdapter(adapterBox);
                    adapterBox.notifyDataSetChanged();
                    adapterBox.notifyDataSetInvalidated();

                    // With no boxed groups the box list is hidden and tv_box_none is shown
                    // instead; nothing here reverses that.
                    if (activity.selectedBoxes.isEmpty()) {
                        activity.findViewById(R.id.tv_box_none).setVisibility(View.VISIBLE);
                        listViewBox.setVisibility(View.GONE);
                    }

                    // A follow-up TaskRunnable for this task is posted on the activity's handler
                    // after 200 ms.
                    activity.handler.postDelayed(new TaskRunnable(this, 27), 200);
                    break;
                default:
                    this.cancel(true);

                    activity = this.activity;
                    // After a save the follow-up is posted after 100 ms.
                    activity.handler.postDelayed(new TaskRunnable(this, 28), 100);
                    break;
            }
        }
    }

    @Override
    public final void onCancelled() {
        // Both modes end the same way, deferring to AsyncTask's default handling.
        switch (this.mode) {
            case MODE_LOAD_GROUP:
                super.onCancelled();
                break;
            default:
                super.onCancelled();
                break;
        }
    }
}
