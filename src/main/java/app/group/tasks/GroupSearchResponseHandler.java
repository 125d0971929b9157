/*
 * Handles Volley responses for group search. Each result is parsed into ResponseGroupList, its
 * records are appended to the activity's searchResults, and searchOffset is advanced for paging.
 * The first page (offset 0) installs a new GroupListAdapter, while later pages only notify the
 * existing adapter and post a scroll runnable. Errors hide loading and show a timeout toast.
 */
package app.group.tasks;

import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ResponseGroupList;
import com.brisabex.with.group.GroupSearchActivity;
import com.brisabex.with.view.HeightResizeListView;

import org.json.JSONObject;

import util.JsonMapperProvider;

public final class GroupSearchResponseHandler implements Response.Listener<JSONObject>, Response.ErrorListener {

    public final GroupSearchActivity activity;

    public GroupSearchResponseHandler(GroupSearchActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response)
    {
        final GroupSearchActivity activity = this.activity;
        final Gson jsonMapper = JsonMapperProvider.getMapper();
        final ResponseGroupList groupList;
        try {
            // A parse failure hides loading, shows a toast and stops before any state changes.
            groupList = (ResponseGroupList) jsonMapper.fromJson(response.toString(), ResponseGroupList.class);
        } catch (JsonSyntaxException e) {
            activity.hideLoading();
            NhWithApp.showToast("requestGroups: groups response json error");
            e.printStackTrace();
            return;
        }
        // A server-reported failure shows its message toast only when a message is present.
        if(!groupList.success) {
            activity.hideLoading();
            if(groupList.message != null) {
                NhWithApp.showToast(groupList.message);
            }
            return;
        }
        // A token in the response replaces the stored one.
        if(groupList.token != null)
        {
            NhWithApp.instance.putStringSetting("token", groupList.token);
        }
        activity.searchPreTotal = groupList.total;
        //검색데이터 적용 ====================
        if(groupList.records == null)
        {
            activity.resultCount = 0;
        }
        else
        {
            activity.resultCount = groupList.records.size();
        }

        if(activity.resultCount > 0) {
            activity.searchResults.addAll(groupList.records);
        }
        // Offset 0 means this is the first page, so a fresh adapter is bound to searchResults.
        if(activity.searchOffset == 0) {

            HeightResizeListView listScraps = activity.findViewById(R.id.list_group);
            GroupListAdapter adapter = new GroupListAdapter(activity, activity.searchResults);
            listScraps.setAdapter(adapter);
            listScraps.setOnTouchListener(activity);
            adapter.notifyDataSetChanged();
            adapter.notifyDataSetInvalidated();
        }
        else
        {
            HeightResizeListView listScraps = activity.findViewById(R.id.list_group);
            GroupListAdapter adapter = (GroupListAdapter)listScraps.getAdapter();
            if(adapter != null) {
                adapter.notifyDataSetChanged();
                adapter.notifyDataSetInvalidated();
            }
            // Scroll runnable 0 runs after 20 ms only on later pages, while runnable 1 after 100
            // ms runs on every successful response.
            activity.handler.postDelayed(new GroupSearchScrollRunnable(this, 0), 20);
        }

        // Example: an offset of 20 with 10 new records becomes 30, which is the start of the next
        // page.
        activity.searchOffset += activity.resultCount;
        activity.handler.postDelayed(new GroupSearchScrollRunnable(this, 1), 100);

        if (groupList.records != null) {
            // The records were already copied into searchResults by addAll, so clearing this list
            // does not empty the adapter's data.
            groupList.records.clear();
            groupList.records = null;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        GroupSearchActivity activity = this.activity;
        activity.hideLoading();
        NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
    }
}
