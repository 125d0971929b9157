/*
 * Runs the actions of the company-member choice screen, with mode picking the action: going back,
 * confirming the selection, searching, starting voice search, selecting or deselecting every
 * search result, and hiding the keyboard. Select-all and deselect-all keep the search rows'
 * selected flags, the selectedContacts list, the member grid and the count label in step.
 */
package app.groupmember;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ContactItem;
import com.brisabex.with.member.ChoiceOtherCompanyActivity;

import java.util.Locale;

public final class MemberActionRunnable implements Runnable {
  public final int mode;
  public final ChoiceOtherCompanyActivity activity;

  public MemberActionRunnable(ChoiceOtherCompanyActivity activity, int mode) {
    this.mode = mode;
    this.activity = activity;
  }

  @Override
  public void run() {
    switch (mode) {
      case 0:
        activity.onBackPressed();
        break;
      case 1:
        // Confirming with nothing chosen only shows a toast and stays on the screen. Otherwise
        // each selected contact is handed over through the shared fileCache, keyed by user id,
        // before the result is set to OK.
        if (activity.selectedContacts == null || activity.selectedContacts.isEmpty()) {
          NhWithApp.showAppToast(activity.getString(R.string.unselected_member));
        } else {
          for (ContactItem ci : activity.selectedContacts) {
            if (ci.selected) {
              NhWithApp.fileCache.put(ci.userId, ci);
            }
          }
          activity.setResult(Activity.RESULT_OK);
          activity.onBackPressed();
        }
        break;
      case 2:
        activity.search();
        break;
      case 3:
        NhWithApp.instance.startVoiceSearch(activity, 5);
        break;
      case 4:
        int countTotal = activity.searchAdapter.getCount();
        for (int i = 0; i < countTotal; ++i) {
          // Select-all stops at 200 selected contacts, including those already chosen, and shows
          // the limit in a toast; e.g. with 195 already chosen, at most 5 more are added.
          if (activity.selectedContacts.size() >= 200) {
            NhWithApp.showAppToast(activity.getString(R.string.choice_member_max_count, 200));
            break;
          }
          ContactItem ci = activity.searchAdapter.getItem(i);
          // Null rows and rows already selected are skipped, so no contact is added twice.
          if (ci == null || ci.selected) {
            continue;
          }
          // The activity's own user, when set, is never selected. When uninstalled contacts are
          // displayed, only installed ones can be picked.
          if (!activity.hasUserId || !ci.userId.equals(activity.userId)) {
            if (!activity.displayUninstall || ci.installed) {
              ci.selected = true;
              // The contact's index is its insert position when it fits. An index past the list
              // end appends instead, e.g. index 7 in a list of 3 goes to the end, which keeps
              // add(index, item) from throwing.
              if (ci.index > activity.selectedContacts.size()) {
                activity.selectedContacts.add(ci);
              } else {
                activity.selectedContacts.add(ci.index, ci);
              }
            }
          }
        }
        int count = activity.selectedContacts.size();
        activity.searchAdapter.notifyDataSetChanged();

        GridView gridView = activity.findViewById(R.id.grid_member);
        gridView.setNumColumns(count);
        ChoiceOtherCompanyActivity.resizeGrid(gridView);
        activity.gridAdapter.notifyDataSetChanged();
        activity.gridAdapter.notifyDataSetInvalidated();
        activity.choiceCountView.setText(String.format(Locale.getDefault(), "%s %,d",
                                                       activity.getString(R.string.selected_member), count));
        gridView.setVisibility(View.VISIBLE);
        // Posts AdapterRefreshRunnable with mode 2, whose default branch hides the loading
        // indicator 300 ms later.
        activity.handler.postDelayed(new AdapterRefreshRunnable(activity, 2), 300L);
        break;
      case 5:
        // Deselect-all clears the flag on every selected search row except the activity's own
        // user, and removes the entry with the same user id from selectedContacts. The break right
        // after remove keeps the inner loop from indexing the shortened list.
        if (!activity.selectedContacts.isEmpty()) {
          countTotal = activity.searchAdapter.getCount();
          for (int index = 0; index < countTotal; ++index) {
            ContactItem item = activity.searchAdapter.getItem(index);
            if (item != null && item.selected) {
              if (!activity.hasUserId || !item.userId.equals(activity.userId)) {
                item.selected = false;
                int size = activity.selectedContacts.size();
                for (int j = 0; j < size; ++j) {
                  ContactItem ci = activity.selectedContacts.get(j);
                  if (item.userId.equals(ci.userId)) {
                    activity.selectedContacts.remove(ci);
                    break;
                  }
                }
              }
            }
          }
          activity.searchAdapter.notifyDataSetChanged();

          count = activity.selectedContacts.size();

          gridView = activity.findViewById(R.id.grid_member);
          gridView.setNumColumns(count);
          ChoiceOtherCompanyActivity.resizeGrid(gridView);
          activity.gridAdapter.notifyDataSetChanged();

          activity.choiceCountView.setText(String.format(Locale.getDefault(), "%s %,d",
                                                         activity.getString(R.string.selected_member), count));
          // The grid is hidden only when nothing is selected and the activity has no fixed user.
          if (!activity.hasUserId && count == 0) {
            gridView.setVisibility(View.GONE);
          }
        }
        break;
      // Mode 6 and every other mode both just hide the keyboard.
      case 6:
        activity.hideKeyboard();
        break;
      default:
        activity.hideKeyboard();
        break;
    }
  }
}
