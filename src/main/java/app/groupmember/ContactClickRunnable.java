/*
 * Runs one of two deferred actions for a tapped contact, chosen by mode: 0 opens the contact
 * detail screen with the contact serialized as JSON, and any other value refreshes the search list
 * and updates the selection.
 */
package app.groupmember;

import com.google.gson.Gson;
import android.content.Intent;

import com.brisabex.with.R;
import com.brisabex.with.contact.ContactDetailActivity;
import com.brisabex.with.data.ContactItem;
import com.brisabex.with.member.ChoiceOtherCompanyActivity;

public final class ContactClickRunnable implements Runnable {
  public final int mode;
  public final ChoiceOtherCompanyActivity activity;
  public final ContactItem contact;

  public ContactClickRunnable(ChoiceOtherCompanyActivity activity, ContactItem contact, int mode) {
    this.mode = mode;
    this.activity = activity;
    this.contact = contact;
  }

  @Override
  public void run() {
    switch (mode) {
      case 0:
        Intent intent = new Intent(activity, ContactDetailActivity.class);
        intent.putExtra(activity.getString(R.string.key_item_contact), new Gson().toJson(contact));
        activity.startActivity(intent);
        // The thumbnail is cleared only after serializing, so the JSON handed to the detail screen
        // still carries it.
        contact.thumbnail = null;
        break;
      default:
        activity.searchAdapter.notifyDataSetChanged();
        ChoiceOtherCompanyActivity.updateSelection(activity, contact);
        break;
    }
  }
}
