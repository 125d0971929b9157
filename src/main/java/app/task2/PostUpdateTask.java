package app.task2;

import com.brisabex.with.home.NewArticlesActivity;

/**
 * Posted when the post view returns to the new-articles list: a removed post leaves the list, and
 * the rows are redrawn with the counts copied back from the post.
 */
public final class PostUpdateTask implements Runnable {
    public final int kind;
    public final NewArticlesActivity activity;
    public final boolean removed;

    public PostUpdateTask(NewArticlesActivity activity, boolean removed, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.removed = removed;
    }

    @Override
    public final void run() {
        // Without a list there is nothing to remove. selectedPost is cleared so a later run cannot
        // remove it again. The redraw below runs in both cases.
        if (removed && activity.articles != null) {
            activity.articles.remove(activity.selectedPost);
            activity.selectedPost = null;
        }
        NewArticlesActivity.refreshAdapter(activity);
    }
}
