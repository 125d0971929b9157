package app.groupmember;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ContactItem;
import com.brisabex.with.member.ChoiceMyGroupActivity;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Locale;

import app.sync.SyncResponseListener;
import network.JsonRequest;

/**
 * Deferred actions of the member picker: 0 releases every pick, 1 clears the search, 2 opens or
 * closes the groups panel, 4 redraws the contact list, 5 syncs the contacts with the server, 6
 * leaves, 7 hands the picks back to the caller and 8 picks every contact shown.
 */
public final class ChoiceRunnable implements Runnable {
  public final int kind;
  public final ChoiceMyGroupActivity activity;

  public ChoiceRunnable(ChoiceMyGroupActivity activity, int kind) {
    this.kind = kind;
    this.activity = activity;
  }

  @Override
  public void run() {
    switch (kind) {
      case 0:
        // The member given by the caller stays picked.
        for (Object o : new ArrayList(activity.selectedMembers)) {
          ContactItem member = (ContactItem) o;
          // The picked member's userId must not be null, since equals is called on it.
          if (activity.userIdGiven && member.userId.equals(activity.userId)) {
            continue;
          }
          member.selected = false;
          activity.contactAdapter.deselectItem(member);
          ChoiceMyGroupActivity.updateSelection(activity, member);
        }
        break;
      case 1:
        activity.clearSearch();
        break;
      case 2:
        activity.setGroupsVisible(!activity.groupsVisible);
        break;
      case 4:
        activity.contactAdapter.notifyDataSetChanged();
        activity.contactAdapter.notifyDataSetInvalidated();
        break;
      case 5: {
        // Same request as after a stored batch: only members and groups changed since the last
        // sync come back, while the local list loads at once.
        NhWithApp app = NhWithApp.instance;
        RequestParams params = new RequestParams();
        params.put("userId", NhWithApp.userId);
        params.put("deviceId", NhWithApp.deviceId);
        params.put("token", app.getStringSetting("token"));
        // The stored change times are sent as decimal strings.
        params.put(activity.getString(R.string.key_chg_dttm), String.valueOf(app.getLongSetting(activity.getString(R.string.key_member_chg_dttm))));
        params.put(activity.getString(R.string.key_group_chg_dttm), String.valueOf(app.getLongSetting(activity.getString(R.string.key_group_chg_dttm))));
        String url = String.format(activity.getString(R.string.format_url_param), NhWithApp.apiBaseUrl, activity.getString(R.string.api_members), params);
        JsonRequest request = new JsonRequest(0, url, null, new SyncResponseListener(activity, app, 13), new ChoiceErrorListener(activity, 1));
        // The local load starts before the request is queued, so stored contacts appear while the
        // sync is in flight.
        activity.loadTask = new GroupChoiceTask(activity, 0);
        activity.loadTask.execute();
        request.setRetryPolicy(NhWithApp.retryPolicy);
        NhWithApp.requestQueue.add(request);
        break;
      }
      case 6:
        activity.onBackPressed();
        break;
      case 7:
        // With nothing picked, a message is shown and the screen stays open.
        if (activity.selectedMembers.isEmpty()) {
          NhWithApp.showAppToast(activity.getString(R.string.unselected_member));
          break;
        }
        // The caller reads the picks from bitmapCache, each at its index in the grid.
        NhWithApp.bitmapCache.clear();
        for (int i = 0; i < activity.selectedMembers.size(); i++) {
          ContactItem member = (ContactItem) activity.selectedMembers.get(i);
          // The index is the position among the picks; for example, the third pick gets index 2.
          member.index = i;
          NhWithApp.bitmapCache.put(member.userId, member);
        }
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
        break;
      default: {
        // Picks every contact the list shows that is not picked yet; the overlay shown before
        // is hidden at the end.
        int count = activity.contactAdapter.getCount();
        for (int i = 0; i < count; i++) {
          ContactItem contact = activity.contactAdapter.getItem(i);
          // Contacts that are null or already picked are skipped. When displayUninstall is set,
          // contacts without the app installed are skipped too.
          if (contact == null || contact.selected || (activity.displayUninstall && !contact.installed)) {
            continue;
          }
          contact.selected = true;
          // Each new pick is inserted at the front, so A, B and C shown in that order end up as C,
          // B, A ahead of earlier picks.
          activity.selectedMembers.add(0, contact);
        }
        int selectedCount = activity.selectedMembers.size();
        GridView gridView = (GridView) activity.findViewById(R.id.grid_member);
        // The column count equals the pick count, which keeps the grid on one row.
        gridView.setNumColumns(selectedCount);
        ChoiceMyGroupActivity.sizeGridColumns(gridView);
        activity.memberAdapter.notifyDataSetChanged();
        activity.memberAdapter.notifyDataSetInvalidated();
        activity.countText.setText(String.format(Locale.getDefault(), "%s %,d",
            activity.getString(R.string.selected_member), selectedCount));
        // When a member was given by the caller, the grid stays visible even with no picks.
        gridView.setVisibility(selectedCount == 0 && !activity.userIdGiven ? View.GONE : View.VISIBLE);
        activity.contactAdapter.notifyDataSetChanged();
        activity.hideOverlay();
        break;
      }
    }
  }
}
