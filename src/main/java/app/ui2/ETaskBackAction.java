/*
 * Runs one navigation step on an ETaskActivity, chosen by the action code. Codes 1 and 3 go back
 * one level, and code 2 resets level to 0 and then performs back. Code 0 requests nodes for the
 * current level with no node id, and any other code opens the search screen with the node type and
 * user name.
 */
package app.ui2;

import android.content.Intent;

import com.brisabex.with.R;
import com.brisabex.with.etask.ETaskActivity;
import com.brisabex.with.etask.ETaskSearchActivity;

public final class ETaskBackAction implements Runnable {
	
	public final ETaskActivity activity;
	public final int action;
	
	public ETaskBackAction(ETaskActivity activity, int action) {
		this.action = action;
		this.activity = activity;
	}

	@Override
	public void run() {
		
		switch (action) {
		case 1:
			ETaskActivity.goBackLevel(activity);
			break;
		case 2:
			activity.level = 0;
			activity.onBackPressed();
			break;
		case 3:
			ETaskActivity.goBackLevel(activity);
			break;
		case 0:
			ETaskActivity.requestNodes(activity, null, activity.level);
			break;
		default:
			Intent search = new Intent(activity, ETaskSearchActivity.class);
			search.putExtra(activity.getString(R.string.key_node_type), activity.nodeType);
			search.putExtra(activity.getString(R.string.key_user_name), activity.userName);
			activity.startActivity(search);
			break;
		}
	}

}
