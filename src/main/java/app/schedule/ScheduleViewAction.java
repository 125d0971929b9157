/*
 * Runs one ScheduleViewActivity operation, chosen by an action code. It goes back; opens
 * NewScheduleActivity in mode 1 with the current schedule as Gson JSON, expecting a result under
 * request code 4000; or opens the members screen for the schedule's calendarId. Any other code
 * closes the screen with result -1, which is Activity.RESULT_OK.
 */
package app.schedule;

import com.google.gson.Gson;
import android.content.Intent;

import com.brisabex.with.R;
import com.brisabex.with.schedule.NewScheduleActivity;
import com.brisabex.with.schedule.ScheduleMembersActivity;
import com.brisabex.with.schedule.ScheduleViewActivity;

public final class ScheduleViewAction implements Runnable {
	/**
	 * 액션 타입
	 */
	public final int action;
	public final ScheduleViewActivity activity;

	/**
	 * 생성자
	 * @param activity ScheduleViewActivity
	 * @param action 액션타입
	 */
	public ScheduleViewAction(ScheduleViewActivity activity, int action) {
		this.action = action;
		this.activity = activity;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		switch(action) {
			case 0:
				activity.onBackPressed();
				break;

			case 1: {
				Intent intent = new Intent(activity, NewScheduleActivity.class);
				intent.putExtra(activity.getString(R.string.key_mode), 1);
				intent.putExtra(activity.getString(R.string.key_item_schedule), new Gson().toJson(activity.schedule));
				activity.startActivityForResult(intent, 4000);
				break;
			}

			case 2: {
				Intent intent = new Intent(activity, ScheduleMembersActivity.class);
				intent.putExtra(activity.getString(R.string.key_schedule_calendar_id), activity.schedule.calendarId);
				activity.startActivity(intent);
				break;
			}

			default:
				// The result is set before going back so it is in place when the activity
				// finishes.
				activity.setResult(-1);
				activity.onBackPressed();
				break;
		}
	}
}
