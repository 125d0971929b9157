/*
 * Runs one ScheduleMembersActivity operation, chosen by an integer action code, as a Runnable.
 * Code 0 asks the server for the schedule's members, with ScheduleMembersCallback as both
 * listeners; that callback fills the activity's member lists. Codes 1 to 3 go back, clear the
 * search box, or open message writing. Any other code rebuilds the shown list from the activity's
 * pendingMembers.
 */
package app.schedule;

import android.content.Intent;
import android.widget.EditText;

import app.db.WithDatabase;
import network.JsonRequest;

import com.loopj.android.http.RequestParams;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ContactItem;
import com.brisabex.with.message.MessageWriteActivity;
import com.brisabex.with.schedule.ScheduleMembersActivity;

import java.util.ArrayList;

public final class ScheduleMembersAction implements Runnable {
	/**
	 * 액션 타입
	 */
	public final int action;
	public final ScheduleMembersActivity activity;

	/**
	 * 생성자
	 * @param activity ScheduleMembersActivity
	 * @param action 액션타입
	 */
	public ScheduleMembersAction(ScheduleMembersActivity activity, int action) {
		this.action = action;
		this.activity = activity;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		switch(action) {
			case 0: {
				// 일정 참여자 목록 요청
				RequestParams params = new RequestParams();
				params.put("userId", NhWithApp.userId);
				params.put("deviceId", NhWithApp.deviceId);
				params.put("token", NhWithApp.instance.getStringSetting("token"));
				// The request is keyed by the activity's calendarId and carries the stored token.
				params.put(activity.getString(R.string.key_schedule_calendar_id), activity.calendarId);

				String taskUrl = String.format(activity.getString(R.string.format_url_param),
						NhWithApp.apiBaseUrl, activity.getString(R.string.api_schedule_members), params);

				JsonRequest req = new JsonRequest(0, taskUrl, null,
						new ScheduleMembersCallback(activity), new ScheduleMembersCallback(activity));
				req.setRetryPolicy(NhWithApp.retryPolicy);
				NhWithApp.requestQueue.add(req);
				break;
			}

			case 1:
				activity.onBackPressed();
				break;

			case 2: {
				EditText searchText = (EditText) activity.findViewById(R.id.edit_search);
				// The text is reset only when it holds more than whitespace.
				if(!searchText.getText().toString().trim().isEmpty()) {
					searchText.setText("");
				}
				break;
			}

			case 3: {
				// 앱 설치한 참여자만 메시지 수신자로 설정
				NhWithApp.bitmapCache.clear();
				for(Object member : activity.memberList) {
					ContactItem item = (ContactItem) member;
					if(!item.installed) {
						continue;
					}
					NhWithApp.bitmapCache.put(item.userId, item);
				}

				Intent intent = new Intent(activity, MessageWriteActivity.class);
				intent.putExtra(activity.getString(R.string.key_mode), 0);
				intent.putExtra(activity.getString(R.string.key_receiver_clear), false);
				activity.startActivity(intent);
				break;
			}

			default: {
				// The old list is cleared before it is replaced. The new one is rebuilt from
				// pendingMembers, which ScheduleMembersCallback stores from the last successful
				// response.
				ArrayList list = activity.memberList;
				if(list != null) {
					list.clear();
					activity.memberList = null;
				}
				activity.memberList = WithDatabase.getInstance(activity).buildContactItemsFromMembers(activity.pendingMembers);
				activity.bindMemberList();
				break;
			}
		}
	}
}
