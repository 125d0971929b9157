/*
 * Moves one group between the activity's unboxed list and its box: mode 0 puts it into the box,
 * and any other mode takes it out. The activity is reached through the adapter's clickListener,
 * which must be a GroupBoxEditActivity or the cast throws.
 */
package app.home;

import com.brisabex.with.data.GroupItem;
import com.brisabex.with.home.GroupBoxEditActivity;

public final class GroupBoxMoveRunnable implements Runnable {

    // 그 외의 모드는 박스에서 꺼낸다.
    private static final int MODE_MOVE_BOX = 0;

    public final GroupItemAdapter adapter;
    public final GroupItem item;
    public final int mode;

    public GroupBoxMoveRunnable(final GroupItemAdapter adapter, final GroupItem item, final int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void run() {
        GroupBoxEditActivity activity;
        switch (this.mode) {
            case MODE_MOVE_BOX:
                activity = (GroupBoxEditActivity) this.adapter.clickListener;
                // The flag is set before the lists change, and refreshGroupLists runs last so the
                // views see both lists already updated.
                this.item.isBoxIn = true;
                activity.selectedBoxes.add(this.item);
                activity.groups.remove(this.item);
                activity.refreshGroupLists();
                break;

            default:
                activity = (GroupBoxEditActivity) this.adapter.clickListener;
                this.item.isBoxIn = false;
                activity.groups.add(this.item);
                activity.selectedBoxes.remove(this.item);
                activity.refreshGroupLists();
                break;
        }
    }
}
