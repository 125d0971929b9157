/*
 * Turns dialog clicks for a post in GroupTweetActivity into delayed work: requestType selects the
 * dialog and which selects the chosen entry. Each action is posted on activity.overlay with a 10
 * ms delay instead of running inside onClick. The posted task receives this listener, so it can
 * read activity and item. Share, delete and the default action show the overlay before posting,
 * while copy, the type 1 confirmation and the type 2 choices do not.
 */
package app.group.tasks;

import android.content.DialogInterface;

import com.brisabex.with.data.PostItem;
import com.brisabex.with.group.GroupTweetActivity;

/**
 * GroupTweetActivity의 지정된 작업을 처리하는 다이얼로그 클릭 리스너.
 *
 * 0: 선택된 메뉴 항목에 따라 TweetActionTask 실행
 * 1: 확인 시 TaskRunnable(5) 실행
 * 2: 선택 항목에 따라 GroupTweetDelayedTask2 실행 (수정 또는 삭제 확인 대화 상자)
 * 그 외: TaskRunnable(6) 실행
 */
public final class GroupTweetDialogListener implements DialogInterface.OnClickListener {

	public final int requestType;

	public final GroupTweetActivity activity;

	public final PostItem item;

	public GroupTweetDialogListener(GroupTweetActivity activity, PostItem item, int requestType) {
		this.requestType = requestType;
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		final int requestType = this.requestType;
		GroupTweetActivity activity = this.activity;
		switch (requestType) {
		case 0:
			// which is the chosen entry's index, and any index other than 0 to 2 is ignored.
			switch (which) {
			case 0:
				final int SHARE = GroupTweetActivity.defaultState;
				activity.showOverlay();
				Runnable menuShare = new TweetActionTask(this, 0);
				activity.overlay.postDelayed(menuShare, 10);
				break;
			case 1:
				final int COPY = GroupTweetActivity.defaultState;
				Runnable menuCopy = new TweetActionTask(this, 1);
				activity.overlay.postDelayed(menuCopy, 10);
				break;
			case 2:
				final int DELETE = GroupTweetActivity.defaultState;
				activity.showOverlay();
				Runnable menuDelete = new TweetActionTask(this, 2);
				activity.overlay.postDelayed(menuDelete, 10);
				break;
			default:
				break;
			}
			break;
		case 1:
			// Only which 0 schedules work, and every other value does nothing.
			if (which == 0) {
				final int COPY_CONFIRM = GroupTweetActivity.defaultState;
				Runnable hideCopy = new TaskRunnable(this, 5);
				activity.overlay.postDelayed(hideCopy, 10);
			}
			break;
		case 2:
			// which 0 schedules the edit path and which 1 the delete confirmation, both through
			// GroupTweetDelayedTask2, and other values do nothing.
			if (which == 0) {
				final int EDIT = GroupTweetActivity.defaultState;
				Runnable menuEdit = new GroupTweetDelayedTask2(this, 0);
				activity.overlay.postDelayed(menuEdit, 10);
			} else if (which == 1) {
				final int DELETE_CONFIRM = GroupTweetActivity.defaultState;
				Runnable menuDelete = new GroupTweetDelayedTask2(this, 1);
				activity.overlay.postDelayed(menuDelete, 10);
			}
			break;
		default:
			// Any request type other than 0 to 2 lands here, including 3 from the delete
			// confirmation built in GroupTweetDelayedTask2.
			final int LIKE_ACTION = GroupTweetActivity.defaultState;
			activity.showOverlay();
			Runnable likeAction = new TaskRunnable(this, 6);
			activity.overlay.postDelayed(likeAction, 10);
			break;
		}
	}
}
