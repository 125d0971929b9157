/*
 * Handles the poll evaluation response for a PollResultActivity, and later the taps on its result
 * rows. onResponse parses the JSON with Gson, shows any server message and saves a renewed token.
 * When the record has an evaluation list, it sums the vote counts, writes the total label and
 * installs a PollResultAdapter. The adapter gets a fresh instance of this class as its click
 * listener, so row taps come back through onItemClick.
 */
package app.callbacks2;

import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import android.view.View;
import android.widget.TextView;

import app.ui.ItemClickListener;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ResponsePollEvaluation;
import com.brisabex.with.posts.PollResultActivity;

import util.JsonMapperProvider;
import org.json.JSONObject;

public final class PollEvaluationListener implements Response.Listener<JSONObject>, Response.ErrorListener, ItemClickListener {
	public final PollResultActivity activity;
	public PollEvaluationListener(PollResultActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(JSONObject response) {
		// map to object
		Gson mapper = JsonMapperProvider.getMapper();
		ResponsePollEvaluation user;
		try {
			user = (ResponsePollEvaluation) mapper.fromJson(response.toString(), ResponsePollEvaluation.class);
		} catch (JsonSyntaxException e) {
			NhWithApp.showToast("requestPollEvaluation: users response json error");
			e.printStackTrace();
			// A malformed body stops here after a toast, and the activity's evaluation and list
			// stay unchanged.
			return; // ignore
		}
		// message
		if (user.message != null) {
			NhWithApp.showToast(user.message);
		}
		// request OK
		if (user.success) {
			// update token
			String token = user.token;
			if (token != null) {
				NhWithApp.instance.putStringSetting("token", token);
			}
			// show
			activity.evaluation = user.record;
			// A null record or list leaves the label and list untouched, even though evaluation
			// has already been replaced. When success is false, only the message toast has any
			// effect.
			if (activity.evaluation != null && activity.evaluation.evaluation != null) {
				int all = 0;
				int i = 0;
				while (i < activity.evaluation.evaluation.size()) {
					try {
						all += activity.evaluation.evaluation.get(i).count;
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
						break;
					}
					i ++;
				}
				TextView allHead = activity.findViewById(R.id.tv_poll_count);
				// Totals of 0 or 1 use the singular format and 2 or more the plural one; counts of
				// 3 and 1 give 4 and the plural text.
				if (all < 2) {
					allHead.setText(String.format(activity.getString(R.string.format_vote_count), all));
				} else {
					allHead.setText(String.format(activity.getString(R.string.format_vote_counts), all));
				}
				PollResultAdapter adapter = new PollResultAdapter(activity, activity.evaluation.evaluation);
				// Rows accept clicks only when the activity's chamyeoOpen flag is set.
				adapter.clickable = activity.chamyeoOpen;
				adapter.totalCount = all;
				adapter.listener = new PollEvaluationListener(activity); // receive click event
				activity.listView.setAdapter(adapter);
			}
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// On a network error the overlay is removed before the timeout toast, so the screen does
		// not stay blocked.
		activity.hideOverlay();
		NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
	}

	@Override
	public void onItemClick(View view, int position) {
		int id = view.getId();
		if (id == R.id.iv_members || id == R.id.tv_count) {
			// Only taps on the iv_members or tv_count views are acted on. The work is posted 10 ms
			// later as an ActionRunnable of kind 0 that carries the row position.
			view.postDelayed(new ActionRunnable(this, position, 0), 10);
		}
	}
}
