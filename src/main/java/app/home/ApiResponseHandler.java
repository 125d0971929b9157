/*
 * Handles the JSON replies and network errors of Volley requests made for the home screen, with
 * the int kind choosing what a reply means and which part of HomeFragment it updates. onResponse
 * turns the body into a typed response with the shared Gson mapper, shows any server message as a
 * toast, stores a returned token under the "token" setting, and then reports a result to the
 * fragment or refreshes one of its lists. onErrorResponse shows a timeout toast and, for some
 * kinds, also reports a failed result or calls notifyActivityReady. UriAction pairs two instances
 * on one request: kind 2 for the reply and kind 3 for the error.
 */
package app.home;

import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import android.os.AsyncTask;
import android.view.View;

import util.JsonMapperProvider;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.HomeGroup;
import com.brisabex.with.data.ResponseArticles;
import com.brisabex.with.data.ResponseHomeGroup;
import com.brisabex.with.data.ResponseHomeMenu;
import com.brisabex.with.data.ResponseJson;

import org.json.JSONObject;

/**
 * One instance acts as either the success listener or the error listener of a request, and both
 * callbacks branch on the same kind. A kind passed for replies should therefore have a case in
 * onResponse, and one passed for errors a case in onErrorResponse; otherwise the default branch
 * runs.
 */
public final class ApiResponseHandler implements Response.Listener<JSONObject>, Response.ErrorListener {
    /**
     * Picks the branch in both callbacks. Nothing ties it to the request that was sent, so the
     * caller must pass the kind that matches the response body.
     */
    public final int kind;
    public final HomeFragment fragment;

    public ApiResponseHandler(HomeFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    /**
     * Each case turns the JSONObject back into a string and parses it again with Gson into the
     * response class for that kind. A JsonSyntaxException is caught, shown as a toast and printed.
     * In every case but kind 2 the parsed value then stays null, and the branch for a missing
     * value handles it.
     */
    @Override
    public void onResponse(JSONObject response) {
        switch (this.kind) {
            // Kind 0 reports a delete result. A parse failure is reported as a failed result with
            // the data_error text. A parsed reply with success false only shows its message, and
            // sendDeleteInfoResult is not called for it.
            case 0: {
                HomeFragment homeFragment = this.fragment;
                Gson jsonMapper = JsonMapperProvider.getMapper();

                ResponseJson json = null;
                try {
                    json = jsonMapper.fromJson(response.toString(), ResponseJson.class);
                } catch (JsonSyntaxException e) {
                    NhWithApp.showToast("registry response json error");
                    e.printStackTrace();
                }
                if (json != null) {
                    if (json.message != null) {
                        NhWithApp.showToast(json.message);
                    }
                    if (json.success) {
                        // A returned token replaces the stored "token" setting, which later
                        // requests put into their body.
                        if (json.token != null) {
                            NhWithApp.instance.putStringSetting("token", json.token);
                        }
                        homeFragment.sendDeleteInfoResult(json.message, json.success);
                        break;
                    }
                } else {
                    homeFragment.sendDeleteInfoResult(homeFragment.getString(R.string.data_error), false);
                }
                break;
            }
            // Kind 2 is the reply to the comment post that UriAction queues. Unlike kind 0, a
            // parse failure breaks out at once, so neither a data_error result nor
            // sendCommentResult follows it.
            case 2: {
                HomeFragment homeFragment = this.fragment;
                Gson jsonMapper = JsonMapperProvider.getMapper();

                ResponseJson json = null;
                try {
                    json = jsonMapper.fromJson(response.toString(), ResponseJson.class);
                } catch (JsonSyntaxException e) {
                    NhWithApp.showToast("registry holiday response json error");
                    e.printStackTrace();
                    break;
                }
                if (json != null) {
                    if (json.message != null) {
                        NhWithApp.showToast(json.message);
                    }
                    if (json.success) {
                        if (json.token != null) {
                            NhWithApp.instance.putStringSetting("token", json.token);
                        }
                        // This static helper takes the fragment first. Its argument order (success
                        // before message) differs from sendDeleteInfoResult.
                        HomeFragment.sendCommentResult(homeFragment, json.success, json.message);
                        break;
                    }
                } else {
                    HomeFragment.sendCommentResult(homeFragment, false, homeFragment.getString(R.string.data_error));
                }
                break;
            }
            // Kind 4 works like kind 0, except that sendDeleteInfoResult is called for both
            // success and failure, and the token is stored after the fragment has been told.
            case 4: {
                HomeFragment homeFragment = this.fragment;
                Gson jsonMapper = JsonMapperProvider.getMapper();

                ResponseJson json = null;
                try {
                    json = jsonMapper.fromJson(response.toString(), ResponseJson.class);
                } catch (JsonSyntaxException e) {
                    NhWithApp.showToast("registry response json error");
                    e.printStackTrace();
                }
                if (json != null) {
                    if (json.message != null) {
                        NhWithApp.showToast(json.message);
                    }
                    homeFragment.sendDeleteInfoResult(json.message, json.success);
                    if (json.success && json.token != null) {
                        NhWithApp.instance.putStringSetting("token", json.token);
                        break;
                    }
                } else {
                    homeFragment.sendDeleteInfoResult(homeFragment.getString(R.string.data_error), false);
                }
                break;
            }
            // Kind 7 refreshes the home menu. A parse failure or success false ends here with no
            // fragment call, so the current menu stays as it was.
            case 7: {
                HomeFragment homeFragment = this.fragment;
                Gson jsonMapper = JsonMapperProvider.getMapper();
                ResponseHomeMenu homeMenu = null;
                try {
                    homeMenu = jsonMapper.fromJson(response.toString(), ResponseHomeMenu.class);
                } catch (JsonSyntaxException e) {
                    NhWithApp.showToast("registry response json error");
                    e.printStackTrace();
                }
                if (homeMenu != null && homeMenu.success) {
                    if (homeMenu.token != null) {
                        NhWithApp.instance.putStringSetting("token", homeMenu.token);
                    }
                    // The lifecycle checks keep the update off a fragment that has no activity. An
                    // empty records list leaves the old menu in place, but loadHomeMenu still
                    // runs. The response list is cleared only after addAll has copied its items,
                    // so menus keeps them.
                    if (homeFragment.isAdded() && !homeFragment.isDetached() && homeFragment.getActivity() != null && homeFragment.menus != null) {
                        if (homeMenu.records != null) {
                            if (!homeMenu.records.isEmpty()) {
                                homeFragment.menus.clear();
                                homeFragment.menus.addAll(homeMenu.records);
                            }
                            homeMenu.records.clear();
                        }
                        homeFragment.loadHomeMenu();
                    } else if (homeMenu.records != null) {
                        homeMenu.records.clear();
                        homeMenu.records = null;
                    }
                }
                break;
            }
            // Kind 9 refreshes the latest articles. A parse failure or success false still calls
            // notifyActivityReady, so a failed load reaches the same call as a successful one.
            case 9: {
                HomeFragment homeFragment = this.fragment;
                Gson jsonMapper = JsonMapperProvider.getMapper();

                ResponseArticles articles = null;
                try {
                    articles = jsonMapper.fromJson(response.toString(), ResponseArticles.class);
                } catch (JsonSyntaxException e) {
                    NhWithApp.showToast("registry response json error");
                    e.printStackTrace();
                }
                if (articles == null || !articles.success) {
                    homeFragment.notifyActivityReady();
                    break;
                } else {
                    if (articles.token != null) {
                        NhWithApp.instance.putStringSetting("token", articles.token);
                    }
                    if (homeFragment.isAdded() && !homeFragment.isDetached() && homeFragment.getActivity() != null && homeFragment.lastArticles != null) {
                        // Unlike the menu case, lastArticles is cleared before the records are
                        // checked, so an empty records list empties the shown list.
                        // setupLastArticleList runs before notifyActivityReady.
                        homeFragment.lastArticles.clear();
                        if (articles.records != null) {
                            if (!articles.records.isEmpty()) {
                                homeFragment.lastArticles.addAll(articles.records);
                            }
                            articles.records.clear();
                        }
                        homeFragment.setupLastArticleList();
                        homeFragment.notifyActivityReady();
                        break;
                    } else if (articles.records != null) {
                        articles.records.clear();
                        break;
                    }
                }
                break;
            }
            // Default kind, home group data. A missing value or success false calls
            // notifyActivityReady, and success false also shows the server message.
            default: {
                HomeFragment homeFragment = this.fragment;
                Gson jsonMapper = JsonMapperProvider.getMapper();

                ResponseHomeGroup group = null;
                try {
                    group = jsonMapper.fromJson(response.toString(), ResponseHomeGroup.class);
                } catch (JsonSyntaxException e) {
                    NhWithApp.showToast("registry response json error");
                    e.printStackTrace();
                }
                if (group == null) {
                    homeFragment.notifyActivityReady();
                } else if (!group.success) {
                    homeFragment.notifyActivityReady();
                    if (group.message != null) {
                        NhWithApp.showToast(group.message);
                    }
                } else {
                    if (group.token != null) {
                        NhWithApp.instance.putStringSetting("token", group.token);
                    }
                    if (homeFragment.isAdded() && !homeFragment.isDetached() && homeFragment.getActivity() != null) {
                        // A successful reply with no record still calls notifyActivityReady, so
                        // the screen is not left waiting.
                        if (group.record == null) {
                            homeFragment.notifyActivityReady();
                        } else {
                            // Only one GroupSyncTask is kept in articleTask. Any earlier task is
                            // cancelled, with interruption allowed, and cleared before the new
                            // task is stored and executed with the parsed group.
                            AsyncTask<ResponseHomeGroup, Void, HomeGroup> asyncTask = homeFragment.articleTask;
                            if (asyncTask != null) {
                                asyncTask.cancel(true);
                                homeFragment.articleTask = null;
                            }
                            homeFragment.articleTask = new GroupSyncTask(homeFragment, 2);
                            homeFragment.articleTask.execute(group);
                        }
                    } else {
                        // When the fragment is detached, the record's four lists are emptied
                        // instead of being handed to a task.
                        if (group.record != null) {
                            if (group.record.groups != null) {
                                group.record.groups.clear();
                            }
                            if (group.record.orgGroupIds != null) {
                                group.record.orgGroupIds.clear();
                            }
                            if (group.record.lastArticles != null) {
                                group.record.lastArticles.clear();
                            }
                            if (group.record.images != null) {
                                group.record.images.clear();
                            }
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * The VolleyError itself is never read, so every failure shows the same http_timeout_error
     * text. Kinds 1, 3 and 5 act without checking whether the fragment is attached; the other
     * kinds act only while it is attached.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        HomeFragment homeFragment;
        switch (this.kind) {
            // Kinds 1 and 5 report a failed result with an empty message before the toast, so the
            // fragment's result handling runs on a network error too. Kind 3, the error side of
            // the comment post, only shows the toast.
            case 1:
                homeFragment = this.fragment;
                homeFragment.sendDeleteInfoResult("", false);
                NhWithApp.showToast(homeFragment.getString(R.string.http_timeout_error));
                break;
            case 3:
                homeFragment = this.fragment;
                NhWithApp.showToast(homeFragment.getString(R.string.http_timeout_error));
                break;
            case 5:
                homeFragment = this.fragment;
                homeFragment.sendDeleteInfoResult("", false);
                NhWithApp.showToast(homeFragment.getString(R.string.http_timeout_error));
                break;
            // Kinds 6 and 8 hide the home menu layout (8 is the value of View.GONE). When the
            // fragment is detached there is no break here. Control falls into the kind 10/12 check
            // and then the default check, which fail for the same reason, so nothing happens.
            case 6:
            case 8:
                homeFragment = this.fragment;
                if (!(!homeFragment.isAdded() || homeFragment.isDetached() || homeFragment.getActivity() == null)) {
                    View view = homeFragment.getView();
                    if (view != null) {
                        view.findViewById(R.id.layout_home_menu).setVisibility(8);
                    }
                    NhWithApp.showToast(homeFragment.getString(R.string.http_timeout_error));
                    break;
                }
            // Kinds 10 and 12 call notifyActivityReady, so a failed load reaches the same call as
            // a successful one.
            case 10:
            case 12:
                homeFragment = this.fragment;
                if (homeFragment.isAdded() && !homeFragment.isDetached() && homeFragment.getActivity() != null) {
                    homeFragment.notifyActivityReady();
                    NhWithApp.showToast(homeFragment.getString(R.string.http_timeout_error));
                    break;
                }
            // Any other kind only shows the toast, and only while the fragment is attached.
            default:
                homeFragment = this.fragment;
                if (homeFragment.isAdded() && !homeFragment.isDetached() && homeFragment.getActivity() != null) {
                    NhWithApp.showToast(homeFragment.getString(R.string.http_timeout_error));
                }
                break;
        }
    }
}
