/*
 * Runnable for PostSearchActivity whose integer id picks one step: go back, run a search (ids 1
 * and 4), start voice search with request code 4, refresh the result list, or clear Glide's disk
 * cache for any other id.
 */
package app.group.tasks;

import com.bumptech.glide.Glide;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.group.PostSearchActivity;
import com.brisabex.with.view.HeightResizeListView;

public final class PostSearchAction implements Runnable {

    public final int actionId;
    public final PostSearchActivity activity;

    public PostSearchAction(PostSearchActivity activity, int actionId)
    {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        switch(actionId)
        {
            case 0:
                activity.onBackPressed();
                break;
            case 1:
                PostSearchActivity.search(activity);
                break;
            case 2:
                NhWithApp.instance.startVoiceSearch(activity, 4);
                break;
            case 3:
                // In market mode the list holds a PostListAdapter that is only notified, and
                // nothing is done if no adapter is set yet; otherwise the activity's
                // refreshAdapters is used.
                if (activity.isMarket)
                {
                    PostListAdapter adapter = (PostListAdapter) ((HeightResizeListView) activity.findViewById(R.id.list_article)).getAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                        adapter.notifyDataSetInvalidated();
                    }
                }
                else
                {
                    PostSearchActivity.refreshAdapters(activity);
                }
                break;
            case 4:
                PostSearchActivity.search(activity);
                break;
            default:
                // Any id not matched above clears the Glide disk cache.
                Glide.get(activity).clearDiskCache();
                break;
        }
    }
}
