/*
 * Handles Volley responses for post search; actionId changes only the error path, where 0 also
 * hides loading. A successful response is parsed into ResponseArticles and its records are
 * appended to activity.posts. On the first page an adapter is chosen: PostListAdapter in market
 * mode, PostListAdapter2 when a keyword is set, and otherwise app.home.PostListAdapter with new
 * marks off. Later pages only notify the existing adapter. listOffset then advances, the date
 * range is stored, and scroll tasks are scheduled.
 */
package app.group.tasks;

import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ResponseArticles;
import com.brisabex.with.group.PostSearchActivity;
import com.brisabex.with.view.HeightResizeListView;
import android.widget.BaseAdapter;

import org.json.JSONObject;

import util.JsonMapperProvider;

public final class PostSearchResponseHandler implements Response.ErrorListener, Response.Listener<JSONObject> {

    public final int actionId;
    public final PostSearchActivity activity;

    public PostSearchResponseHandler(PostSearchActivity activity, int actionId)
    {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        PostSearchActivity activity = this.activity;
        // Id 0 also hides loading; any other id only shows the timeout toast.
        switch(actionId)
        {
            case 0:
                activity.hideLoading();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                break;
            default:
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                break;
        }
    }

    @Override
    public void onResponse(JSONObject jsonObject)
    {
        ResponseArticles response = null;
        final Gson jsonMapper = JsonMapperProvider.getMapper();
        try {
            // A parse failure is only logged and leaves response null, which is then reported
            // below as a data error.
            response = (ResponseArticles) jsonMapper.fromJson(jsonObject.toString(), ResponseArticles.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        final PostSearchActivity activity = this.activity;
        //검색데이터 적용 ====================
        if(response == null)
        {
            activity.hideLoading();
            NhWithApp.showToast(activity.getString(R.string.data_error));
        }
        else if(!response.success)
        {
            activity.hideLoading();
            if(response.message != null) {
                NhWithApp.showToast(response.message);
            }
        }
        else
        {
            if(response.token != null)
            {
                NhWithApp.instance.putStringSetting("token", response.token);
            }
            // Null records hide loading and return without touching offsets, date fields or the
            // list.
            if(response.records == null)
            {
                activity.hideLoading();
                return;
            }
            else
            {
                // requestedPage takes the server's total, and counter takes the size of this page.
                activity.requestedPage = response.total;
                activity.counter = response.records.size();

                if (activity.counter > 0) {
                    // If posts is null the records are not kept, but counter still advances
                    // listOffset below.
                    if (activity.posts != null) {
                        activity.posts.addAll(response.records);
                    }
                }

                if (activity.isMarket)
                {
                    // On the first page an adapter is set only when posts is non-empty, so an
                    // empty first page leaves whatever adapter the list already has.
                    if(activity.listOffset == 0) {
                        if (activity.posts != null && activity.posts.isEmpty() == false) {
                            PostListAdapter adapter = new PostListAdapter(activity, activity.posts);
                            ((HeightResizeListView) activity.findViewById(R.id.list_article)).setAdapter(adapter);
                            adapter.notifyDataSetChanged();

                            adapter.notifyDataSetInvalidated();
                        }
                    }
                    else
                    {
                        ((BaseAdapter) ((HeightResizeListView) activity.findViewById(R.id.list_article)).getAdapter()).notifyDataSetChanged();
                        // On later pages the existing adapter is notified and PostSearchScrollTask
                        // 0 runs after 20 ms.
                        activity.handler.postDelayed(new PostSearchScrollTask(this, 0), 20);
                    }
                }
                else
                {
                    if(activity.listOffset == 0)
                    {
                        if (activity.posts != null && activity.posts.isEmpty() == false)
                        {
                            HeightResizeListView listBoards = activity.findViewById(R.id.list_article);
                            // A non-empty searchKeyword selects PostListAdapter2; with no keyword
                            // the home adapter is used instead.
                            if(activity.searchKeyword != null && activity.searchKeyword.isEmpty() == false ) {
                                PostListAdapter2 adapter = new PostListAdapter2(activity, activity.posts);
                                listBoards.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                                adapter.notifyDataSetInvalidated();
                            }
                            else {
                                app.home.PostListAdapter adapter = new app.home.PostListAdapter(activity, activity.posts);
                                adapter.showNewMark = false;
                                listBoards.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                                adapter.notifyDataSetInvalidated();
                            }
                        }
                    }
                    else
                    {
                        //초기화된 Adapter에 추가된 데이터 변경처리.
                        ((BaseAdapter) ((HeightResizeListView) activity.findViewById(R.id.list_article)).getAdapter()).notifyDataSetChanged();
                        // In the non-market case, later pages post PostSearchScrollTask 1 instead
                        // of 0.
                        activity.handler.postDelayed(new PostSearchScrollTask(this, 1), 20);
                    }
                }

                // Example: a listOffset of 0 with 15 records becomes 15, and loadedPage mirrors
                // that value.
                activity.listOffset += activity.counter;
                activity.loadedPage = activity.listOffset;

                // The range and current timestamps from the response are copied onto the activity.
                activity.fromDttm = response.fromDttm;
                activity.toDttm = response.toDttm;
                activity.currentDttm = response.currDttm;
                // Task 2 runs after 300 ms on every successful response that has records, in both
                // market and normal mode.
                activity.handler.postDelayed(new PostSearchScrollTask(this, 2), 300);

                if (response.records != null) {
                    // The records were already copied into posts by addAll, so clearing the
                    // response list leaves the adapters' data intact.
                    response.records.clear();
                }
            }
        }

    }
}
