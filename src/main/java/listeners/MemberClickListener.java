package listeners;

import android.content.ActivityNotFoundException;
import android.view.View;
import android.widget.AdapterView;

import app.groupmember.ContactClickRunnable;
import app.handlers.MoreFragment;

import com.brisabex.with.data.ContactItem;
import com.brisabex.with.data.MoreRemoteApp;
import com.brisabex.with.member.ChoiceOtherCompanyActivity;

/**
 * Item clicks of two grids. Kind 1: a chip of the selected members grid is tapped, which deselects
 * that member. Kind 3: a recommended app of the more tab is tapped, which opens the app, or its
 * store page when the app is not installed.
 */
public final class MemberClickListener implements AdapterView.OnItemClickListener {
	public final int kind;
	public final Object target;

	public MemberClickListener(Object target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (kind) {
		case 1: {
			ChoiceOtherCompanyActivity activity = (ChoiceOtherCompanyActivity) target;
			// position indexes selectedContacts, so the grid must show exactly that list, in that
			// order.
			ContactItem contact = (ContactItem) activity.selectedContacts.get(position);
			// The member is deselected at once; the posted runnable follows 10 ms later.
			contact.selected = false;
			view.postDelayed(new ContactClickRunnable(activity, contact, 1), 10L);
			break;
		}
		// Kind 3 and every kind other than 1 take this branch.
		default: {
			MoreFragment fragment = (MoreFragment) target;
			// The recommendations are not loaded yet, so the click is ignored.
			if (fragment.recommendItems == null) {
				return;
			}
			MoreRemoteApp app = (MoreRemoteApp) fragment.recommendItems.get(position);
			try {
				fragment.openExternal(app.app);
			} catch (ActivityNotFoundException e) {
				fragment.openExternal(app.market);
			}
			break;
		}
		}
	}
}
