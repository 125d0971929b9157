/*
 * Runs one of several UI tasks on a HomeFragment, picked by kind: hiding the host activity's
 * loading view, passing session details to a page through JavaScript, opening pending popups,
 * queuing banner and menu requests, clearing Glide's disk cache, scrolling a page up, or advancing
 * the banner carousel. Kinds 2, 4, 5 and 8 all forward to HomeFragment.handleScheduledTask.
 * Branches read and write the fragment's fields and views directly, so the task belongs on the
 * main thread. The carousel branch reposts refreshRunnable on HomeFragment.handler every 5 seconds
 * while savedItems is non-null.
 */
package app.home;

import com.google.gson.Gson;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.brisabex.with.NhWithActivity;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.Banner;
import com.brisabex.with.data.PopUps;
import com.brisabex.with.home.PopupActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.json.JsonResponseListener;
import network.JsonRequest;
import util.JsonMapperProvider;
import util.UrlBuilder;

public final class HomeTask2 implements Runnable {
    
    /**
     * Selects the branch of run; any value above 10 falls to the banner rotation in the default
     * branch.
     */
    public final int kind;
    public final HomeFragment fragment;
    
    public HomeTask2(HomeFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }
    
    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // Kind 0 hides the loading view only when homeActivity is set; otherwise it does
                // nothing.
                NhWithActivity nhWithActivity = fragment.homeActivity;
                if (nhWithActivity != null) {
                    nhWithActivity.hideLoadingView();
                    return;
                }
                return;
            }
            case 1: {
                HomeFragment homeFragment = fragment;
                // Kind 1 sends user, device and token details to the page; a JSONException
                // abandons the call before any WebView is touched.
                JSONObject info = new JSONObject();
                try {
                    info.put("type", "info");
                    info.put(homeFragment.getString(R.string.param_user_id), NhWithApp.userId);
                    info.put("did", NhWithApp.deviceId);
                    // A missing token is sent as an empty string rather than omitted.
                    info.put("tk", NhWithApp.instance.getStringSettingOrDefault("token", ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                String json = info.toString();
                try {
                    // quote turns the JSON text into a double-quoted string literal with inner
                    // quotes escaped, so {"type":"info",...} reaches setInfo as one string
                    // argument, "{\"type\":\"info\",...}", not as an object literal.
                    json = JSONObject.quote(json);
                } catch (Exception e) {
                    StringBuilder sb = new StringBuilder("'");
                    sb.append(json.replace("'", "\\'"));
                    sb.append("'");
                    json = sb.toString();
                }
                String script = JsonMapperProvider.concat3("javascript:setInfo(", json, ");");
                // getView() is null before the view is created or after it is destroyed, so the
                // contents view is looked up only while the view exists.
                WebView contentsWebView = homeFragment.getView() == null ? null : (WebView) homeFragment.getView().findViewById(R.id.wv_contents);
                // The fullscreen WebView takes precedence; the contents view is used only when
                // fullscreenWebView is null, and with neither the script is dropped.
                WebView targetWebView = homeFragment.fullscreenWebView;
                if (targetWebView == null) {
                    targetWebView = contentsWebView;
                }
                if (targetWebView != null) {
                    targetWebView.evaluateJavascript(script, null);
                }
                return;
            }
            case 2: {
                HomeFragment.handleScheduledTask(fragment);
                return;
            }
            case 3: {
                HomeFragment homeFragment = fragment;
                // Kind 3 opens PopupActivity only when neither sessionFlagB nor resumeCheckPending
                // is set and pendingList has entries.
                if (!NhWithApp.sessionFlagB && !NhWithApp.resumeCheckPending) {
                    ArrayList popupList = homeFragment.pendingList;
                    if (popupList != null && !popupList.isEmpty()) {
                        FragmentActivity activity = homeFragment.getActivity();
                        if (activity != null) {
                            Intent intent = new Intent(activity, PopupActivity.class);
                            PopUps popUps = new PopUps();
                            popUps.listPopup = homeFragment.pendingList;
                            // The list travels as the JSON of a PopUps wrapper under the
                            // key_item_popup key, so PopupActivity must read the same key.
                            intent.putExtra(homeFragment.getString(R.string.key_item_popup), new Gson().toJson(popUps));
                            try {
                                homeFragment.startActivity(intent);
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                            // resumeCheckPending blocks later kind 3 runs until other code clears
                            // it, and nulling pendingList keeps the same popups from being shown
                            // twice.
                            NhWithApp.resumeCheckPending = true;
                            homeFragment.pendingList.clear();
                            homeFragment.pendingList = null;
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            case 4: {
                HomeFragment.handleScheduledTask(fragment);
                return;
            }
            case 5: {
                HomeFragment.handleScheduledTask(fragment);
                return;
            }
            case 6: {
                HomeFragment homeFragment = fragment;
                // Kind 6 requests the home banners; an unadded or detached fragment returns early
                // because getString needs an attached context.
                if (!homeFragment.isAdded() || homeFragment.isDetached()) {
                    return;
                }
                JSONObject body = new JSONObject();
                try {
                    body.put("userId", NhWithApp.userId);
                    body.put("deviceId", NhWithApp.deviceId);
                    body.put("token", NhWithApp.instance.getStringSetting("token"));
                    // Banner replies and errors go to listener kind 6 on this fragment.
                    JsonRequest jsonRequest = new JsonRequest(1, UrlBuilder.build(NhWithApp.apiBaseUrl, homeFragment.getString(R.string.api_home_banners)), body, new FragmentResponseListener(homeFragment, 6), new FragmentResponseListener(homeFragment, 6));
                    jsonRequest.setRetryPolicy(NhWithApp.retryPolicy);
                    // Banner and menu requests carry the same tag_home tag.
                    jsonRequest.setTag(homeFragment.getString(R.string.tag_home));
                    NhWithApp.requestQueue.add(jsonRequest);
                    return;
                } catch (JSONException e) {
                    // Unlike kind 7, this failure path also calls notifyActivityReady.
                    homeFragment.notifyActivityReady();
                    NhWithApp.showToast(homeFragment.getString(R.string.error_device_info));
                    e.printStackTrace();
                    return;
                }
            }
            case 7: {
                HomeFragment homeFragment = fragment;
                if (!homeFragment.isAdded() || homeFragment.isDetached()) {
                    return;
                }
                JSONObject body = new JSONObject();
                try {
                    body.put("userId", NhWithApp.userId);
                    body.put("deviceId", NhWithApp.deviceId);
                    body.put("token", NhWithApp.instance.getStringSetting("token"));
                    // Kind 7 requests the home menus; success goes to listener kind 7 and errors
                    // to kind 8, while kind 6 uses one kind for both.
                    JsonRequest jsonRequest = new JsonRequest(1, UrlBuilder.build(NhWithApp.apiBaseUrl, homeFragment.getString(R.string.api_home_menus)), body, new FragmentResponseListener(homeFragment, 7), new FragmentResponseListener(homeFragment, 8));
                    jsonRequest.setRetryPolicy(NhWithApp.retryPolicy);
                    jsonRequest.setTag(homeFragment.getString(R.string.tag_home));
                    NhWithApp.requestQueue.add(jsonRequest);
                    return;
                } catch (JSONException e) {
                    NhWithApp.showToast(homeFragment.getString(R.string.error_device_info));
                    e.printStackTrace();
                    return;
                }
            }
            case 8: {
                HomeFragment.handleScheduledTask(fragment);
                return;
            }
            case 9: {
                // Kind 9 clears the disk cache only when an activity is available as the Glide
                // context.
                Fragment homeFragment = fragment;
                if (homeFragment.getActivity() != null) {
                    Glide.get(homeFragment.getActivity()).clearDiskCache();
                    return;
                }
                return;
            }
            case 10: {
                // Kind 10 scrolls groupScroll up one page; 33 is View.FOCUS_UP.
                fragment.groupScroll.pageScroll(33);
                return;
            }
            default: {
                // Shows the next banner, then schedules the following rotation
                HomeFragment homeFragment = fragment;
                ArrayList banners = homeFragment.savedItems;
                if (banners != null) {
                    // The index advances and wraps to 0 once it reaches autoScrollCount: with 3
                    // banners, index 2 becomes 3, which is reset to 0.
                    int nextIndex = ++homeFragment.bannerIndex;
                    int count = homeFragment.autoScrollCount;
                    if (nextIndex >= count) {
                        homeFragment.bannerIndex = 0;
                    }
                    // With no banners counted, the first image view shows the bundled
                    // main_banner01 drawable instead.
                    if (count <= 0) {
                        homeFragment.advImages[0].setImageResource(R.drawable.main_banner01);
                    } else {
                        Banner banner;
                        // autoScrollCount is kept apart from the list size, so an index past the
                        // end is logged and skips the swap for this tick.
                        try {
                            banner = (Banner) banners.get(homeFragment.bannerIndex);
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                            banner = null;
                        }
                        if (banner != null) {
                            String imageUrl = UrlBuilder.build(NhWithApp.apiBaseUrl, banner.image);
                            // Two image views alternate: the one that is VISIBLE (0) slides out
                            // and becomes GONE (8), while the other gets the new URL through
                            // loadImage and slides in.
                            if (homeFragment.advImages[0].getVisibility() == 0) {
                                homeFragment.loadImage(1, imageUrl);
                                ImageView outgoing = homeFragment.advImages[0];
                                outgoing.startAnimation(homeFragment.slideOutLeft);
                                outgoing.setVisibility(8);
                                ImageView incoming = homeFragment.advImages[1];
                                incoming.startAnimation(homeFragment.slideInRight);
                                incoming.setVisibility(0);
                            } else {
                                homeFragment.loadImage(0, imageUrl);
                                ImageView outgoing = homeFragment.advImages[1];
                                outgoing.startAnimation(homeFragment.slideOutLeft);
                                outgoing.setVisibility(8);
                                ImageView incoming = homeFragment.advImages[0];
                                incoming.startAnimation(homeFragment.slideInRight);
                                incoming.setVisibility(0);
                            }
                        }
                    }
                    // The repost happens on every tick with a non-null list, even when no banner
                    // was shown.
                    HomeFragment.handler.postDelayed(homeFragment.refreshRunnable, 5000L);
                    // All autoScrollCount labels are deselected, then the one at bannerIndex is
                    // selected; with a count of 0 this selects imageLabels[0].
                    int i = 0;
                    while (true) {
                        HomeFragment current = fragment;
                        if (i >= current.autoScrollCount) {
                            current.imageLabels[current.bannerIndex].setSelected(true);
                            return;
                        } else {
                            current.imageLabels[i].setSelected(false);
                            i++;
                        }
                    }
                } else {
                    // A null savedItems ends the rotation, since nothing is reposted.
                    return;
                }
            }
        }
    }
}
