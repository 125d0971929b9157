/*
 * Handles one page of article search results for the search screen. Parsed records are appended to
 * the activity's searchResults, and offset advances by the number received. The first page gets a
 * new adapter, and later pages only refresh the existing one. Delayed ListUpdateAction tasks then
 * move the scroll position, hide progress and clear hasMore.
 */
package app.ui2;

import com.google.gson.Gson;
import android.os.Handler;

import com.google.gson.JsonParseException;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ResponseArticles;
import com.brisabex.with.etask.ETaskSearchActivity;
import com.brisabex.with.view.HeightResizeListView;

import util.JsonMapperProvider;

import network.ErrorListener;
import network.ResponseListener;

import app.adapter2.ArticleListAdapter;

import org.json.JSONObject;

public final class ArticleSearchListener implements ResponseListener, ErrorListener {
	
	public final ETaskSearchActivity activity;
	
	public ArticleSearchListener(ETaskSearchActivity activity) {
		this.activity = activity;
	}

    @Override
    public void onResponse(JSONObject response) {
        Gson mapper = JsonMapperProvider.getMapper();
        // Only JsonParseException is caught here; the data-error toast is shown below whenever the
        // result is null.
        ResponseArticles items = null;
        try {
            String str = response.toString();
            items = mapper.fromJson(str, ResponseArticles.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        if (items == null) {
            activity.hideProgress();
            NhWithApp.showToast(activity.getString(R.string.data_error));
            return;
        } else {
            if (!items.success) {
                activity.hideProgress();
                if (items.message != null) {
                    NhWithApp.showToast(items.message);
                }
                return;
            }
        }

        if (items.token != null) {
            NhWithApp.instance.putStringSetting("token", items.token);
        }

        if (items.records == null) {
            activity.hideProgress();
        } else {

            // preTotal is overwritten with the server's total on every page.
            activity.preTotal = items.total;
            int records = items.records.size();
            if (records > 0) {
                activity.searchResults.addAll(items.records);
            }
            // offset 0 marks the first page, so a new adapter is built over searchResults. Later
            // pages notify the adapter that is already set on the list.
            if (activity.offset == 0) {
                ArticleListAdapter adapter  = new ArticleListAdapter(activity,
                        activity.searchResults, 2);
                HeightResizeListView list = (HeightResizeListView) activity
                        .findViewById(R.id.list_article);
                list.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                adapter.notifyDataSetInvalidated();
            } else {
                HeightResizeListView list = (HeightResizeListView) activity
                        .findViewById(R.id.list_article);
                ((ArticleListAdapter) list.getAdapter()).notifyDataSetChanged();
                Handler handler = activity.handler;
                // After 20 ms, ListUpdateAction case 0 moves the selection one row past the first
                // visible row.
                handler.postDelayed(new ListUpdateAction(this, 0), 20);
            }

            // Example: an offset of 20 plus 10 records gives 30, and a page with zero records
            // leaves the offset unchanged.
            activity.offset = activity.offset + records;
            // After 200 ms, ListUpdateAction's default case hides progress and sets hasMore to
            // false.
            activity.handler.postDelayed(new ListUpdateAction(this, 1), 200);
            // clear the list
            if (items.records != null) {
                items.records.clear();
            }
        }
    }

    /**
     * On a timeout or network error, progress is hidden and the timeout message is shown.
     */
    @Override
    public void onError() {
        activity.hideProgress();
        NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
    }
}
