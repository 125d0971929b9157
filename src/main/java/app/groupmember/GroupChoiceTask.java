/*
 * Loads and refreshes the contact-choice screen for a group in the background, with mode picking
 * one of two paths. Mode 0 reads the contacts of the activity's group, falling back to all
 * contacts, plus the group list headed by an "all" entry; onPostExecute then rebuilds the group
 * list, contact list, selected-member grid, title and count on the UI thread. Any other mode
 * stores a Users batch in the database, records change timestamps, prunes inactive rows and syncs
 * the shared thumbnail cache, then schedules a follow-up action. Both paths share state through
 * public fields of the activity.
 */
package app.groupmember;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ContactItem;
import com.brisabex.with.data.GroupIdentity;
import com.brisabex.with.data.ImageItem;
import com.brisabex.with.data.Users;
import com.brisabex.with.member.ChoiceMyGroupActivity;

import app.db.WithDatabase;
import app.home.ActionRunner;
import app.adapter2.ArticleListAdapter;

import java.util.Locale;

public final class GroupChoiceTask extends AsyncTask {
  public final int mode;
  public final ChoiceMyGroupActivity activity;

  public GroupChoiceTask(ChoiceMyGroupActivity activity, int mode) {
    this.mode = mode;
    this.activity = activity;
  }

  @Override
  protected void onPreExecute() {
    if (mode == 1) {
      return;
    }
  }

  @Override
  protected Object doInBackground(Object[] params) {
    switch (mode) {
      case 0:
        // The activity may be gone by the time the background work starts. Cancelling then skips
        // the load, and because AsyncTask does not call onPostExecute for a cancelled task, it
        // also skips the UI rebuild.
        if (activity.isDestroyed() || activity.isFinishing()) {
          cancel(true);
        } else {
          WithDatabase db = WithDatabase.getInstance(activity);
          // Group id "0" means the whole contact list; it is also the id given to the synthetic
          // "all" entry below.
          if (activity.groupId.equals("0")) {
            activity.contacts = db.listAllContacts(NhWithApp.contactSortType);
          } else {
            activity.contacts = db.listGroupMembers(NhWithApp.contactSortType, activity.groupId);
            // 그룹 멤버가 없으면 전체 목록으로 되돌린다.
            if (activity.contacts.isEmpty()) {
              activity.contacts = db.listAllContacts(NhWithApp.contactSortType);
              // Resetting the id to "0" makes onPostExecute take the all-contacts branch for the
              // spinners and the title.
              activity.groupId = "0";
            }
          }

          activity.pendingSelection = db.listActiveGroupIdentities();
          GroupIdentity gi = new GroupIdentity();
          gi.groupName = activity.getString(R.string.contact_all);
          gi.groupId = "0";
          // Inserting at index 0 puts the "all" entry first, so it is position 0 in the group list
          // adapter.
          activity.pendingSelection.add(0, gi);
        }
        break;
      default:
        NhWithApp app = NhWithApp.instance;
        // This mode expects params to be a Users array with the batch at index 0, and users and
        // images must be non-null, since isEmpty is called on them before the null checks below.
        Users u = ((Users[]) params)[0];
        if (!u.users.isEmpty()) {
          activity.dbHelper.saveContacts(u.users);
          // Contacts are saved first, then the database's last-change value is stored under the
          // user change key, then inactive contacts are deleted against the same batch.
          app.putLongSetting(activity.dbHelper.getContactLastChange(), activity.getString(R.string.key_user_chg_dttm));
          activity.dbHelper.deleteInactiveContacts(u.users);
        }
        if (!u.images.isEmpty()) {
          activity.dbHelper.savePhotos(u.images);
          app.putLongSetting(activity.dbHelper.getPhotoLastChange(), activity.getString(R.string.key_user_image_chg_dttm));
          activity.dbHelper.deleteInactivePhotos(u.images);

          int size = u.images.size();
          for (int i = 0; i < size; ++i) {
            ImageItem ii = u.images.get(i);
            // For an image still in use, any cached bitmap is recycled to free its pixel memory
            // and replaced by a fresh one from the database. An unused image is recycled and
            // removed from the cache.
            if (ii.inUse) {
              if (NhWithApp.thumbnailCache.containsKey(ii.imageId)) {
                Bitmap b = NhWithApp.thumbnailCache.get(ii.imageId);
                if (b != null) {
                  b.recycle();
                }
              }
              Bitmap bitmap = activity.dbHelper.getPhoto(ii.imageId);
              if (bitmap != null) {
                NhWithApp.thumbnailCache.put(ii.imageId, bitmap);
              }
            } else {
              if (NhWithApp.thumbnailCache.containsKey(ii.imageId)) {
                Bitmap b = NhWithApp.thumbnailCache.get(ii.imageId);
                if (b != null) {
                  b.recycle();
                }
                NhWithApp.thumbnailCache.remove(ii.imageId);
              }
            }
          }
        }
        // The batch lists are cleared and dropped after processing, so the Users object no longer
        // holds the items.
        if (u.users != null) {
          u.users.clear();
          u.users = null;
        }
        if (u.images != null) {
          u.images.clear();
          u.images = null;
        }
        break;
    }
    return null;
  }

  @Override
  protected void onCancelled() {
    super.onCancelled();
  }

  @Override
  protected void onPostExecute(Object aVoid) {
    switch (mode) {
      case 0:
        cancel(true);
        if (activity.isDestroyed() || activity.isFinishing()) {
          return;
        }
        ArticleListAdapter adapter = new ArticleListAdapter(activity, activity.pendingSelection, 1);
        activity.groupListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.notifyDataSetInvalidated();

        // The all-contacts case reloads every spinner, while a specific group reloads only the
        // group spinner.
        activity.filteredContacts.clear();
        if (activity.groupId.equals("0")) {
          activity.loadSpinners();
        } else {
          activity.loadGroupSpinner();
        }
        // After the reload, each spinner position starts again at its first entry.
        activity.groupPosition = 0;
        activity.departPosition = 0;
        activity.teamPosition = 0;

        // Selection is restored from both shared caches. Selected members still keyed in fileCache
        // are then moved into bitmapCache, so afterwards fileCache holds none of the selected
        // members' ids.
        activity.restoreSelection(NhWithApp.bitmapCache);
        activity.restoreSelection(NhWithApp.fileCache);
        for (ContactItem ci : activity.selectedMembers) {
          if (NhWithApp.fileCache.containsKey(ci.userId)) {
            NhWithApp.bitmapCache.put(ci.userId, ci);
            NhWithApp.fileCache.remove(ci.userId);
          }
        }

        final GridView gridView = activity.findViewById(R.id.grid_member);
        if (activity.selectedMembers.isEmpty()) {
          if (gridView.getVisibility() == View.VISIBLE) {
            gridView.setVisibility(View.GONE);
          }
        } else {
          if (gridView.getVisibility() == View.GONE) {
            gridView.setVisibility(View.VISIBLE);
          }
        }

        String title = null;
        TextView titleView = activity.findViewById(R.id.tv_title);
        // For a specific group, the title uses the name of the entry with the same id, or the
        // all-contacts label when none matches. The number is always the loaded contact count, and
        // %,d groups digits, e.g. 1234 becomes "1,234" in an English locale.
        if (!activity.groupId.equals("0")) {
          for (GroupIdentity gi : activity.pendingSelection) {
            if (activity.groupId.equals(gi.groupId)) {
              title = gi.groupName;
              break;
            }
          }
          if (title == null) {
            titleView.setText(String.format(Locale.getDefault(), "%s %,d", activity.getString(R.string.contact_all), activity.contacts.size()));
          } else {
            titleView.setText(String.format(Locale.getDefault(), "%s %,d", title, activity.contacts.size()));
          }
        } else {
          titleView.setText(String.format(Locale.getDefault(), "%s %,d", activity.getString(R.string.contact_all),
                                          activity.contacts.size()));
        }

        activity.contactAdapter = new MemberListAdapter(activity, activity.contacts);
        activity.contactAdapter.showInstalledState = activity.displayUninstall;
        ListView contactListView = activity.findViewById(R.id.list_contact);
        contactListView.setAdapter(activity.contactAdapter);
        activity.contactAdapter.notifyDataSetChanged();
        activity.contactAdapter.notifyDataSetInvalidated();

        // The grid gets one column per selected member, e.g. 3 members give 3 columns, before
        // sizeGridColumns is applied.
        int count = activity.selectedMembers.size();
        gridView.setNumColumns(count);
        // When the activity was opened with a user id, that id is passed to the grid adapter.
        if (activity.userIdGiven) {
          activity.memberAdapter = new MemberGridAdapter(activity, activity.selectedMembers, activity.userId);
        } else {
          activity.memberAdapter = new MemberGridAdapter(activity, activity.selectedMembers);
        }
        gridView.setAdapter(activity.memberAdapter);
        ChoiceMyGroupActivity.sizeGridColumns(gridView);
        activity.memberAdapter.notifyDataSetChanged();
        activity.memberAdapter.notifyDataSetInvalidated();

        activity.countText.setText(String.format(Locale.getDefault(), "%s %,d",
                                                 activity.getString(R.string.selected_member), count));
        if (count == 0) {
          gridView.setVisibility(View.GONE);
        } else {
          gridView.setVisibility(View.VISIBLE);
        }

        // Once the views are bound, an ActionRunner with mode 9 is posted 200 ms later.
        activity.handler.postDelayed(new ActionRunner(this, 9), 200L);
        break;
      default:
        // Only a sync that was not cancelled posts the follow-up ActionRunner with mode 11, 5 ms
        // later on the title view's queue.
        if (!isCancelled()) {
          cancel(true);
          activity.titleView.postDelayed(new ActionRunner(this, 11), 5L);
        }
        break;
    }
  }
}
