package app.groupmember;

import android.widget.EditText;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.member.ChoiceMyGroupActivity;

import app.db.WithDatabase;
import app.base.NoticeAdapter;

/**
 * Deferred work of the member picker. Kinds 0 to 4 follow a change of the group, department, team,
 * level 4 and level 5 spinners: the lower spinners are refilled and the contact list is filtered
 * again. Kinds 5 and 6 hide the keyboard when a button or a list is touched.
 */
public final class GroupRunnable implements Runnable {
  public final int kind;
  public final ChoiceMyGroupActivity activity;

  public GroupRunnable(ChoiceMyGroupActivity activity, int kind) {
    this.kind = kind;
    this.activity = activity;
  }

  @Override
  public void run() {
    // The whole contact list ("0") fills the spinners from the database, a single group from its
    // own contacts.
    String groupId = activity.groupIdentity == null ? activity.groupId : activity.groupIdentity.groupId;
    // "0".equals(...) is false for a null groupId, so a null id is treated as a single group.
    boolean allContacts = "0".equals(groupId);
    switch (kind) {
      case 0:
        if (allContacts) {
          // The group spinner must have a selected item, or toString throws.
          activity.departNames = WithDatabase.getInstance(activity).listLevel2Names(activity.groupSpinner.getSelectedItem().toString());
          // The "all" entry sits at index 0, so the first department position matches every
          // department.
          activity.departNames.add(0, activity.getString(R.string.contact_all));
          NoticeAdapter departAdapter = new NoticeAdapter(activity, R.layout.spinner_dropdown_item, activity.departNames, 2);
          departAdapter.setDropDownViewResource(R.layout.spinner_item);
          activity.departSpinner.setAdapter(departAdapter);
          activity.reloadTeams();
        } else {
          activity.loadDepartSpinner();
        }
        // Filtering runs after the lower spinners are refilled, so it uses their new selections.
        activity.filterContacts();
        break;
      case 1:
        if (allContacts) {
          activity.reloadTeams();
        } else {
          activity.loadTeamSpinner();
        }
        activity.filterContacts();
        break;
      case 2:
        if (allContacts) {
          activity.reloadLevel4();
        } else {
          activity.loadLevel4Spinner();
        }
        activity.filterContacts();
        break;
      case 3:
        if (allContacts) {
          activity.reloadLevel5();
        } else {
          activity.loadLevel5Spinner();
        }
        activity.filterContacts();
        break;
      case 4:
        activity.filterContacts();
        break;
      // Kinds 5 and 6, and any other value, only hide the keyboard.
      default:
        NhWithApp.instance.hideKeyboard((EditText) activity.findViewById(R.id.edit_search));
        break;
    }
  }
}
