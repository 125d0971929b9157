package androidx.lifecycle;

import androidx.fragment.app.Fragment;

import app.home.HomeFragment;

import com.brisabex.with.NhWithActivity;
import com.brisabex.with.R;

/**
 * Posted when a group screen returns a changed group: the home grid marks that group as read, or
 * as having a new article when isNew is set.
 */
public final class GroupReadMarkTask implements Runnable {
    public final NhWithActivity activity;
    public final String groupId;
    public final boolean isNew;

    public GroupReadMarkTask(NhWithActivity activity, String groupId, boolean isNew) {
        this.activity = activity;
        this.groupId = groupId;
        this.isNew = isNew;
    }

    @Override
    public final void run() {
        // The task runs later, and by then the container may hold another fragment.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // A home fragment that is detached or not added is left unmarked, and the update is
        // dropped.
        if (fragment instanceof HomeFragment && fragment.isAdded() && !fragment.isDetached()) {
            ((HomeFragment) fragment).markGroupUpdated(groupId, isNew);
        }
    }
}
