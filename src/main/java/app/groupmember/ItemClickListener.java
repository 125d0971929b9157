package app.groupmember;

import android.view.View;
import android.widget.AdapterView;

import com.brisabex.with.data.ContactItem;
import com.brisabex.with.data.GroupIdentity;
import com.brisabex.with.member.ChoiceMyGroupActivity;

import app.home.ActionRunner;
import app.task2.DispatchTask;

/**
 * Row taps on the member picker, selected by kind: 0 the grid of picked members, 1 the groups
 * panel, 2 the contact list. The work itself is posted 10 ms later.
 */
public final class ItemClickListener implements AdapterView.OnItemClickListener {
  /**
   * Any value above 1 is handled as the contact list, not only 2.
   */
  public final int kind;
  public final ChoiceMyGroupActivity activity;

  public ItemClickListener(ChoiceMyGroupActivity activity, int kind) {
    this.kind = kind;
    this.activity = activity;
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id) {
    switch (kind) {
      case 0: {
        // A tap on a picked member drops it; the member given by the caller stays.
        ContactItem member = (ContactItem) activity.memberAdapter.getItem(position);
        if (member == null || (activity.userIdGiven && member.userId.equals(activity.userId))) {
          return;
        }
        member.selected = false;
        // The flag is cleared here, before DispatchTask 13 runs 10 ms later.
        view.postDelayed(new DispatchTask(this, 13, member), 10L);
        break;
      }
      case 1:
        // The tapped group is stored before ActionRunner 10 runs, because that task is posted
        // after this line.
        activity.groupIdentity = (GroupIdentity) parent.getItemAtPosition(position);
        view.postDelayed(new ActionRunner(this, 10), 10L);
        break;
      default: {
        ContactItem contact = activity.contactAdapter.getItem(position);
        // Contacts without the app cannot be picked while the install state is shown.
        if (contact == null || (activity.displayUninstall && !contact.installed)) {
          return;
        }
        // This toggles the flag rather than setting it, so a second tap on the same contact
        // unpicks it.
        contact.selected = !contact.selected;
        view.postDelayed(new DispatchTask(this, 14, contact), 10L);
        break;
      }
    }
  }
}
