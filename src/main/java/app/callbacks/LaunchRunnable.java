package app.callbacks;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.brisabex.with.NhWithActivity;
import com.brisabex.with.R;
import com.brisabex.with.group.FarmHouseActivity;

/**
 * The first screen after the system check: kind 27 the home tab, kind 26 the home tab with the
 * farm page named by the launch intent's "view.farm" extra opened on top.
 */
public final class LaunchRunnable implements Runnable {
    public final int kind;
    public final NhWithActivity activity;

    public LaunchRunnable(NhWithActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The home tab is selected for both kinds.
        activity.selectMenu(R.id.menu_notice_board);
        activity.updateTabSelection();
        // Kind 27, and any kind but 26, stops at the home tab.
        if (kind != 26) return;
        String url = activity.getIntent().getStringExtra("view.farm");
        // Without the extra, only the home tab is shown.
        if (url == null) return;
        Intent intent = new Intent(activity, FarmHouseActivity.class);
        intent.putExtra(activity.getString(R.string.recommend_url), url);
        try {
            // The result comes back to the activity with request code 1024; a missing activity is
            // only logged.
            activity.startActivityForResult(intent, 1024);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
