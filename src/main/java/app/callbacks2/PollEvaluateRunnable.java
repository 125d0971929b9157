/*
 * Either loads the poll evaluation for the activity's article or closes the activity, depending on
 * kind. Kind 0 sends a GET whose query is built from the user id, device id, saved token, article
 * id and the fixed evalType POLL. Any other kind calls onBackPressed.
 */
package app.callbacks2;

import com.loopj.android.http.RequestParams;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.posts.PollResultActivity;

import com.android.volley.toolbox.JsonObjectRequest;

public final class PollEvaluateRunnable implements Runnable {
	public final int kind;
	public final PollResultActivity activity;
	public PollEvaluateRunnable(PollResultActivity ra, int which) {
		kind = which;
		activity = ra;
	}

	@Override
	public void run() {
		if (kind == 0) {
			RequestParams params = new RequestParams();
			params.put("userId", NhWithApp.userId);
			params.put("deviceId", NhWithApp.deviceId);
			params.put("token", NhWithApp.instance.getStringSetting("token"));
			params.put("articleId", activity.articleId);
			params.put("evalType", "POLL");
			String uri = String.format(activity.getString(R.string.format_url_param), NhWithApp.apiBaseUrl,
					activity.getString(R.string.api_post_evaluate), params);
			// method 0: GET
			JsonObjectRequest req = new JsonObjectRequest(0, uri, null,
					new PollEvaluationListener(activity), new PollEvaluationListener(activity));
			// Two separate PollEvaluationListener instances handle the parsed response and the
			// network error.
			req.setRetryPolicy(NhWithApp.retryPolicy);
			NhWithApp.requestQueue.add(req);
		} else {
			activity.onBackPressed();
		}
	}
}
