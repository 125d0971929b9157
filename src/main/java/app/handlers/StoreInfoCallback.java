/*
 * Handles the group-info response for a WebLinkActivity. The JSON is parsed with the shared Gson
 * mapper into a ResponseGroup, and any refreshed token is saved. When the group uses a store with
 * a URL, FileWebViewActivity starts with that URL, POST data built from the group, and a title.
 * Every other outcome ends in a toast: unparsable data, a false success flag, a group without a
 * store, or a network error reported through onError.
 */
package app.handlers;

import com.google.gson.Gson;
import android.content.Context;
import android.content.Intent;

import util.JsonMapperProvider;
import com.google.gson.JsonParseException;
import network.ErrorListener;
import network.ResponseListener;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.GroupItem;
import com.brisabex.with.data.ResponseGroup;
import com.brisabex.with.more.WebLinkActivity;
import com.brisabex.with.posts.FileWebViewActivity;

import org.json.JSONObject;

public final class StoreInfoCallback implements ResponseListener, ErrorListener {
    public final WebLinkActivity activity;

    public StoreInfoCallback(WebLinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(final JSONObject response) {
        final Context context = this.activity;
        final Gson mapper = JsonMapperProvider.getMapper();
        ResponseGroup data = null;
        String exp_message;
        try {
            // On JsonParseException or OutOfMemoryError a specific toast is shown and data stays
            // null, so the generic store_info_error toast below follows as a second toast.
            data = (ResponseGroup) mapper.fromJson(response.toString(), ResponseGroup.class);
        } catch (final JsonParseException ex) {
            exp_message = context.getString(R.string.data_error);
            NhWithApp.showToast(exp_message);
            ex.printStackTrace();
        } catch (final OutOfMemoryError ex) {
            exp_message = context.getString(R.string.out_of_memory);
            NhWithApp.showToast(exp_message);
            ex.printStackTrace();
        }
        if (data == null) {
            NhWithApp.showToast(context.getString(R.string.store_info_error));
        } else if (data.success) {
            final String update_token = data.token;
            // A null token leaves the stored one in place; otherwise the new token is saved before
            // the record is examined.
            if (update_token != null) {
                NhWithApp.instance.putStringSetting("token", update_token);
            }
            final GroupItem item = data.record;
            // useStore being false and a null storeUrl both lead to the same store_info_none
            // toast.
            if (item.useStore) {
                if (item.storeUrl == null) {
                    NhWithApp.showToast(context.getString(R.string.store_info_none));
                } else {
                    // 지정된 사용자 정보 값 POST 전달
                    final String path_key = context.getString(R.string.recommend_url);
                    final String path_value = item.storeUrl;
                    final int i_status = WebLinkActivity.DEFAULT_REQUEST;
                    final Intent store_intent = new Intent(context,
                                                           FileWebViewActivity.class);
                    // The URL goes under the recommend_url key and the POST body under
                    // recommend_url_post_data, the same keys WebLinkActionTask uses to open the
                    // PDF viewer.
                    store_intent.putExtra(path_key, path_value);
                    final String post_key = context.getString(R.string.recommend_url_post_data);
                    final String post_value = NhWithApp.instance.buildGroupQuery(null, item.groupId,
                                                                                 item.userId, item.groupName);
                    store_intent.putExtra(post_key, post_value);
                    final String name_key = context.getString(R.string.key_user_name);
                    final String store_name = item.groupName;
                    final String prefix_value = context.getString(R.string.format_store_name);
                    // A null group name falls back to the banner_detail_view text; either value is
                    // then passed through the format_store_name pattern.
                    final String name_value = String.format(prefix_value, (store_name == null) ? context.getString(
                            R.string.banner_detail_view) : store_name);
                    store_intent.putExtra(name_key, name_value);
                    context.startActivity(store_intent);
                }
            } else {
                NhWithApp.showToast(context.getString(R.string.store_info_none));
            }
        } else {
            final String message_value = data.message;
            // A failure without a message shows the generic error text; otherwise the server's
            // message is shown as it is.
            if (message_value == null) {
                NhWithApp.showToast(context.getString(R.string.store_info_error));
            } else {
                NhWithApp.showToast(message_value);
            }
        }
    }

    @Override
    public void onError() {
        // Every network error is reported as a timeout, whatever its cause.
        NhWithApp.showToast(this.activity.getString(R.string.http_timeout_error));
    }
}
