/*
 * Runnable that performs one NewGroupActivity action chosen by the integer code fixed at
 * construction: picture handling, closing the screen, showing or hiding the template panel, and
 * server calls. Code 3 fetches group categories, code 5 creates a group and code 6 edits one. Each
 * sends a Volley JsonObjectRequest on NhWithApp.requestQueue, with GroupResponseHandler instances
 * of different codes as the success and error callbacks. Codes 5 and 6 build a JSON body from the
 * title, description and checkboxes, and send either a base64 picture or a template id. Code 10
 * and the default branch store a new Uri in activity.pictureUri, which code 2 deletes and clears.
 */
package app.home;

import com.android.volley.toolbox.JsonObjectRequest;
import android.app.Activity;
import android.os.Build;
import android.widget.CheckBox;
import android.widget.EditText;

import util.JsonMapperProvider;

import com.loopj.android.http.RequestParams;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.home.NewGroupActivity;

import util.UrlBuilder;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NewGroupTask implements Runnable {
    public final int action;
    public final NewGroupActivity activity;

    public NewGroupTask(NewGroupActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                activity.loadPictureBitmap();
                break;
            case 1:
                // RESULT_OK is set before leaving so that the launching screen gets a success
                // result.
                activity.setResult(Activity.RESULT_OK);
                activity.onBackPressed();
                break;
            case 2:
                // pictureUri must be non-null here, because both branches use it. Below API 23 its
                // path is treated as a file and deleted directly; from API 23 on the Uri is
                // deleted through the ContentResolver.
                if (Build.VERSION.SDK_INT < 23) {
                    String pictureUriPath = activity.pictureUri.getPath();
                    if (pictureUriPath != null) {
                        File f = new File(pictureUriPath);
                        if (f.exists()) {
                            f.delete();
                        }
                    }
                } else {
                    activity.getContentResolver()
                            .delete(activity.pictureUri, null, null);
                }
                // The Uri is cleared in both branches, so later steps see no pending picture.
                activity.pictureUri = null;
                break;
            case 3: {
                // The category request carries userId, deviceId, the function key set to WITHHOME
                // and the stored token. format_url_param joins the base URL, the endpoint and rp's
                // string form with String.format.
                RequestParams rp = new RequestParams();
                rp.put("userId", NhWithApp.userId);
                rp.put("deviceId", NhWithApp.deviceId);
                rp.put(activity.getString(R.string.key_group_function), "WITHHOME");
                String token = NhWithApp.instance.getStringSetting("token");
                rp.put("token", token);

                String url =
                        String.format(
                                activity.getString(R.string.format_url_param)
                                , NhWithApp.apiBaseUrl, activity.getString(R.string.api_home_group_categories), rp);

                // Method 0 is Volley's GET. GroupResponseHandler code 0 handles the response and
                // code 1 handles the error; both use the shared retry policy.
                JsonObjectRequest jsonRequest =
                        new JsonObjectRequest(
                                0, url, null,
                                new GroupResponseHandler(activity, 0)
                                , new GroupResponseHandler(activity, 1)
                        );
                jsonRequest.setRetryPolicy(NhWithApp.retryPolicy);
                NhWithApp.requestQueue.add(jsonRequest);
                break;
            }
            case 4:
                activity.onBackPressed();
                break;
            case 5: {
                String gt_input = JsonMapperProvider.getTrimmedText((EditText) activity.findViewById(R.id.et_group_title));

                // An empty trimmed title stops here: the overlay is hidden, an error toast is
                // shown and no request is sent.
                if (gt_input.isEmpty()) {
                    activity.hideOverlay();
                    NhWithApp.showAppToast(activity.getString(R.string.group_name_input_error));
                } else {
                    String base_image = null;

                    // The picked bitmap is encoded, at quality 100, only when templateId is -1.
                    // When a template is chosen, any picked picture is not sent in this branch.
                    if (activity.templateId == -1) {
                        if (null != activity.pictureBitmap) {
                            base_image = NhWithApp.encodeBitmapToBase64(activity.pictureBitmap, 100);

                            if (base_image == null) {
                                //base64 인코딩에 실패하면 오류 표시후 중단합니다.
                                activity.hideOverlay();
                                NhWithApp.showAppToast(activity.getString(R.string.attach_image_error));
                                return;
                            }
                        }
                    }

                    EditText et_group_des = (EditText) activity.findViewById(R.id.et_group_desc);
                    CheckBox cb_open = (CheckBox) activity.findViewById(R.id.cb_open_open);
                    CheckBox cb_store = (CheckBox) activity.findViewById(R.id.cb_store_use);

                    String gd_input = et_group_des.getText().toString().trim();

                    JSONObject param = new JSONObject();

                    // userIds holds only the current user and is sent as the group's user-id list.
                    JSONArray userIds = new JSONArray();
                    userIds.put(NhWithApp.userId);

                    try {
                        param.put("userId", NhWithApp.userId);
                        param.put("deviceId", NhWithApp.deviceId);
                        String token1 = NhWithApp.instance.getStringSetting("token");
                        param.put("token", token1);

                        // groupMode 0 sends no groupId; any other mode adds the URL-encoded
                        // groupId.
                        if (!(activity.groupMode == 0)) {
                            param.put("groupId", NhWithApp.urlEncode(activity.groupId));
                        }

                        param.put(activity.getString(R.string.key_group_name), gt_input);

                        // A null boardType is sent as TEXT. However, the TEXT-only fields below
                        // are added only when activity.boardType itself equals TEXT, so a null
                        // boardType skips them.
                        if (null == activity.boardType) {
                            param.put("boardType", "TEXT");
                        } else {
                            param.put("boardType", activity.boardType);
                        }

                        if ("TEXT".equals(activity.boardType)) {
                            // A checked open box adds categoryCode with member type HOME. An
                            // unchecked box sends member type USER and no category.
                            if (cb_open.isChecked()) {
                                param.put(activity.getString(R.string.key_group_category), activity.categoryCode);
                                param.put(activity.getString(R.string.key_group_member_type), "HOME");
                            } else {
                                param.put(activity.getString(R.string.key_group_member_type), "USER");
                            }

                            param.put(activity.getString(R.string.key_group_use_store), cb_store.isChecked());
                        }

                        param.put(activity.getString(R.string.key_group_user_ids), userIds);
                        param.put(activity.getString(R.string.key_group_des), gd_input);

                        // Without an encoded picture, a template id is sent. A templateId of -1 is
                        // replaced by 100 and written back to the activity, so with no template
                        // and no picture the string "100" is sent.
                        if (base_image == null) {
                            if (activity.templateId == -1) {
                                activity.templateId = 100;
                            }
                            param.put(activity.getString(R.string.key_group_temp), String.valueOf(activity.templateId));
                        } else {
                            param.put(activity.getString(R.string.key_group_image), base_image);
                        }
                    } catch (JSONException e) {
                        activity.hideOverlay();
                        NhWithApp.showToast(activity.getString(R.string.error_device_info));
                        e.printStackTrace();
                        return;
                    }

                    // Method 1 is Volley's POST to the group endpoint. Handler code 4 receives
                    // success and code 5 receives the error.
                    JsonObjectRequest jsonRequest =
                            new JsonObjectRequest(
                                    1,
                                    UrlBuilder.build(NhWithApp.apiBaseUrl
                                            , activity.getString(R.string.api_group))
                                    ,param
                                    ,new GroupResponseHandler(activity, 4)
                                    ,new GroupResponseHandler(activity, 5)
                            );
                    jsonRequest.setRetryPolicy(NhWithApp.retryPolicy);
                    NhWithApp.requestQueue.add(jsonRequest);

                    // For WLOG boards, userIds is emptied after the request is queued. The loop
                    // removes index 0 once for each original element; for example, one id means
                    // one removal.
                    if ("WLOG".equals(activity.boardType)) {
                        int usersLen = userIds.length();
                        while(usersLen != 0) {
                            userIds.remove(0);
                            usersLen--;
                        }
                    }
                }
                break;
            }
            case 6:
                //편집모드일때
                if (activity.templateId == -1 && null == activity.pictureBitmap) {
                    //이미지 입력 갖 확인
                    NhWithApp.showAppToast(activity.getString(R.string.group_image_input_error));
                } else if (!((EditText) activity.findViewById(R.id.et_group_title)).getText().toString().trim().isEmpty()) {
                    // An edit needs either a template or a picked bitmap, and a non-empty title.
                    // Unlike code 5, a picked bitmap is encoded whatever the templateId.
                    String base_image = null;

                    if (null != activity.pictureBitmap) {
                        base_image = NhWithApp.encodeBitmapToBase64(activity.pictureBitmap, 100);

                        if (base_image == null) {
                            //base64 인코딩에 실패하면 오류 표시후 중단합니다.
                            activity.hideOverlay();
                            NhWithApp.showAppToast(activity.getString(R.string.attach_image_error));
                            return;
                        }
                    }

                    EditText et_group_title = (EditText) activity.findViewById(R.id.et_group_title);
                    EditText et_group_des = (EditText) activity.findViewById(R.id.et_group_desc);
                    CheckBox cb_open = (CheckBox) activity.findViewById(R.id.cb_open_open);
                    CheckBox cb_store = (CheckBox) activity.findViewById(R.id.cb_store_use);
                    String gt_input = et_group_title.getText().toString().trim();
                    String gd_input = et_group_des.getText().toString().trim();

                    JSONObject param = new JSONObject();

                    try {
                        param.put("userId", NhWithApp.userId);
                        param.put("deviceId", NhWithApp.deviceId);
                        String token1 = NhWithApp.instance.getStringSetting("token");
                        param.put("token", token1);
                        // An edit always sends the URL-encoded groupId, and boardType is sent as
                        // it stands, null included.
                        param.put("groupId", NhWithApp.urlEncode(activity.groupId));

                        param.put(activity.getString(R.string.key_group_name), gt_input);
                        param.put("boardType", activity.boardType);
                        param.put(activity.getString(R.string.key_group_des), gd_input);

                        if ("TEXT".equals(activity.boardType)) {
                            if (cb_open.isChecked()) {
                                param.put(activity.getString(R.string.key_group_category), activity.categoryCode);
                                param.put(activity.getString(R.string.key_group_member_type), "HOME");
                            } else {
                                // When the open box is unchecked, a category containing WITHFARM
                                // is kept; any other category is sent as an empty string.
                                if (null != activity.categoryCode && activity.categoryCode.contains("WITHFARM")) {
                                    param.put(activity.getString(R.string.key_group_category), activity.categoryCode);
                                } else {
                                    param.put(activity.getString(R.string.key_group_category), "");
                                }
                                param.put(activity.getString(R.string.key_group_member_type), "USER");
                            }

                            param.put(activity.getString(R.string.key_group_use_store), cb_store.isChecked());
                        }

                        // A new picture is sent with an empty template field. Without one, the
                        // template id is sent, or an empty string when templateId is -1.
                        if (base_image == null) {
                            if (activity.templateId == -1) {
                                //텝플릿 이미지도 그룹 이미지도 등록이 안된경우 그룹이미지 미등록으로 처리
                                param.put(activity.getString(R.string.key_group_temp), "");
                            } else {
                                param.put(activity.getString(R.string.key_group_temp), String.valueOf(activity.templateId));
                            }
                        } else {
                            param.put(activity.getString(R.string.key_group_temp), "");
                            param.put(activity.getString(R.string.key_group_image), base_image);
                        }
                    } catch (JSONException e) {
                        activity.hideOverlay();
                        NhWithApp.showToast(activity.getString(R.string.error_device_info));
                        e.printStackTrace();
                        return;
                    }

                    // Handler code 2 receives the success and code 3 the error. The return below
                    // skips hideOverlay, which runs only after a validation toast.
                    JsonObjectRequest jsonRequest =
                            new JsonObjectRequest(
                                    1,
                                    UrlBuilder.build(NhWithApp.apiBaseUrl
                                            , activity.getString(R.string.api_group))
                                    ,param
                                    ,new GroupResponseHandler(activity, 2)
                                    ,new GroupResponseHandler(activity, 3)
                            );
                    jsonRequest.setRetryPolicy(NhWithApp.retryPolicy);
                    NhWithApp.requestQueue.add(jsonRequest);
                    return;
                } else {
                    NhWithApp.showAppToast(activity.getString(R.string.group_name_input_error));
                }

                activity.hideOverlay();
                break;
            case 7:
                EditText et_group_title = (EditText) activity.findViewById(R.id.et_group_title);
                // The keyboard is hidden for whichever input has focus before the template panel
                // is shown.
                if (et_group_title.isFocused()) {
                    NhWithApp.instance.hideKeyboard(et_group_title);
                }

                EditText et_group_des = (EditText) activity.findViewById(R.id.et_group_desc);
                if (et_group_des.isFocused()) {
                    NhWithApp.instance.hideKeyboard(et_group_des);
                }

                activity.setTemplateVisible(true);
                break;
            case 8:
                activity.setTemplateVisible(false);
                break;
            // Codes 8 and 9 both only hide the template panel.
            case 9:
                activity.setTemplateVisible(false);
                break;
            case 10:
                // requestCamera's returned Uri replaces pictureUri; code 2 later deletes whatever
                // this field holds.
                activity.pictureUri = NhWithApp.instance.requestCamera(activity);
                break;
            default:
                // Any other code calls pickMedia with 11, true and null, and keeps the returned
                // Uri in pictureUri.
                activity.pictureUri = NhWithApp.instance.pickMedia(activity, 11, true, null);
        }
    }
}
