/*
 * Keeps the home screen's groups in step with the database and the server on a background thread,
 * and every step works on the fragment's groups list. doInBackground stops early if the fragment
 * has lost its activity, then picks one step by mode. The server step (mode 2) and the default
 * step both end by asking the fragment to reload its groups. onPostExecute then refreshes the
 * group list on the UI thread and, after a server sync, notifies the home activity. Mode 0 stops
 * after writing, with no refresh.
 */
package app.home;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import app.db.WithDatabase;
import app.task2.DispatchTask;

import com.brisabex.with.NhWithActivity;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.GroupItem;
import com.brisabex.with.data.GroupLastArticle;
import com.brisabex.with.data.ImageItem;
import com.brisabex.with.data.Popup;
import com.brisabex.with.data.ResponseHomeGroup;

import java.util.ArrayList;

/**
 * Runs the home screen's group work in the background, while the group list itself is rebuilt on
 * the UI thread; the mode selects the work:
 * 0 saves the group order, 1 reloads the group list, 2 stores a server response,
 * any other value reloads the fragment's groups.
 * This task is canceled if the fragment is no longer attached.
 */
public final class GroupSyncTask extends AsyncTask {

  /**
   * Set once at construction and read again in onPostExecute, so the same value picks both the
   * background step and the UI refresh.
   */
  public final int mode;
  public final HomeFragment fragment;

  public GroupSyncTask(final HomeFragment fragment, final int mode) {
    this.mode = mode;
    this.fragment = fragment;
  }

  /* background operations */
  @Override
  public final Object doInBackground(final Object... params) {
    // Checked first because every step reads the fragment's activity or resources; a detached
    // fragment ends the task with no work done.
    if (this.fragment.isDetached() || !this.fragment.isAdded() || this.fragment.getActivity() == null) {
      this.cancel(true);
      return null;
    }
    if (this.isCancelled()) return null;

    switch (this.mode) {
      case 0:
        this.stepA();
        break;
      case 1:
        // The grid reads the fragment's groups on the UI thread, so they are rebuilt there.
        this.fragment.handler.post(this::stepB);
        break;
      case 2:
        // When mode is 2, params[0] must be a ResponseHomeGroup; the other modes ignore params.
        this.stepC((ResponseHomeGroup) params[0]);
        break;
      default:
        this.stepD();
        break;
    }

    return null;
  }

  /**
   * Save the order. *
   */
  private void stepA() {
    // The list position becomes moveOrder: for groups [A, box B, C], A gets 0 in tb_group, B gets
    // 1 in tb_group_box and C gets 2 in tb_group.
    final WithDatabase db = WithDatabase.getInstance(this.fragment.getActivity());
    ArrayList<GroupItem> groups = this.fragment.groups;
    // A null or empty list writes nothing and opens no transaction.
    if (groups == null || groups.isEmpty()) return;

    ContentValues values = new ContentValues();
    SQLiteDatabase database = db.getWritableDatabase();
    // One whereArgs array and one ContentValues are reused for every row, and clearing the values
    // after each update leaves only moveOrder in them.
    String[] whereArgs = {""};
    database.beginTransaction();
    try {
      int order = 0;
      for (GroupItem gitem : groups) {
        whereArgs[0] = gitem.groupId;
        values.put("moveOrder", Integer.valueOf(order));
        if (gitem.isBox) {
          database.update("tb_group_box", values, "groupId = ? ", whereArgs);
        } else {
          database.update("tb_group", values, "groupId = ? ", whereArgs);
        }
        order++;
        values.clear();
      }
    } catch (SQLiteException exc) {
      exc.printStackTrace();
    }
    // Each transaction call has its own catch, so endTransaction is still reached if
    // setTransactionSuccessful throws.
    try {
      database.setTransactionSuccessful();
    } catch (IllegalStateException exc) {
      exc.printStackTrace();
    }
    try {
      database.endTransaction();
    } catch (IllegalStateException exc) {
      exc.printStackTrace();
    }
  }

  /**
   * Reloads the group list from the database. *
   */
  private void stepB() {
    // Each box's inner list is emptied and dropped before the outer list is cleared, so no old box
    // contents outlive the rebuild.
    for (GroupItem gitem : this.fragment.groups) {
      if (!gitem.isBox) continue; // not a group box
      if (gitem.listGroup != null) {
        gitem.listGroup.clear();
        gitem.listGroup = null;
      }
    }
    this.fragment.groups.clear();

    FragmentActivity activity = this.fragment.getActivity();
    if (activity == null) return;
    WithDatabase db = WithDatabase.getInstance(activity);

    // Visible plain groups are filled in first, and the boxes are then inserted among them at
    // their saved positions.
    ArrayList<GroupItem> groups4box = db.listGroupBoxes();
    db.fillVisibleGroups(this.fragment.groups); // 일반그룹

    if (!groups4box.isEmpty()) {
      for (GroupItem gitem : groups4box) {
        int listCount;
        gitem.listGroup = db.listGroupsInBox(gitem.groupId);

        listCount = gitem.listGroup.size();
        // A box with no groups left is deleted and not shown; if the real size differs from the
        // stored memberCount, the stored count is corrected.
        if(listCount == 0) {
          db.deleteGroupBox(gitem.groupId);
          continue;
        } else {
          if (listCount != gitem.memberCount) {
            db.updateGroupBoxCount(listCount, gitem.groupId);
          }
        }

        // 1000 places the box at the end of the list
        if (gitem.nMoveOrder == 1000) {
          this.fragment.groups.add(gitem);
        } else if (gitem.nMoveOrder < this.fragment.groups.size()) {
          this.fragment.groups.add(gitem.nMoveOrder, gitem);
        } else {
          this.fragment.groups.add(gitem);
        }
      }

      groups4box.clear();
    }

    ArrayList<GroupItem> unBoxed = db.listGroupsInBox(null); // 그룹바로가기 미사용그룹
    if (!unBoxed.isEmpty()) {
      // Groups that are in no box are gathered into one synthetic box with id GROUP_BOX, and its
      // size is also kept in HomeFragment.boxCount.
      GroupItem groupBox = new GroupItem();
      groupBox.groupId = "GROUP_BOX";
      groupBox.groupName = this.fragment.getString(R.string.group_box);
      groupBox.template = "";
      groupBox.boardType = "";
      groupBox.isBox = true;
      groupBox.listGroup = unBoxed;
      groupBox.memberCount = unBoxed.size();
      this.fragment.groups.add(groupBox);
      NhWithApp.lastError = "GROUP_BOX";
      HomeFragment.boxCount = groupBox.memberCount;
    }

    // The create-group entry and the invitation entry are always appended last, in that order,
    // after any boxes.
    GroupItem grouNew = new GroupItem(); // 그룹만들기 버튼
    grouNew.groupId = "GROUP_NEW";
    grouNew.groupName = "";
    grouNew.template = "";
    grouNew.boardType = "";
    this.fragment.groups.add(grouNew);

    GroupItem withInvitation = new GroupItem(); // 그룹리스트 맨 아래로 조직초대장가기 버튼
    withInvitation.groupId = "WITH_INVITATION";
    withInvitation.groupName = "";
    withInvitation.template = "";
    withInvitation.boardType = "";
    this.fragment.groups.add(withInvitation);
  }

  /**
   * Stores the groups, images and latest articles received from the server. *
   */
  private void stepC(final ResponseHomeGroup response) {
    NhWithApp app = NhWithApp.instance;
    WithDatabase db = WithDatabase.getInstance(this.fragment.getActivity());

    // Each section of the response is stored only if it is present and non-empty, and it is
    // cleared once stored.
    ArrayList<GroupItem> groups = response.record.groups;
    if (groups != null && !groups.isEmpty()) {
      db.saveGroups(response.record.groups);
      // The newest change time the database reports after saving is kept as a long setting under
      // this key.
      String key = this.fragment.getString(R.string.key_group_chg_dttm);
      app.putLongSetting(db.getGroupLastChange(), key);
      db.deleteInactiveGroups(response.record.groups);
      response.record.groups.clear();
    }

    ArrayList<String> orgGroupIds = response.record.orgGroupIds;
    if (orgGroupIds != null && !orgGroupIds.isEmpty()) {
      String key = this.fragment.getString(R.string.key_group_chg_dttm);
      app.putLongSetting(db.getGroupLastChange(), key);

      // mark the organisation groups still in use and drop the others
      SQLiteDatabase database = db.getWritableDatabase();
      String[] whereArgs = {""};
      ContentValues values = new ContentValues();
      database.beginTransaction();
      try {
        for (String groupId : orgGroupIds) {
          whereArgs[0] = groupId;
          values.put("use_org_group", Integer.valueOf(1));
          database.update("tb_group", values, "groupId = ? ", whereArgs);
          values.clear();
        }
        // Runs after the loop, so the ids named in orgGroupIds have already been flagged 1 and
        // survive; only ORG rows still flagged 0 are deleted.
        database.delete("tb_group", "memberType = 'ORG' AND USE_ORG_GROUP = 0", null);
      } catch (SQLiteException exc) {
        exc.printStackTrace();
      }
      try {
        database.setTransactionSuccessful();
      } catch (IllegalStateException exc) {
        exc.printStackTrace();
      }
      try {
        database.endTransaction();
      } catch (IllegalStateException exc) {
        exc.printStackTrace();
      }
      response.record.orgGroupIds.clear();
    }

    ArrayList<ImageItem> images = response.record.images;
    if (images != null && !images.isEmpty()) {
      db.savePhotoGroups(response.record.images);
      String key = this.fragment.getString(R.string.key_group_image_chg_dttm);
      app.putLongSetting(db.getPhotoGroupLastChange(), key);
      db.deleteUnusedPhotoGroups(response.record.images);
      response.record.images.clear();
    }

    ArrayList<GroupLastArticle> lastArticles = response.record.lastArticles;
    if (lastArticles != null && !lastArticles.isEmpty()) {
      // Opening the database is guarded here on its own; if it fails, the article times are
      // skipped and the rest of the sync goes on.
      SQLiteDatabase database = null;
      try {
        database = db.getWritableDatabase();
      } catch (SQLiteException exc) {
        exc.printStackTrace();
      } catch (IllegalStateException exc) {
        exc.printStackTrace();
      }
      if (database != null) {
        ContentValues values = new ContentValues();
        String[] whereArgs = {""};
        database.beginTransaction();
        try {
          for (GroupLastArticle article : lastArticles) {
            // The assignment sets the where argument and also writes the same groupId into the
            // values, so each update rewrites groupId with its own value along with
            // lastArticleDttm.
            values.put("groupId", whereArgs[0] = article.groupId);
            values.put("lastArticleDttm", String.valueOf(article.lastArticleDttm));
            database.update("tb_group", values, "groupId = ? ", whereArgs);
            values.clear();
          }
        } catch (SQLiteException exc) {
          exc.printStackTrace();
        }
        try {
          database.setTransactionSuccessful();
        } catch (IllegalStateException exc) {
          exc.printStackTrace();
        }
        try {
          database.endTransaction();
        } catch (IllegalStateException exc) {
          exc.printStackTrace();
        }
      }
    }

    // Reloads only after all database writes, so the fragment reads the newly stored data.
    this.fragment.reloadGroups();

    // Popups are handled only when no resume check is pending: a resumed fragment gets them
    // through a DispatchTask with id 11 after 10 ms, otherwise they are kept in pendingList.
    if (!NhWithApp.resumeCheckPending) {
      ArrayList<Popup> popups = response.record.popups;
      if (this.fragment.isResumed()) {
        this.fragment.handler.postDelayed(new DispatchTask(this, 11, popups), 10L);
      } else {
        // shown once the fragment is resumed
        this.fragment.pendingList = response.record.popups;
      }
    }
  }

  /**
   * Reloads the fragment's groups. *
   */
  private void stepD() {
    this.fragment.reloadGroups();
  }
  /* /background operations */

  @Override
  public final void onPreExecute() {}

  @Override
  public final void onPostExecute(final Object results) {
    // Mode 0 only writes the order, so no list refresh follows it.
    if (this.mode == 0) {
      this.cancel(true);
      return;
    }

    if (this.mode == 1) {
      // Scheduled before the attachment check, so the ActionRunner with id 3 is queued even if the
      // fragment has since detached.
      this.fragment.handler.postDelayed(new ActionRunner(this, 3), 200L);
    }

    if (this.fragment.isDetached() || !this.fragment.isAdded() || this.fragment.getActivity() == null) {
      this.cancel(true);
      return;
    }

    if (this.isCancelled()) return;

    this.cancel(true);

    /* UI thread safe updates */
    if (this.mode == 2) {
      // Both branches refresh the list, but only when needsRefresh is false is the activity told
      // the group list changed; onHomeSynced is called in either case.
      if (this.fragment.needsRefresh) {
        this.fragment.refreshGroupList();
      } else {
        this.fragment.refreshGroupList();
        NhWithActivity activity = this.fragment.homeActivity;
        if (activity != null) {
          activity.onGroupListUpdated();
        }
      }
      NhWithActivity activity = this.fragment.homeActivity;
      if (activity != null) {
        activity.onHomeSynced();
      }
    } else {
      // Mode 1 and the default mode only refresh the list.
      this.fragment.refreshGroupList();
    }
  }

  @Override
  public final void onCancelled() {
    super.onCancelled();
  }
}
