/*
 * Takes the JSON reply of an area search, parses it with the shared Gson mapper into a
 * ResponseStringList, and either reports failure or swaps the activity from the map to a result
 * list. On success it installs a new ArticleListAdapter over the returned strings, hides
 * layout_map, shows the result panel, back arrow and area label, clears the zoom image, and posts
 * UiActionRunnable mode 4 after 200 ms. Failures hide progress and toast data_error for
 * unparseable input, or the server message otherwise.
 */
package app.handlers;

import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter2.ArticleListAdapter;
import util.JsonMapperProvider;
import app.message.UiActionRunnable;
import network.ErrorListener;
import network.ResponseListener;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ResponseStringList;
import com.brisabex.with.more.AreaSearchActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public final class AreaSearchResponseHandler implements ResponseListener, ErrorListener {
	public final int mode;
	public final AreaSearchActivity activity;

	public AreaSearchResponseHandler(AreaSearchActivity activity, int mode) {
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public void onResponse(JSONObject response) {
		Gson mapper = JsonMapperProvider.getMapper();
		// Stays null when parsing throws, which the check below turns into the data_error toast.
		ResponseStringList object = null;
		try {
			object = mapper.fromJson(response.toString(), ResponseStringList.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}

		if (object == null) {
			activity.hideProgress();
			NhWithApp.showAppToast(activity.getString(R.string.data_error));
		} else {
			// On success false, progress is hidden and a toast appears only if the server sent a
			// message; a null message gives no feedback beyond the hidden progress.
			if (!object.success) {
				activity.hideProgress();

				String message = object.message;
				if (message != null) {
					NhWithApp.showToast(message);
				}
			} else {
				ArrayList<String> list = object.records;

				// A fresh adapter replaces any earlier one in areaAdapter, so each search result
				// starts from its own list rather than appending.
				activity.areaAdapter = new ArticleListAdapter(activity, list, 5);
				((ListView) activity.findViewById(R.id.list_area)).setAdapter(activity.areaAdapter);
				activity.areaAdapter.notifyDataSetChanged();
				activity.areaAdapter.notifyDataSetInvalidated();

				activity.findViewById(R.id.layout_map).setVisibility(View.GONE);
				activity.findViewById(R.id.layout_result).setVisibility(View.VISIBLE);
				activity.findViewById(R.id.iv_prev_level).setVisibility(View.VISIBLE);

				TextView label = (TextView) activity.findViewById(R.id.tv_area);
				label.setVisibility(View.VISIBLE);
				label.setText(activity.areaName);

				// Color 0 is fully transparent, so this removes the region map image that a zoom
				// action set on v_zoom_in.
				activity.findViewById(R.id.v_zoom_in).setBackgroundColor(0);
				activity.resetZoomIn();

				// hideProgress is not called on this path; the UiActionRunnable with mode 4
				// receives this handler and runs 200 ms later.
				activity.handler.postDelayed(new UiActionRunnable(this, 4), 200L);
			}
		}
	}

	@Override
	public void onError() {
		// Both branches hide progress and show the same timeout toast, so mode does not change the
		// outcome.
		switch (mode) {
		case 1:
			activity.hideProgress();
			NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
			break;
		default:
			activity.hideProgress();
			NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
			break;
		}
	}
}
