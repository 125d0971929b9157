/*
 * Runs one UI action, chosen by an integer kind, against a target object whose expected type
 * depends on that kind. Instances are built to be posted and run later. Most kinds hide an overlay
 * or close a screen, and some set RESULT_OK first. Kinds 10 and 11 open the schedule time picker
 * for the begin or end time, and kind 14 sends a schedule delete request. The constructor takes
 * the target first and the kind second, and the two must match, because each branch casts target
 * without a check and a mismatch throws ClassCastException.
 */
package app.callbacks2;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import app.adapter2.ArticleListAdapter;
import app.schedule.ScheduleCalendarFragment;
import app.schedule.ScheduleDatePickerListener;
import app.schedule.ScheduleMembersCallback;
import app.schedule.ScheduleResponseHandler;
import app.schedule.TimePickerScrollListener;
import app.callbacks.ActionClickListener;
import app.leave.MultiModeWebViewClient;

import com.loopj.android.http.RequestParams;
import com.brisabex.with.NhWithActivity;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.posts.PostWriteActivity;
import com.brisabex.with.posts.QRCodeReadActivity;
import com.brisabex.with.posts.VideoPortraitViewActivity;
import com.brisabex.with.posts.VideoViewActivity;
import com.brisabex.with.schedule.NewScheduleActivity;
import com.brisabex.with.schedule.ScheduleViewActivity;

import app.binders.ActivityBinder;
import app.util.ScheduleViewRef;
import listener.ActivityRef;
import com.android.volley.toolbox.JsonObjectRequest;

public final class ActivityDispatchRunnable implements Runnable {
	/**
	 * Selects the switch branch, and through it the type that target is cast to.
	 */
	public final int kind;
	public final Object target;

	public ActivityDispatchRunnable(Object object, int which) {
		this.kind = which;
		this.target = object;
	}

	@Override
	public void run() {
		switch (kind) {
			case 0:
				((ActivityRef) target).activity.hideOverlay();
				break;
			case 1:
				// Here target is a MultiModeWebViewClient, and its own target field must hold a
				// PostWriteActivity.
				PostWriteActivity activity = (PostWriteActivity) ((MultiModeWebViewClient) target).target;
				activity.hideOverlay();
				break;
			case 2:
				((QRCodeReadActivity) target).onBackPressed();
				break;
			case 3:
				QRCodeReadActivity that = (QRCodeReadActivity) ((ActionClickListener) target).payload;
				// Request code 2 identifies this camera permission request when the result comes
				// back to the QR activity's permission callback.
				androidx.core.app.ActivityCompat.requestPermissions(that, new String[] {Manifest.permission.CAMERA}, 2);
				break;
			case 4: {
				QRCodeReadActivity qrActivity = (QRCodeReadActivity) ((ActivityBinder) target).target;
				Intent intent = new Intent();
				// The scanned text goes back to the caller under the extra key qrcode. setResult
				// runs before onBackPressed so the result is set by the time the activity closes.
				intent.putExtra("qrcode", qrActivity.scanResult);
				qrActivity.setResult(Activity.RESULT_OK, intent);
				qrActivity.onBackPressed();
				break;
			}
			case 5:
				((VideoPortraitViewActivity) target).onBackPressed();
				break;
			case 6:
				((VideoViewActivity) target).onBackPressed();
				break;
			case 8:
				NewScheduleActivity activitySchedule = ((ScheduleResponseHandler) target).activity;
				// The OK result is set before closing so that the calling screen receives it.
				activitySchedule.setResult(Activity.RESULT_OK);
				activitySchedule.onBackPressed();
				break;
			case 9:
				((ScheduleResponseHandler) target).activity.hideOverlay();
				break;
			case 10: {
				NewScheduleActivity ctx = ((ScheduleDatePickerListener) target).activity;
				ctx.findViewById(R.id.layout_time_picker).setVisibility(View.VISIBLE);
				ctx.fillTimeOptions();
				// The handler starts at the stored begin time and gets 0 as its last argument,
				// where kind 11 passes 1 with the end time. The handler is kept on the activity
				// and shared by both the hour and minute lists.
				ctx.timePickerHandler = new TimePickerScrollListener(ctx, ctx, ctx.beginHour, ctx.beginMinute, 0);
				TimePickerScrollListener.showTime(ctx.timePickerHandler, ctx.beginHour, ctx.beginMinute);
				ListView hourPicker = ctx.findViewById(R.id.list_hour);
				hourPicker.setOnScrollListener(ctx.timePickerHandler);
				ctx.hourPicker = new ArticleListAdapter(ctx, ctx.hourItems, 6);
				hourPicker.setAdapter(ctx.hourPicker);
				ctx.hourPicker.notifyDataSetChanged();
				ctx.hourPicker.notifyDataSetInvalidated();
				// The hour row is the begin hour shifted by 23, so a begin hour of 9 selects row
				// 32.
				hourPicker.setSelection(ctx.beginHour + 23);
				// and min
				ListView timePicker = ctx.findViewById(R.id.list_min);
				timePicker.setOnScrollListener(ctx.timePickerHandler);
				ctx.minutePicker = new ArticleListAdapter(ctx, ctx.minuteItems, 6);
				timePicker.setAdapter(ctx.minutePicker);
				ctx.minutePicker.notifyDataSetChanged();
				ctx.minutePicker.notifyDataSetInvalidated();
				// Finds which of the first six minute options equals the begin minute; if none
				// matches, i stays 0 and the first option's row is used. The row is that index
				// plus 5, so a match at index 2 selects row 7.
				int i = 0;
				for (int k = 0; k < 6; k++) {
					if (ctx.beginMinute == ctx.timeMinuteOptions[k]) {
						i = k;
						break;
					}
				}
				timePicker.setSelection(i + 5);
				break;
			}
			case 11: {
				NewScheduleActivity act = ((ScheduleDatePickerListener) target).activity;
				act.findViewById(R.id.layout_time_picker).setVisibility(View.VISIBLE);
				act.fillTimeOptions();
				ListView lvHour = act.findViewById(R.id.list_hour);
				// Same setup as kind 10, but seeded with the end hour and minute, so an end hour
				// of 18 selects hour row 41.
				act.timePickerHandler = new TimePickerScrollListener(act, act, act.endHour, act.endMinute, 1);
				TimePickerScrollListener.showTime(act.timePickerHandler, act.endHour, act.endMinute);
				lvHour.setOnScrollListener(act.timePickerHandler);
				act.hourPicker = new ArticleListAdapter(act, act.hourItems, 6);
				lvHour.setAdapter(act.hourPicker);
				act.hourPicker.notifyDataSetChanged();
				act.hourPicker.notifyDataSetInvalidated();
				lvHour.setSelection(act.endHour + 23);
				// and min
				ListView lvMin = act.findViewById(R.id.list_min);
				lvMin.setOnScrollListener(act.timePickerHandler);
				act.minutePicker = new ArticleListAdapter(act, act.minuteItems, 6);
				lvMin.setAdapter(act.minutePicker);
				act.minutePicker.notifyDataSetChanged();
				act.minutePicker.notifyDataSetInvalidated();
				int j = 0;
				for (int k = 0; k < 6; k++) {
					if (act.endMinute == act.timeMinuteOptions[k]) {
						j = k;
						break;
					}
				}
				lvMin.setSelection(j + 5);
				break;
			}
			case 12: {
				NhWithActivity act = ((ScheduleCalendarFragment) ((ActivityBinder) target).target).host;
				// The fragment's host can be null, and then nothing is hidden.
				if (act != null) {
					act.hideLoadingView();
				}
				break;
			}
			case 13:
				((ScheduleMembersCallback) target).activity.hideOverlay();
				break;
			case 14: {
				ActionClickListener param = (ActionClickListener) target;
				ScheduleViewActivity activity2 = (ScheduleViewActivity) param.target;
				View dateInfoLayout = (View) param.payload;
				RequestParams p = new RequestParams();
				// The credentials and calendar id are rendered into the URL through the format
				// string, not sent as a body.
				p.put("userId", NhWithApp.userId);
				p.put("deviceId", NhWithApp.deviceId);
				p.put("token", NhWithApp.instance.getStringSetting("token"));
				p.put(activity2.getString(R.string.key_schedule_calendar_id), activity2.schedule.calendarId);
				String url = String.format(activity2.getString(R.string.format_url_param), NhWithApp.apiBaseUrl,
						activity2.getString(R.string.api_schedule), p);
				// method 3: DELETE
				JsonObjectRequest req = new JsonObjectRequest(3, url, null,
						new ScheduleViewRef(activity2, dateInfoLayout, 15, false),
						new ActivityBinder(activity2, 29));
				// Success goes to a ScheduleViewRef built with kind 15 and the date layout, and
				// failure goes to an ActivityBinder with kind 29. The request uses the app-wide
				// retry policy and queue.
				req.setRetryPolicy(NhWithApp.retryPolicy);
				NhWithApp.requestQueue.add(req);
				break;
			}
			// Any kind above 14 falls through to here and needs a ScheduleViewRef target. It closes the
			// schedule screen with RESULT_OK.
			default:
				// The ScheduleViewActivity to close is read from the ref's secondary field.
				ScheduleViewActivity activity3 = (ScheduleViewActivity) ((ScheduleViewRef) target).secondary;
				activity3.setResult(Activity.RESULT_OK);
				activity3.onBackPressed();
				break;
		}
	}
}
