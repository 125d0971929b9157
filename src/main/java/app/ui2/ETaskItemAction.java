/*
 * Acts on a tapped PostItem in an ETaskActivity. Action 0 opens the item view with the item's
 * article id and the user name, and any other action requests the item's child nodes one level
 * deeper.
 */
package app.ui2;

import android.content.Intent;

import com.brisabex.with.R;
import com.brisabex.with.data.PostItem;
import com.brisabex.with.etask.ETaskActivity;
import com.brisabex.with.etask.ETaskItemViewActivity;

public final class ETaskItemAction implements Runnable {
	
	public final ETaskActivity activity;
	public final int action;
	public final PostItem item;
	
	public ETaskItemAction(ETaskActivity activity, PostItem item, int action) {
		this.action = action;
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void run() {
		
		switch (action) {
		case 0:
			if (item != null) {
				 Intent intent = new Intent(activity, ETaskItemViewActivity.class);
				 intent.putExtra("articleId", item.articleId);
				 intent.putExtra(activity.getString(R.string.board_item_title), activity.userName);
				 activity.startActivity(intent);
			 }
			break;
		default:
			// The pre-increment stores the deeper level on the activity before it is passed, so
			// the request and the activity hold the same level.
			ETaskActivity.requestNodes(activity, item.nodeId, ++activity.level);
			break;
		}
	}

}
