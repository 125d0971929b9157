/*
 * Turns a dialog button click into a deferred UI action chosen by actionId. The constructor fixes
 * a target component, a payload and the id. onClick casts target or payload to the activity or
 * view its case expects, then hands that activity's UI thread, its handler or the view's queue a
 * runnable built from this listener and a sub-code. Case 3 instead queues a network request for
 * the home fragment. If actionId does not match the runtime types of target or payload, the click
 * fails with a ClassCastException.
 */
package app.callbacks;

import com.android.volley.toolbox.JsonObjectRequest;
import android.content.ComponentCallbacks;
import android.content.DialogInterface;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.brisabex.with.NhWithActivity;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.group.FarmHouseActivity;
import com.brisabex.with.home.GroupBoxesActivity;
import com.brisabex.with.member.GroupMemberActivity;
import com.brisabex.with.more.QRCodeActivity;
import com.brisabex.with.more.WebLinkActivity;
import com.brisabex.with.posts.FileWebViewActivity;
import com.brisabex.with.posts.PostWriteActivity;
import com.brisabex.with.posts.QRCodeReadActivity;
import com.brisabex.with.schedule.ScheduleViewActivity;

import app.ui.FontScaleActivity;
import app.group.tasks.TaskRunnable;
import app.home.HomeFragment;
import app.home.ApiResponseHandler;
import app.home.ActionRunner;
import app.message.UiActionRunnable;
import app.callbacks2.DeferredAction;
import app.callbacks2.ActivityDispatchRunnable;

/**
 * Dialog button listener; actionId selects what the click does with the target and payload.
 */
public final class ActionClickListener implements DialogInterface.OnClickListener {

	/**
	 * Picks the branch in onClick: ids 0 to 11 each have their own case, and any other value falls
	 * to the schedule-view branch.
	 */
	public final int actionId;
	/**
	 * Component whose concrete type must match the branch picked by actionId; cases 0 and 9 never
	 * read it and use the payload instead.
	 */
	public final ComponentCallbacks target;
	/**
	 * Extra value some branches cast directly: an activity in case 0, an article id String in case
	 * 3, a View in case 9 and the default; other cases leave it to the runnable, which receives
	 * this listener.
	 */
	public final Object payload;

	public ActionClickListener(ComponentCallbacks target, Object payload, int actionId) {
		this.actionId = actionId;
		this.target = target;
		this.payload = payload;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Every scheduled runnable gets this listener, so it can read target and payload later;
		// its second argument chooses what it does. The 10 ms posts run the action after the click
		// callback has returned.
		switch(this.actionId) {
			case 0:
				((NhWithActivity) this.payload).runOnUiThread(new DelayedTask(this, 0));
				return;
			case 1: {
				FontScaleActivity activity = (FarmHouseActivity) this.target;
				activity.handler.postDelayed(new DelayedTask(this, 20), 10L);
				return;
			}
			case 2: {
				FontScaleActivity activity = (GroupBoxesActivity) this.target;
				activity.handler.postDelayed(new TaskRunnable(this, 29), 10L);
				return;
			}
			case 3: {
				// request on the post item identified by the payload's article id
				HomeFragment fragment = (HomeFragment) this.target;
				// The payload must be a String here; it becomes the articleId parameter.
				String articleId = (String) this.payload;
				RequestParams params = new RequestParams();
				params.put("userId", NhWithApp.userId);
				params.put("deviceId", NhWithApp.deviceId);
				params.put("token", NhWithApp.instance.getStringSetting("token"));
				params.put("articleId", articleId);
				String format = fragment.getString(R.string.format_url_param);
				String api = fragment.getString(R.string.api_post_item);
				// The format resource receives the base URL, the API path and the params' string
				// form in that order, so its placeholders must match these three arguments.
				String url = String.format(format, NhWithApp.apiBaseUrl, api, params);
				// Method code 3 is Volley's DELETE; the handler with code 0 is the success
				// listener and the one with code 1 the error listener.
				JsonObjectRequest request = new JsonObjectRequest(3, url, null, new ApiResponseHandler(fragment, 0), new ApiResponseHandler(fragment, 1));
				// The shared retry policy must be set before the request is added to the queue.
				request.setRetryPolicy(NhWithApp.retryPolicy);
				NhWithApp.requestQueue.add(request);
				return;
			}
			case 4: {
				FontScaleActivity activity = (GroupMemberActivity) this.target;
				// Progress is hidden before the follow-up is posted, so the runnable runs with the
				// indicator already gone.
				activity.hideProgress();
				activity.handler.postDelayed(new ActionRunner(this, 14), 10L);
				return;
			}
			case 5: ((QRCodeActivity) this.target).handler.postDelayed(new UiActionRunnable(this, 22), 10L); return;
			case 6: ((WebLinkActivity) this.target).runOnUiThread(new UiActionRunnable(this, 25)); return;
			case 7: {
				FileWebViewActivity activity = (FileWebViewActivity) this.target;
				activity.hideProgress();
				activity.runOnUiThread(new DeferredAction(this, 3));
				return;
			}
			case 8: ((FileWebViewActivity) this.target).runOnUiThread(new DeferredAction(this, 7)); return;
			// Here the payload, not the target, must be a View; its own message queue runs the
			// action after 10 ms.
			case 9: ((View) this.payload).postDelayed(new DeferredAction(this, 13), 10L); return;
			case 10: {
				FontScaleActivity activity = (PostWriteActivity) this.target;
				activity.handler.postDelayed(new DeferredAction(this, 25), 10L);
				return;
			}
			case 11: ((QRCodeReadActivity) this.target).runOnUiThread(new ActivityDispatchRunnable(this, 3)); return;
			// Reached by any actionId outside 0 to 11; casts target to ScheduleViewActivity and
			// payload to View.
			default: {
				FontScaleActivity activity = (ScheduleViewActivity) this.target;
				activity.hideProgress();
				((View) this.payload).postDelayed(new ActivityDispatchRunnable(this, 14), 10L);
			}
		}
	}
}
