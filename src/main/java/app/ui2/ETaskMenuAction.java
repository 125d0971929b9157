/*
 * Carries out menu commands on the article view screen, chosen by the action code. Code 2 shows
 * the search bar, 1 goes back, 3 searches within the article and 0 fetches the article. Any other
 * code closes the search.
 */
package app.ui2;

import android.view.View;

import com.loopj.android.http.RequestParams;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.etask.ETaskItemViewActivity;

import network.JsonRequest;

public final class ETaskMenuAction implements Runnable {
	
	public final ETaskItemViewActivity activity;
	public final int action;
	
	public ETaskMenuAction(ETaskItemViewActivity activity, int action) {
		this.action = action;
		this.activity = activity;
	}

	@Override
	public void run() {
		
		switch (action) {
		case 2:
			View searchView = activity.findViewById(R.id.layout_search);
		    if (searchView.getVisibility() != View.VISIBLE) {
		    	searchView.setVisibility(View.VISIBLE);
		    }
			break;
		case 1:
			activity.onBackPressed();
			break;
		case 3:
			ETaskItemViewActivity.searchInArticle(activity);
			break;
		default:
			activity.closeSearch();
			break;
		case 0:
			// The fetch sends the user id, device id, stored token and article id as parameters
			// formatted into the URL. It is queued as a GET request with the app's shared retry
			// policy.
			RequestParams postBody = new RequestParams();
			postBody.put("userId", NhWithApp.userId);
			postBody.put("deviceId", NhWithApp.deviceId);
			postBody.put("token", NhWithApp.instance
					.getStringSetting("token"));
			postBody.put("articleId", activity.articleId);
			
			String path = activity.getString(R.string.api_post_item);
			String url = String.format(activity.getString(R.string.format_url_param), 
					NhWithApp.apiBaseUrl, path, postBody);
			// method 0 is a GET request
			JsonRequest jsonRequest = new JsonRequest(0, url, null 
					, new ArticleContentListener(activity), new ArticleContentListener(activity));
			jsonRequest.setRetryPolicy(NhWithApp.retryPolicy);
			NhWithApp.requestQueue.add(jsonRequest);
			break;
		}
	}

}
