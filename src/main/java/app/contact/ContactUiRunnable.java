/*
 * Performs one of several contact list fragment actions, chosen by the code given at construction.
 * The actions are reselecting the current group, requesting contacts, showing the host's loading
 * view, clearing the search field, and starting voice search. Codes 5 to 8 clear the search text,
 * reload the department, team, level 4 or level 5 list from the fragment's view, and then query
 * contacts. Any other code only clears the search text and queries.
 */
package app.contact;

import android.view.View;
import android.widget.EditText;

import com.brisabex.with.NhWithActivity;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;

public final class ContactUiRunnable implements Runnable {

    public final int action;
    public final ContactFragment fragment;

    public ContactUiRunnable(ContactFragment contactFragment, int i) {
        this.action = i;
        this.fragment = contactFragment;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                // Reapplies the group already held in selectedGroup, refreshing the list without
                // changing the selection.
                fragment.selectGroup(fragment.selectedGroup);
                break;

            case 1:
                fragment.requestContacts();
                break;

            case 2:
                // With no fallbackActivity set, this action does nothing.
                NhWithActivity nhWithActivity = fragment.fallbackActivity;
                if (nhWithActivity != null) {
                    nhWithActivity.showLoadingView();
                    break;
                } else {
                    return;
                }

            case 3:
                ContactFragment contactFragment = fragment;
                View fragmentView = contactFragment.getView();
                // getView is null when the fragment has no view; keyboard hiding is then skipped,
                // but the search text is still cleared.
                if (fragmentView != null) {
                    NhWithApp.instance.hideKeyboard((EditText) fragmentView.findViewById(R.id.edit_search));
                }
                contactFragment.clearSearchText();
                break;

            case 4:
                // Voice search is started from the fragment's host activity, with 1 passed as the
                // second argument.
                NhWithApp.instance.startVoiceSearch(fragment.getActivity(), 1);
                break;

            // Codes 5 to 8 differ only in which list is reloaded between clearing the search and
            // querying.
            case 5:
                fragment.clearSearchText();
                fragment.loadDepartments(fragment.getView());
                fragment.queryContacts();
                break;

            case 6:
                fragment.clearSearchText();
                fragment.loadTeams(fragment.getView());
                fragment.queryContacts();
                break;

            case 7:
                fragment.clearSearchText();
                fragment.loadLevel4(fragment.getView());
                fragment.queryContacts();
                break;

            case 8:
                fragment.clearSearchText();
                fragment.loadLevel5(fragment.getView());
                fragment.queryContacts();
                break;

            default:
                fragment.clearSearchText();
                fragment.queryContacts();
                break;
        }
    }
}
