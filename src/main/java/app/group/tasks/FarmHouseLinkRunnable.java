/*
 * Runs one deferred action on the FarmHouseActivity stored in the host client's target field,
 * which each run casts, so that field must hold such an activity. Action 0 opens GroupActivity
 * with target passed as the "groupId" extra; every other actionType parses target as a URI and
 * hands it to FarmHouseActivity.openExternalUri.
 */
package app.group.tasks;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.leave.MultiModeWebViewClient;

import com.brisabex.with.group.FarmHouseActivity;
import com.brisabex.with.group.GroupActivity;

final public class FarmHouseLinkRunnable implements Runnable {
    final public int actionType;
    final public MultiModeWebViewClient host;
    final public String target;

    public FarmHouseLinkRunnable(MultiModeWebViewClient host, String target, int actionType) {
        this.actionType = actionType;
        this.host = host;
        this.target = target;
    }

    @Override
    final public void run() {
        FarmHouseActivity activity;

        switch (this.actionType) {
            case 0:
                activity = (FarmHouseActivity) this.host.target;

                Intent intent = new Intent((Context) activity, GroupActivity.class);
                intent.putExtra("groupId", this.target);

                activity.startActivity(intent);

                break;
            default:
                FarmHouseActivity.openExternalUri((FarmHouseActivity) this.host.target, Uri.parse(this.target));

                break;
        }
    }
}
