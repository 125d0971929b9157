/*
 * Runs one popup-screen action on a PopupActivity, chosen by the action code: 0 goes back, 1 posts
 * the ids of the listed popups to the close API, 2 advances to the next popup and updates the
 * indicators, 3 clears Glide's disk cache, and any other code opens the current popup's link. The
 * close request's outcome comes back through PopupCloseListener. Link handling reads the popup at
 * activity.currentIndex and picks a target by URL prefix or marker: an article, a banner, a group
 * board, an external browser link, or an in-app web screen. The task reads and writes the
 * activity's public fields directly.
 */
package app.home;

import com.google.gson.Gson;
import com.android.volley.toolbox.JsonObjectRequest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.Popup;
import com.brisabex.with.data.PostItem;
import com.brisabex.with.group.FarmHouseActivity;
import com.brisabex.with.group.GroupActivity;
import com.brisabex.with.group.GroupMarketActivity;
import com.brisabex.with.group.GroupTweetActivity;
import com.brisabex.with.group.GroupsActivity;
import com.brisabex.with.home.PopupActivity;
import com.brisabex.with.more.WebLinkActivity;
import com.brisabex.with.posts.BannerViewActivity;
import com.brisabex.with.posts.FileWebViewActivity;
import com.brisabex.with.posts.PostViewActivity;

import java.util.ArrayList;

import util.JsonMapperProvider;
import util.UrlBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PopupActionTask implements Runnable {

    public final PopupActivity activity;
    public final int action;
    public PopupActionTask(PopupActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void run() {
        switch (action) {
            // Builds the close request body from userId, deviceId, the stored token and, under a
            // key read from resources, an array holding the articleId of each popup in listPopup.
            case 1:
                JSONObject reqJson = new JSONObject();
                JSONArray jArray = new JSONArray();
                ArrayList<Popup> items = activity.popUps.listPopup;
                for (Popup item : items) {
                    jArray.put(item.articleId);
                }
                try {
                    reqJson.put("userId", NhWithApp.userId);
                    reqJson.put("deviceId", NhWithApp.deviceId);
                    reqJson.put("token", NhWithApp.instance.getStringSetting("token"));
                    reqJson.put(activity.getString(R.string.popup_ids), jArray);
                } catch (JSONException e) {
                    NhWithApp.showToast(activity.getString(R.string.error_device_info));
                    e.printStackTrace();
                    return;
                }

                String url = UrlBuilder.build(NhWithApp.apiBaseUrl,
                        activity.getString(R.string.api_popup_close));
                // Method 1 is POST in Volley; separate PopupCloseListener objects take the success
                // and error callbacks, and the resource tag marks the request in the shared queue.
                JsonObjectRequest request = new JsonObjectRequest(1, url, reqJson,
                        new PopupCloseListener(activity), new PopupCloseListener(activity));
                request.setRetryPolicy(NhWithApp.retryPolicy);
                request.setTag(activity.getString(R.string.tag_pop_up_close));
                NhWithApp.requestQueue.add(request);
                // JsonObjectRequest serializes reqJson into its body in its constructor, so
                // emptying jArray here does not change what is sent.
                while (jArray.length() != 0) {
                    jArray.remove(0);
                }
                break;

            case 2:
                TextView[] views = activity.indicatorViews;
                // Moves one step forward: with popupCount 3 and currentIndex 1 the index becomes
                // 2, that popup is shown and only indicator 2 is selected; from index 2 it would
                // reach 3, be stepped back to 2, and nothing changes.
                activity.currentIndex++;
                if (activity.currentIndex >= activity.popupCount){
                    activity.currentIndex--;
                } else {
                    activity.showCurrentPopup();
                    // indicatorViews is read from index 0 up to popupCount - 1, so it needs at
                    // least popupCount entries.
                    for (int i=0; i< activity.popupCount; i++){
                        if (i==activity.currentIndex){
                            views[i].setSelected(true);
                        } else {
                            views[i].setSelected(false);
                        }
                    }
                }
                break;

            case 3:
                // Glide requires clearDiskCache to be called off the main thread, so code 3 has to
                // run on a background thread.
                Glide.get(activity).clearDiskCache();
                break;

            // Any code other than 0 to 3 opens the link of the popup at currentIndex; case 0 still
            // matches 0 even though it is written after default.
            default:
                if (activity.popUps == null || activity.popUps.listPopup == null || activity.popUps.listPopup.isEmpty()) {
                    break;
                }

                Popup popup;
                // A currentIndex outside the list ends the task quietly after printing the stack
                // trace.
                try {
                    popup = activity.popUps.listPopup.get(activity.currentIndex);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    return;
                }
                if (popup.url == null){
                    break;
                }

                if (popup.url.startsWith("article://?")) {
                    if (popup.url.contains("articleId")) {
                        PostItem item = new PostItem();
                        item.articleId = popup.url.substring(popup.url.indexOf("articleId") + 10);
                        Intent intent = new Intent(activity, PostViewActivity.class);
                        Gson jsonMapper = new Gson();
                        String jsonPostItem = jsonMapper.toJson(item);
                        intent.putExtra(activity.getString(R.string.key_item_post), jsonPostItem);
                        activity.startActivity(intent);
                    }
                    break;
                }

                // Banner links use the same extraction but pass the raw id string under articleId
                // instead of a serialized PostItem.
                if (popup.url.startsWith("banner://?")) {
                    if (popup.url.contains("articleId")) {
                        String id = popup.url.substring(popup.url.indexOf("articleId") + 10);
                        Intent intent = new Intent(activity, BannerViewActivity.class);
                        intent.putExtra("articleId", id);
                        activity.startActivity(intent);
                    }
                    break;
                }

                // getQueryParameter throws UnsupportedOperationException for a non-hierarchical
                // URI; that is caught and treated like a missing value, so such a link opens
                // nothing.
                if (popup.url.startsWith("group")) {
                    Uri uri = Uri.parse(popup.url);

                    String groupId = null;
                    try {
                        groupId = uri.getQueryParameter("groupId");
                    } catch (UnsupportedOperationException e) {
                        e.printStackTrace();
                    }
                    if (groupId != null) {
                        String groupType = null;
                        try {
                            groupType = uri.getQueryParameter("boardType");
                        } catch (UnsupportedOperationException e) {
                            e.printStackTrace();
                        }
                        // Without boardType no screen opens, even when groupId is present.
                        if (groupType != null) {
                            // The farm board opens its fixed screen with a URL from resources and
                            // does not receive the groupId.
                            if ("WITHFARM".equals(groupType)) {
                                Intent intent = new Intent(activity, FarmHouseActivity.class);
                                intent.putExtra(activity.getString(R.string.farm_temp), false);
                                intent.putExtra(activity.getString(R.string.recommend_url), activity.getString(R.string.url_farm_up));
                                try {
                                    activity.startActivity(intent);
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                }
                            } else if ("WITHHOME".equals(groupType) || "NACF".equals(groupType)) {
                                Intent intent = new Intent(activity, GroupsActivity.class);
                                intent.putExtra("groupId", groupId);
                                try {
                                    activity.startActivity(intent);
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // MARKET and WLOG have their own screens; every other board type
                                // falls back to GroupActivity, and each gets the groupId.
                                Intent intent;
                                if ("MARKET".equals(groupType)) {
                                    intent = new Intent(activity, GroupMarketActivity.class);
                                } else if ("WLOG".equals(groupType)) {
                                    intent = new Intent(activity, GroupTweetActivity.class);
                                } else {
                                    intent = new Intent(activity, GroupActivity.class);
                                }

                                intent.putExtra("groupId", groupId);
                                try {
                                    activity.startActivity(intent);
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    break;
                }

                if (popup.url.startsWith("opens")) {
                    String url2 = "https" + popup.url.substring("opens".length());
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url2));
                    activity.startActivity(intent);
                    NhWithApp.instance.incrementActivityCount();
                    activity.pendingRefresh = true;
                    break;
                }

                if (popup.url.startsWith("open")) {
                    String url2 = "http" + popup.url.substring("open".length());
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url2));
                    activity.startActivity(intent);
                    NhWithApp.instance.incrementActivityCount();
                    activity.pendingRefresh = true;
                    break;
                }

                // "@nv" in the link hides the web view header
                boolean userAgreed;
                String url3;
                // Removing every @nv first keeps it out of both the URL tested for @info markers
                // below and the URL handed on.
                if (popup.url.contains("@nv")) {
                    url3 = popup.url.replace("@nv", "");
                    userAgreed = false;
                } else {
                    url3 = popup.url;
                    userAgreed = true;
                }
                Intent intent;
                // Links with an @info marker open FileWebViewActivity with a query that
                // buildUserQuery makes from the popup's articleId, and the marker's position
                // decides how that query travels; a trailing @info is cut off (5 characters) and
                // the query goes as separate post data.
                if (url3.contains("@info")) {
                    String postData = NhWithApp.instance.buildUserQuery(popup.articleId);
                    intent = new Intent(activity, FileWebViewActivity.class);
                    if (url3.endsWith("@info")) {
                        String value = url3.substring(0, url3.length()-5);
                        intent.putExtra(activity.getString(R.string.recommend_url), value);
                        intent.putExtra(activity.getString(R.string.recommend_url_post_data), postData);
                    } else if (url3.endsWith("@infog")) {
                        String key = activity.getString(R.string.recommend_url);
                        JsonMapperProvider.putJoinedExtra(JsonMapperProvider.trimEnd(url3, 6, 0), "?", postData, intent, key);
                    } else if (url3.contains("@infog")) {
                        int phoneIdx = url3.indexOf("@infog");
                        String addr = url3.substring(0, phoneIdx);
                        String tail = url3.substring(phoneIdx+6);
                        String url4 = String.format(activity.getString(R.string.format_url_direct), addr, postData, tail);
                        intent.putExtra(activity.getString(R.string.recommend_url), url4);
                    } else {
                        String url4 = url3.replace("@info","");
                        intent.putExtra(activity.getString(R.string.recommend_url), url4);
                        intent.putExtra(activity.getString(R.string.recommend_url_post_data), postData);
                    }
                } else {
                    // Links with no marker open the generic web link screen with the URL as is.
                    intent = new Intent(activity, WebLinkActivity.class);
                    intent.putExtra(activity.getString(R.string.recommend_url), url3);
                }
                // Both screens get the same title extra and the header flag derived from @nv.
                intent.putExtra(activity.getString(R.string.key_user_name), activity.getString(R.string.banner_detail_view));
                intent.putExtra(activity.getString(R.string.web_header_view), userAgreed);
                // A failed start is only printed, so the popup screen stays as it was.
                try {
                    activity.startActivity(intent);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;

            case 0:
                activity.onBackPressed();
                break;
        }
    }

}
