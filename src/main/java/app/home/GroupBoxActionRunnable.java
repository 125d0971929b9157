/*
 * Runs one group box screen action when posted: action 0 sends the screen back, and any other
 * value opens the group box editor with the box's id, name and member count, waiting for a result
 * with request code 1019.
 */
package app.home;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.brisabex.with.home.GroupBoxActivity;
import com.brisabex.with.home.GroupBoxEditActivity;

public final class GroupBoxActionRunnable implements Runnable {

  public final int actionId;
  public final GroupBoxActivity activity;

  public GroupBoxActionRunnable(final GroupBoxActivity activity, final int actionId) {
    this.actionId = actionId;
    this.activity = activity;
  }

  @Override
  public final void run() {
    // 0 goes back, anything else opens the group box editor
    if (this.actionId == 0) {
      this.activity.onBackPressed();
    } else {
      Intent intent = new Intent(this.activity, GroupBoxEditActivity.class);
      intent.putExtra("GROUP_BOX", this.activity.groupId);
      intent.putExtra("groupName", this.activity.groupName);
      intent.putExtra("memberCount", this.activity.boxes.size());

      // A launch that throws is only printed, so the tap does nothing visible instead of crashing
      // the screen.
      try {
        this.activity.startActivityForResult(intent, 1019);
      } catch (IllegalArgumentException exc) {
        exc.printStackTrace();
      } catch (ActivityNotFoundException exc) {
        exc.printStackTrace();
      }
    }
  }
}
