/*
 * Runs one editor action when posted: action 1 backs out of the screen, action 0 starts a
 * GroupBoxLoadTask in mode 0, and every other value starts one in mode 1.
 */
package app.home;

import com.brisabex.with.home.GroupBoxEditActivity;

public final class GroupBoxEditActionRunnable implements Runnable {

  public final int actionId;
  public final GroupBoxEditActivity activity;

  public GroupBoxEditActionRunnable(final GroupBoxEditActivity activity, final int actionId) {
    this.actionId = actionId;
    this.activity = activity;
  }

  @Override
  public final void run() {
    if (this.actionId == 0) {
      new GroupBoxLoadTask(this.activity, 0).execute(new Void[0]);
    } else if (this.actionId == 1) {
      this.activity.onBackPressed();
    } else {
      new GroupBoxLoadTask(this.activity, 1).execute(new Void[0]);
    }
  }
}
