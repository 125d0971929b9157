/*
 * Keeps an edited post's list entry in step with the edit. onReceive reads the post's JSON from
 * the intent, copies its changed fields onto the matching entries of the screen's list, then asks
 * for a redraw. The list is changed before the redraw, so the adapter sees the new values. For
 * kind 6 the redraw is called directly, and the other kinds hand a runnable to runOnUiThread.
 */
package receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brisabex.with.R;
import com.brisabex.with.data.PostItem;
import com.brisabex.with.group.GroupActivity;
import com.brisabex.with.group.PostSearchActivity;
import com.brisabex.with.group.PraiseActivity;
import com.brisabex.with.home.NewArticlesActivity;
import com.google.gson.Gson;

import java.util.ArrayList;

import app.group.tasks.GroupActivityTask2;
import app.group.tasks.TaskRunnable;
import app.home.ActionRunner;

/**
 * Receives the "board.edit" broadcast PostWriteActivity sends after a post is edited: the post in
 * the screen's list is updated in place and the list redrawn. kind picks the screen: 3
 * GroupActivity, 5 PostSearchActivity, 6 PraiseActivity, 7 NewArticlesActivity.
 */
public final class ActivityHolder extends BroadcastReceiver {
    public final Activity activity;
    public final int kind;

    public ActivityHolder(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The extra's key comes from resources. Without the extra, edited stays null, updatePost
        // does nothing, and the redraw still runs.
        String json = intent.getStringExtra(activity.getString(R.string.key_item_post));
        PostItem edited = json == null ? null : new Gson().fromJson(json, PostItem.class);
        switch (kind) {
            case 3:
                updatePost(((GroupActivity) activity).postList, edited);
                activity.runOnUiThread(new GroupActivityTask2(this, 0));
                break;
            case 5:
                updatePost(((PostSearchActivity) activity).posts, edited);
                activity.runOnUiThread(new TaskRunnable(this, 15));
                break;
            case 6:
                updatePost(((PraiseActivity) activity).items, edited);
                PraiseActivity.refreshAdapters((PraiseActivity) activity);
                break;
            // Any kind other than 3, 5 or 6 lands here and is treated as NewArticlesActivity.
            default:
                updatePost(((NewArticlesActivity) activity).articles, edited);
                activity.runOnUiThread(new ActionRunner(this, 4));
                break;
        }
    }

    /** Copies the fields PostWriteActivity sends onto the listed post with the same id. */
    private static void updatePost(ArrayList posts, PostItem edited) {
        // A screen whose list is not built yet, or a missing post, leaves everything as it was.
        if (posts == null || edited == null) return;
        for (Object o : posts) {
            PostItem post = (PostItem) o;
            // Matches on articleId with equals and skips entries with no id. The loop does not
            // stop at a match, so every entry sharing that id is updated.
            if (post.articleId != null && post.articleId.equals(edited.articleId)) {
                // Only these six fields are copied; every other field of the listed post keeps its
                // old value.
                post.title = edited.title;
                post.replyCnt = edited.replyCnt;
                post.likeCnt = edited.likeCnt;
                post.evaluated = edited.evaluated;
                post.evalType = edited.evalType;
                post.pinned = edited.pinned;
            }
        }
    }
}
