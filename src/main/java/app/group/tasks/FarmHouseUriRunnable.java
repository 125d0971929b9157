/*
 * Runs one deferred URI action on the FarmHouseActivity cast from the host client's target field.
 * Action 0 opens uri through openExternalUri, action 1 offers it to the dialer, and any other
 * actionType builds a market URI from the url_market_suffix resource followed by the value of the
 * uri query parameter named by the param_id resource.
 */
package app.group.tasks;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import app.leave.MultiModeWebViewClient;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.group.FarmHouseActivity;

final public class FarmHouseUriRunnable implements Runnable {
    final public int actionType;
    final public MultiModeWebViewClient host;
    final public Uri uri;

    public FarmHouseUriRunnable(MultiModeWebViewClient host, Uri uri, int actionType) {
        this.actionType = actionType;
        this.host = host;
        this.uri = uri;
    }

    @Override
    final public void run() {
        FarmHouseActivity activity;

        switch (this.actionType) {
            case 0:
                FarmHouseActivity.openExternalUri((FarmHouseActivity) this.host.target, this.uri);

                break;
            case 1:
                activity = (FarmHouseActivity) this.host.target;

                Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
                phoneIntent.setData(this.uri);
                // If no activity can dial, the failure is logged and the break skips the two steps
                // below, so the refresh state and awaitingExternalResult are set only after the
                // dialer has started.
                try {
                    activity.startActivity(phoneIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    break;
                }

                NhWithApp.instance.setRefreshState();

                activity.awaitingExternalResult = true;

                break;
            default:
                activity = (FarmHouseActivity) this.host.target;
                FarmHouseActivity.openExternalUri(activity, Uri.parse(activity.getString(R.string.url_market_suffix) + this.uri.getQueryParameter(((FarmHouseActivity) this.host.target).getString(R.string.param_id))));

                break;
        }
    }
}
