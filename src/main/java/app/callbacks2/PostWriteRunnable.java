/*
 * Either finishes the post editor or asks the server to delete a file. Kind 0 hides the overlay
 * and sends the edit result. Any other kind POSTs a JSON body with the user id and the activity's
 * pendingSelectionText to the file delete API, and PostWriteCallback kinds 4 and 5 handle success
 * and error.
 */
package app.callbacks2;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.posts.PostWriteActivity;

import com.android.volley.toolbox.JsonObjectRequest;
import util.UrlBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public final class PostWriteRunnable implements Runnable {
	public final int kind;
	public final PostWriteCallback owner;
	public PostWriteRunnable(PostWriteCallback activity, int which) {
		kind = which;
		owner = activity;
	}

	@Override
	public void run() {
		if (kind == 0) {
			owner.activity.hideOverlay();
			PostWriteActivity.sendEditResultAndFinish(owner.activity);
		} else {
			PostWriteActivity self = owner.activity;
			JSONObject p = new JSONObject();
			try {
				p.put(self.getString(R.string.param_user_id), NhWithApp.userId);
				p.put(self.getString(R.string.tag_vid), self.pendingSelectionText);
			} catch (JSONException e) {
				// If the body cannot be built, no request is sent: the overlay is hidden, an error
				// toast is shown, and a PostWriteAction of kind 21 runs 200 ms later.
				self.hideOverlay();
				NhWithApp.showToast(self.getString(R.string.error_device_info));
				self.handler.postDelayed(new PostWriteAction(self, 21), 200);
				e.printStackTrace();
				return;
			}
			String url = UrlBuilder.build("https://www.app-docs.example", self.getString(R.string.api_file_delete));
			// method 1: POST
			JsonObjectRequest request = new JsonObjectRequest(1, url, p,
					new PostWriteCallback(self, 4), new PostWriteCallback(self, 5));
			request.setRetryPolicy(NhWithApp.retryPolicy);
			NhWithApp.requestQueue.add(request);
		}
	}
}
