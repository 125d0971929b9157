package app.groupmember;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.member.ChoiceMyGroupActivity;

import network.ErrorListener;

/**
 * Error listener of the member picker's requests; kind 1 is the contact sync, whose local list is
 * already loading, so only the overlay is hidden and the timeout is shown.
 */
public final class ChoiceErrorListener implements ErrorListener {
  public final int kind;
  public final ChoiceMyGroupActivity activity;

  public ChoiceErrorListener(ChoiceMyGroupActivity activity, int kind) {
    this.kind = kind;
    this.activity = activity;
  }

  @Override
  public void onError() {
    // Every kind is handled alike: the overlay is hidden first, then the timeout message is shown.
    activity.hideOverlay();
    NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
  }
}
