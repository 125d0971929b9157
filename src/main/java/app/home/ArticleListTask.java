/*
 * Runnable that performs one of two UI steps on the host's activity, chosen by the action code
 * fixed at construction: code 0 moves the article list down a row, and any other code ends
 * loading.
 */
package app.home;

import com.brisabex.with.R;
import com.brisabex.with.view.HeightResizeListView;

public final class ArticleListTask implements Runnable {
    public final int action;
    public final ArticlesCallback host;

    public ArticleListTask(ArticlesCallback host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                // scroll the article list down by one row
                HeightResizeListView listView = (HeightResizeListView) host.activity.findViewById(R.id.list_article);
                // Selecting one past the first visible row brings the next row to the top; for
                // example, if row 4 is first visible, row 5 is selected.
                listView.setSelection(listView.getFirstVisiblePosition() + 1);
                break;
            default:
                host.activity.hideOverlay();
                host.activity.loading = false;
                break;
        }
    }
}
