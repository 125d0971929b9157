/*
 * Handles network results for requests started from FileWebViewActivity, with one instance per
 * request whose id picks the branch to run. onResponse parses the JSON body with the shared Gson
 * mapper into the response type for that id. On success it stores any returned token in the app's
 * "token" setting, and it passes results back to the activity through sendWriteReply,
 * sendArticleResult or sendEvaluateResult. It shows server messages or fixed strings as toasts and
 * hides the loading indicator. onError shows the timeout toast and, for some ids, reports a failed
 * result to the activity. Two success paths leave loading visible and post a DeferredAction on the
 * activity's handler 300 ms later.
 */
package app.callbacks2;

import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;
import android.content.Intent;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.Evaluation;
import com.brisabex.with.data.GroupItem;
import com.brisabex.with.data.ResponseEvaluation;
import com.brisabex.with.data.ResponseGroup;
import com.brisabex.with.data.ResponseJson;
import com.brisabex.with.posts.FileWebViewActivity;

import org.json.JSONObject;

import network.ErrorListener;
import network.ResponseListener;
import util.JsonMapperProvider;

/**
 * The same id drives both listener methods. onResponse has cases 0, 2, 4, 6 and 8, and onError has
 * cases 1, 3, 5, 7, 9 and 11. An id outside a method's set falls to its default branch: for
 * example, id 0 reaching onError only shows a toast and leaves loading visible.
 */
public final class FileWebViewCallback implements ResponseListener, ErrorListener {
    public final FileWebViewActivity activity;
    /**
     * Fixed at construction; selects the case in onResponse and in onError.
     */
    public final int id;

    public FileWebViewCallback(FileWebViewActivity activity, int id) {
        this.id = id;
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        FileWebViewActivity activity = this.activity;
        switch (this.id) {
            case 0: {
                // Parses the response into ResponseJson; the server message and the token are the
                // only fields used besides success.
                Gson mapper = JsonMapperProvider.getMapper();
                ResponseJson response_object = null;
                try {
                    response_object = mapper.fromJson(response.toString(), ResponseJson.class);
                } catch (JsonSyntaxException e) {
                    activity.hideLoading();
                    NhWithApp.showToast("requestSendMessage: response json error");
                    e.printStackTrace();
                    // This break inside the catch leaves the whole switch case, so a parse failure
                    // skips the message and token handling below after hiding loading.
                    break;
                }
                // A server message is shown whether the request succeeded or failed.
                if (response_object.message != null) {
                    NhWithApp.showToast(response_object.message);
                }
                // Loading is hidden on both outcomes; only success also saves a non-null token.
                if (!response_object.success) {
                    activity.hideLoading();
                } else {
                    String token = response_object.token;
                    if (token != null) {
                        NhWithApp.instance.putStringSetting("token", token);
                    }
                    activity.hideLoading();
                }
                break;
            }
            // Parses a ResponseGroup and, on success, may open a store page for the returned group
            // record.
            case 2: {
                Gson mapper = JsonMapperProvider.getMapper();
                ResponseGroup response_object = null;
                try {
                    // Unlike the other branches, an OutOfMemoryError while parsing is also caught.
                    // Either failure leaves response_object null, so the user sees that failure's
                    // toast followed by store_info_error from the null branch below.
                    response_object = mapper.fromJson(response.toString(), ResponseGroup.class);
                } catch (JsonSyntaxException e) {
                    NhWithApp.showToast(activity.getString(R.string.data_error));
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    NhWithApp.showToast(activity.getString(R.string.out_of_memory));
                    e.printStackTrace();
                }
                if (response_object == null) {
                    NhWithApp.showToast(activity.getString(R.string.store_info_error));
                    activity.hideLoading();
                } else {
                    if (response_object.success) {
                        String token = response_object.token;
                        if (token != null) {
                            NhWithApp.instance.putStringSetting("token", token);
                        }
                        // The record is read only on success.
                        GroupItem itemInfo = response_object.record;
                        // When useStore is false or storeUrl is null, the user gets
                        // store_info_none; otherwise a new FileWebViewActivity is started on the
                        // store URL.
                        if (itemInfo.useStore) {
                            // display store information page
                            if (itemInfo.storeUrl == null)
                                NhWithApp.showToast(activity.getString(R.string.store_info_none));
                            else {
                                Intent intent = new Intent(activity, FileWebViewActivity.class);
                                intent.putExtra(activity.getString(R.string.recommend_url), itemInfo.storeUrl);
                                // The POST body for the new page is built from the record's group
                                // id, user id and group name, with null as the first argument.
                                String post_data = NhWithApp.instance.buildGroupQuery(null, itemInfo.groupId, itemInfo.userId, itemInfo.groupName);
                                intent.putExtra(activity.getString(R.string.recommend_url_post_data), post_data);
                                // Example: a null groupName makes the title the banner_detail_view
                                // string, which is then placed into the format_store_name pattern.
                                String title = (itemInfo.groupName) == null ? activity.getString(R.string.banner_detail_view) : itemInfo.groupName;
                                intent.putExtra(activity.getString(R.string.key_user_name), String.format(activity.getString(R.string.format_store_name), title));
                                activity.startActivity(intent);
                            }
                        } else {
                            NhWithApp.showToast(activity.getString(R.string.store_info_none));
                        }
                    } else {
                        // A failure with no server message falls back to store_info_error.
                        if (response_object.message == null)
                            NhWithApp.showToast(activity.getString(R.string.store_info_error));
                        else
                            NhWithApp.showToast(response_object.message);
                    }
                    // Every non-null outcome hides loading here, after the new activity has been
                    // started if there is one.
                    activity.hideLoading();
                }
                break;
            }
            case 4: {
                Gson mapper = JsonMapperProvider.getMapper();
                ResponseJson response_object = null;
                try {
                    // The parse step matches case 0, including the break from the catch that ends
                    // this case early.
                    response_object = mapper.fromJson(response.toString(), ResponseJson.class);
                } catch (JsonSyntaxException e) {
                    activity.hideLoading();
                    NhWithApp.showToast("registry holiday response json error");
                    e.printStackTrace();
                    break;
                }
                // A null result is reported to the page as a failed write reply carrying the
                // data_error text.
                if (response_object == null) {
                    FileWebViewActivity.sendWriteReply(activity, false, activity.getString(R.string.data_error));
                    activity.hideLoading();
                } else {
                    if (response_object.message != null) {
                        NhWithApp.showToast(response_object.message);
                    }
                    // On failure only the toast above is shown; sendWriteReply is not called.
                    if (!response_object.success) {
                        activity.hideLoading();
                    } else {
                        String token = response_object.token;
                        if (token != null) {
                            NhWithApp.instance.putStringSetting("token", token);
                        }
                        // On success the reply goes to the page first. Loading is not hidden here;
                        // instead a DeferredAction with code 5 is posted to run 300 ms later.
                        FileWebViewActivity.sendWriteReply(activity, response_object.success, response_object.message);
                        activity.handler.postDelayed(new DeferredAction(this, 5), 300L);
                    }
                }
                break;
            }
            case 6: {
                Gson mapper = JsonMapperProvider.getMapper();
                ResponseJson response_object = null;
                try {
                    // This parse failure does not break out, so response_object stays null and the
                    // null branch below reports it.
                    response_object = mapper.fromJson(response.toString(), ResponseJson.class);
                } catch (JsonSyntaxException e) {
                    NhWithApp.showToast("registry response json error");
                    e.printStackTrace();
                }
                if (response_object == null) {
                    // Reports a failed "deleteInfo" result with the data_error text.
                    activity.sendArticleResult(activity.getString(R.string.data_error), "deleteInfo", null, false);
                    activity.hideLoading();
                } else {
                    if (response_object.message != null) {
                        NhWithApp.showToast(response_object.message);
                    }
                    // Unlike case 8, a server failure here only hides loading and sends nothing to
                    // the page.
                    if (!response_object.success) {
                        activity.hideLoading();
                    } else {
                        String token = response_object.token;
                        if (token != null) {
                            NhWithApp.instance.putStringSetting("token", token);
                        }
                        activity.sendArticleResult(response_object.message, "deleteInfo", null, response_object.success);
                        activity.hideLoading();
                    }
                }
                break;
            }
            case 8: {
                Gson mapper = JsonMapperProvider.getMapper();
                ResponseJson response_object = null;
                try {
                    response_object = mapper.fromJson(response.toString(), ResponseJson.class);
                } catch (JsonSyntaxException e) {
                    NhWithApp.showToast("registry response json error");
                    e.printStackTrace();
                }
                if (response_object == null) {
                    activity.sendArticleResult(activity.getString(R.string.data_error), "deleteInfo", null, false);
                    activity.hideLoading();
                } else {
                    if (response_object.message != null) {
                        NhWithApp.showToast(response_object.message);
                    }
                    // Case 8 sends the result to the page for both success and failure, before the
                    // token is handled.
                    activity.sendArticleResult(response_object.message, "deleteInfo", null, response_object.success);

                    if (!response_object.success) {
                        activity.hideLoading();
                    } else {
                        String token = response_object.token;
                        if (token != null) {
                            NhWithApp.instance.putStringSetting("token", token);
                        }
                        activity.hideLoading();
                    }
                }
                break;
            }
            // Handles the evaluation response. current_score is 0 whenever the response gives no
            // score to forward.
            default: {
                Integer current_score = 0;
                Gson mapper = JsonMapperProvider.getMapper();
                ResponseEvaluation response_object = null;
                try {
                    response_object = mapper.fromJson(response.toString(), ResponseEvaluation.class);
                } catch (JsonSyntaxException e) {
                    NhWithApp.showToast("registry response json error");
                    e.printStackTrace();
                }
                if (response_object == null) {
                    // A parse failure reports (false, false, 0) to the page.
                    activity.sendEvaluateResult(false, false, current_score);
                    activity.hideLoading();
                    NhWithApp.showToast(activity.getString(R.string.data_error));
                } else {
                    // On failure the server message is preferred, with requesting_good_fail as the
                    // fallback, and the page receives (false, false, 0).
                    if (!response_object.success) {
                        activity.hideLoading();
                        if (response_object.message == null) {
                            NhWithApp.showToast(activity.getString(R.string.requesting_good_fail));
                        } else {
                            NhWithApp.showToast(response_object.message);
                        }
                        activity.sendEvaluateResult(response_object.success, false, current_score);
                    } else {
                        String token = response_object.token;
                        if (token != null) {
                            NhWithApp.instance.putStringSetting("token", token);
                        }
                        Evaluation response_record = response_object.record;
                        // The evaluated flag and score are forwarded only when both the record and
                        // its evaluation are non-null. In that case loading stays visible and a
                        // DeferredAction with code 6 runs 300 ms later. Example: a success without
                        // a record sends (true, false, 0) and hides loading at once.
                        if (response_record != null && response_record.evaluation != null) {
                            activity.sendEvaluateResult(response_object.success, response_record.evaluated, response_record.evaluation);
                            activity.handler.postDelayed(new DeferredAction(this, 6), 300L);
                        } else {
                            activity.hideLoading();
                            activity.sendEvaluateResult(response_object.success, false, current_score);
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onError() {
        FileWebViewActivity activity = this.activity;
        switch (this.id) {
            // Ids 1, 3 and 5 only hide loading and show the timeout toast.
            case 1: {
                activity.hideLoading();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                break;
            }
            case 3: {
                activity.hideLoading();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                break;
            }
            case 5: {
                activity.hideLoading();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                break;
            }
            case 7: {
                // Ids 7 and 9 also tell the page that the "deleteInfo" request failed, passing an
                // empty message.
                activity.sendArticleResult("", "deleteInfo", null, false);
                activity.hideLoading();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                break;
            }
            case 9: {
                activity.sendArticleResult("", "deleteInfo", null, false);
                activity.hideLoading();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                break;
            }
            case 11: {
                Integer current_score = 0;
                // Id 11 reports a failed evaluation with score 0, which matches the failure shape
                // of the default branch in onResponse.
                activity.sendEvaluateResult(false, false, current_score);
                activity.hideLoading();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                break;
            }
            default: {
                // Any other id shows the toast but leaves the loading indicator visible.
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                break;
            }
        }
    }
}
