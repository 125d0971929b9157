/*
 * Delayed follow-up task for ArticleSearchListener. Action 0 moves the article list's selection
 * one row past the first visible row. Any other action hides progress and sets hasMore to false on
 * the search activity.
 */
package app.ui2;

import com.brisabex.with.R;
import com.brisabex.with.view.HeightResizeListView;

public final class ListUpdateAction implements Runnable {
	
	public final ArticleSearchListener owner;
	public final int action;
	
	public ListUpdateAction(ArticleSearchListener owner, int action) {
		this.action = action;
		this.owner = owner;
	}

	@Override
	public void run() {
		switch (action) {
    	default:
    		owner.activity.hideProgress();
    		owner.activity.hasMore = false;
    		break;
    	case 0:
        	HeightResizeListView list = (HeightResizeListView) owner.activity
    				.findViewById(R.id.list_article);
        	list.setSelection(list.getFirstVisiblePosition() + 1);
    	}
	}

}
