/*
 * Runs the action a GroupTweetDialogListener chose for its post: mode 0 calls
 * GroupTweetActivity.requestShare with 0, mode 1 opens the post editor, and any other mode calls
 * requestShare with 1.
 */
package app.group.tasks;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.brisabex.with.R;
import com.brisabex.with.data.PostItem;
import com.brisabex.with.group.GroupTweetActivity;
import com.brisabex.with.posts.PostWriteActivity;

public final class TweetActionTask implements Runnable {
    public final int mode;

    public final GroupTweetDialogListener owner;

    public TweetActionTask(GroupTweetDialogListener owner, int i) {
        this.mode = i;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                GroupTweetActivity.requestShare(owner.activity, 0, owner.item);
                return;
            case 1:
                Context activity = owner.activity;
                PostItem item = owner.item;

                int defaultState = GroupTweetActivity.defaultState;
                Intent intent = new Intent(activity, PostWriteActivity.class);
                // Editor mode 7 receives only the article id, not the post serialised as JSON.
                intent.putExtra(activity.getString(R.string.key_mode), 7);
                intent.putExtra("articleId", item.articleId);

                // A missing or rejected editor activity is only logged, and the task returns
                // without further work.
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                return;
            default:
                GroupTweetActivity.requestShare(owner.activity, 1, owner.item);
        }
    }
}
