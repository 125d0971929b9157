/*
 * Runs one of three deferred actions on the company-choice screen, chosen by mode: 0 starts a
 * search, 1 refreshes the search list adapter, and any other value hides the loading indicator.
 */
package app.groupmember;

import com.brisabex.with.member.ChoiceOtherCompanyActivity;

public final class AdapterRefreshRunnable implements Runnable {
  public final int mode;
  public final ChoiceOtherCompanyActivity activity;

  public AdapterRefreshRunnable(ChoiceOtherCompanyActivity activity, int mode) {
    this.mode = mode;
    this.activity = activity;
  }

  @Override
  public void run() {
    switch (mode) {
      case 0:
        activity.search();
        break;
      case 1:
        activity.searchAdapter.notifyDataSetChanged();
        activity.searchAdapter.notifyDataSetInvalidated();
        break;
      default:
        activity.hideLoading();
        break;
    }
  }
}
