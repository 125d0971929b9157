/*
 * Receives Volley replies for the profile screen and applies them to ProfileActivity's fields and
 * views. As a success listener the mode picks the branch: mode 0 handles a picture upload result
 * and then sends a contact photo PUT, mode 2 fills the form from the user record, and mode 5 and
 * every other mode, including 7, handle a picture change result. As an error listener every mode
 * hides the overlay and shows the timeout text. Each successful branch stores any returned token
 * in settings and ends by posting a UiActionRunnable on the overlay view.
 */
package app.handlers;

import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ImageItem;
import com.brisabex.with.data.ResponseImage;
import com.brisabex.with.data.ResponseUser;
import com.brisabex.with.more.ProfileActivity;

import org.json.JSONException;
import org.json.JSONObject;

import util.JsonMapperProvider;
import app.message.UiActionRunnable;
import com.android.volley.toolbox.JsonObjectRequest;
import util.UrlBuilder;

/**
 * One instance serves one side of one request; the same class is passed as both listener and error
 * listener with different modes, for example 2 for the user request's reply and 3 for its failure.
 */
public final class ProfileResponseHandler implements Response.Listener<JSONObject>, Response.ErrorListener {
    /**
     * onResponse only tells apart 0, 2 and 5 and treats any other value as a picture change
     * result; onErrorResponse gives every value the same handling.
     */
    public final int mode;
    /**
     * Every branch reads and writes this activity's public fields (overlay, photoBitmap, contact,
     * dbHelper, partEditIds) directly.
     */
    public final ProfileActivity activity;

    public ProfileResponseHandler(ProfileActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject object) {
        switch (this.mode) {
            case 0:
            {
                // 프로필 사진 변경 응답 처리
                Gson mapper = JsonMapperProvider.getMapper();
                ResponseImage image;
                try {
                    // Parses the JSONObject's string form with the shared Gson mapper; a syntax
                    // error hides the overlay, shows a debug toast and returns before any state
                    // changes. The other branches parse the same way.
                    image = (ResponseImage) mapper.fromJson(object.toString(), ResponseImage.class);
                } catch (JsonSyntaxException e) {
                    // Each early exit hides the overlay itself, because returning here skips the
                    // delayed action that the success path posts.
                    this.activity.hideOverlay();
                    NhWithApp.showToast("requestChangePicture: response json error");
                    e.printStackTrace();
                    return;
                }
    
                // A false success flag does not show the server message here; instead the bundled
                // profile_person drawable is decoded into photoBitmap and uploadPhoto is called
                // again with that bitmap in place.
                if (!image.success) {
                    // 사진 변경 실패 처리
                    this.activity.hideOverlay();
                    // The drawable is looked up by name at runtime, with the resource type name
                    // read from a string resource and the activity's package name.
                    int resId = this.activity.getResources().getIdentifier("@drawable/profile_person", this.activity.getString(R.string.drawable), this.activity.getPackageName());
                    this.activity.photoBitmap = BitmapFactory.decodeResource(this.activity.getResources(), resId);
                    this.activity.uploadPhoto();
                }
                else {
                    // The refreshed token is saved before the contact photo request below is
                    // built, so that request reads the new token from settings.
                    String token = image.token;
                    if (token != null) {
                        NhWithApp.instance.putStringSetting("token", token);
                    }
    
                    // 사진 변경 성공 처리
                    this.activity.setResult(Activity.RESULT_OK);
                    // A server message takes precedence over the bundled success text; the same
                    // rule holds in modes 5 and default.
                    String message = image.message;
                    if (message == null) {
                        NhWithApp.showAppToast(this.activity.getString(R.string.changed_profile_picture_ok));
                    }
                    else {
                        NhWithApp.showAppToast(message);
                    }
                    // Without a record nothing is saved and no contact photo request is sent, but
                    // action 14 is still posted below.
                    ImageItem record = image.record;
                    // The label lets a JSONException while building the body break out of this if
                    // block, skipping the contact photo request while still reaching the delayed
                    // post after it.
                    contactPhoto:
                    if (record != null) {
                        // The record is persisted first, and photoBitmap is then reloaded from
                        // dbHelper by the current user's id, so the bitmap sent next comes from
                        // that database read.
                        ProfileActivity.savePhotoRecord(this.activity, record);
                        this.activity.photoBitmap = this.activity.dbHelper.getPhoto(NhWithApp.userId);
                        // A null Base64 result hides the overlay and shows an attach error without
                        // sending the contact request; the delayed action below still runs.
                        String photo_base64 = NhWithApp.instance.encodeBitmapToBase64(this.activity.photoBitmap, 100);
                        if (photo_base64 == null) {
                            this.activity.hideOverlay();
                            NhWithApp.showAppToast(this.activity.getString(R.string.attach_image_error));
                        } else {
                            // 프로필 사진은 연락처 사진으로도 동일하게 변경
                            // 연락처 사진 변경 요청
                            JSONObject object_photo = new JSONObject();
                            try {
                                // The body carries the user id, device id, the token saved just
                                // above and the encoded image under a key taken from resources.
                                object_photo.put("userId", NhWithApp.userId);
                                object_photo.put("deviceId", NhWithApp.deviceId);
                                object_photo.put("token", NhWithApp.instance.getStringSetting("token"));
                                object_photo.put(this.activity.getString(R.string.key_group_image), photo_base64);
                            } catch (JSONException e) {
                                this.activity.hideOverlay();
                                NhWithApp.showToast(this.activity.getString(R.string.error_device_info));
                                e.printStackTrace();
                                break contactPhoto;
                            }
                            // The endpoint is the API base URL plus the contact photo path held in
                            // resources.
                            String url_cphoto = UrlBuilder.build(
                                    NhWithApp.apiBaseUrl,
                                    this.activity.getString(R.string.api_contact_photo_change));
    
                            // json 요청
                            JsonObjectRequest photo_json_request = new JsonObjectRequest(2, url_cphoto, object_photo,
                                    new ProfileResponseHandler(this.activity, 7), new ProfileResponseHandler(this.activity, 8));
                            // Method 2 is Volley's PUT; the reply goes to a new handler in mode 7,
                            // which onResponse handles in its default branch, and failures go to
                            // mode 8. The shared retry policy is set before the request is queued.
                            photo_json_request.setRetryPolicy(NhWithApp.retryPolicy);
                            NhWithApp.requestQueue.add(photo_json_request);
                        }
                    }
    
                    // Posted whether or not the contact photo request went out; this success path
                    // does not hide the overlay itself.
                    this.activity.overlay.postDelayed(new UiActionRunnable(this, 14), 100L);
                }
            }
                break;
            case 2:
            {
                // 이용자 정보 요청 처리
                Gson mapper = JsonMapperProvider.getMapper();
                ResponseUser user;
                try {
                    user = (ResponseUser) mapper.fromJson(object.toString(), ResponseUser.class);
                } catch (JsonSyntaxException e) {
                    this.activity.hideOverlay();
                    NhWithApp.showToast("requestContact: users response json error");
                    e.printStackTrace();
                    return;
                }

                // On failure only a server message is shown; without one the user sees nothing but
                // the overlay disappearing.
                if (!user.success) {
                    // 이용자 정보 요청 실패 처리
                    this.activity.hideOverlay();
                    String message = user.message;
                    if (message != null) {
                        NhWithApp.showToast(message);
                    }
                }
                else {
                    String token = user.token;
                    if (token != null) {
                        NhWithApp.instance.putStringSetting("token", token);
                    }

                    // 처리
                    this.activity.contact = user.record;
                    if (this.activity.contact.level1 == null) {
                        this.activity.contact.level1 = "";
                    }
                    if (this.activity.contact.level2 == null) {
                        this.activity.contact.level2 = "";
                    }
                    if (this.activity.contact.level3 == null) {
                        this.activity.contact.level3 = "";
                    }
                    if (this.activity.contact.level4 == null) {
                        this.activity.contact.level4 = "";
                    }
                    if (this.activity.contact.level5 == null) {
                        this.activity.contact.level5 = "";
                    }
                    if (this.activity.contact.level6 == null) {
                        this.activity.contact.level6 = "";
                    }
                    if (this.activity.contact.level7 == null) {
                        this.activity.contact.level7 = "";
                    }
                    if (this.activity.contact.level8 == null) {
                        this.activity.contact.level8 = "";
                    }
                    if (this.activity.contact.level9 == null) {
                        this.activity.contact.level9 = "";
                    }

                    // A must-disclose flag overrides the stored consent, so the checkbox set below
                    // is ticked whenever disclosure is required.
                    if (this.activity.contact.mobilePhoneNoOpenMust) {
                        // 공개 필수인 경우 공개 동의 체크 처리
                        this.activity.contact.mobilePhoneNoOpenAgree = true;
                    }

                    // partEditIds maps level N to the editor at index N-1 and is read only in the
                    // department chain below.
                    int[] partEditIds = this.activity.partEditIds;
                    EditText t;
                    CheckBox c;
            
                    // name_t and job_t are kept in locals because the editable block below changes
                    // them again; t and c are reused for several views in turn.
                    EditText name_t = (EditText) this.activity.findViewById(R.id.ed_name);
                    name_t.setText(this.activity.contact.name);
                    // Puts the cursor after the loaded name; name is read without a null check, so
                    // the record must carry one.
                    name_t.setSelection(this.activity.contact.name.length());
            
                    // Null values leave the field untouched, so whatever text the view already
                    // holds stays; the same holds for office number, job title and motto.
                    if(this.activity.contact.mobilePhoneNo != null) {
                        t = (EditText) this.activity.findViewById(R.id.ed_phone_no);
                        t.setText(this.activity.contact.mobilePhoneNo);
                    }
                    
                    // Set from the consent flag, which may have been forced to true just above.
                    c = (CheckBox) this.activity.findViewById(R.id.cb_phone_open);
                    c.setChecked(this.activity.contact.mobilePhoneNoOpenAgree);
    
                    if(this.activity.contact.officePhoneNo != null) {
                        t = (EditText) this.activity.findViewById(R.id.ed_office_no);
                        t.setText(this.activity.contact.officePhoneNo);
                    }
    
                    // job_t is looked up even when jobTitle is null, because both editable
                    // branches below change its state.
                    EditText job_t = (EditText) this.activity.findViewById(R.id.ed_job_title);
                    if(this.activity.contact.jobTitle != null) {
                        job_t.setText(this.activity.contact.jobTitle);
                    }
    
                    t = (EditText) this.activity.findViewById(R.id.ed_one_word);
                    if(this.activity.contact.motto != null) {
                        t.setText(this.activity.contact.motto);
                    }
    
                    // birthday is split after its second character, for example "0315" is passed
                    // to setJoinedText as "03" and "15" with "." between them; a value shorter
                    // than two characters makes substring throw.
                    if (this.activity.contact.birthday != null) {
                        TextView tv = (TextView) this.activity.findViewById(R.id.tv_birthday);
                        JsonMapperProvider.setJoinedText(this.activity.contact.birthday.substring(0, 2), ".",
                                this.activity.contact.birthday.substring(2), tv);
                    }
    
                    // The solar flag is applied whether or not a birthday was present.
                    c = (CheckBox) this.activity.findViewById(R.id.cb_birth_solar);
                    c.setChecked(this.activity.contact.solar);

                    // Editable contacts show the department editor and enable name, job title and
                    // office number with the text background; non-editable ones hide the editor
                    // and disable only the job title, leaving the other fields as the layout set
                    // them.
                    if (this.activity.contact.editable) {
                        // 사용자 정보 변경 가능
                        this.activity.findViewById(R.id.layout_edit_part).setVisibility(View.VISIBLE);
                
                        name_t.setEnabled(true);
                        name_t.setBackgroundResource(R.drawable.msg_title_text_bg);
                
                        job_t.setEnabled(true);
                        job_t.setBackgroundResource(R.drawable.msg_title_text_bg);
                
                        t = (EditText) this.activity.findViewById(R.id.ed_office_no);
                        t.setEnabled(true);
                        t.setBackgroundResource(R.drawable.msg_title_text_bg);
                    }
                    else {
                        // 사용자 정보 변경 불가능
                        this.activity.findViewById(R.id.layout_edit_part).setVisibility(View.GONE);
                
                        job_t.setEnabled(false);
                        job_t.setBackgroundColor(Color.TRANSPARENT);
                    }
            
                    // Department text is shown only when userType is "E". The first empty level
                    // ends the chain: the levels before it are copied into the matching editors
                    // and joined with " > " into tv_part, and levels after it are ignored; for
                    // example level1 "A", level2 "B", level3 "C" and level4 "" fill three editors
                    // and show "A > B > C" even when level5 is set.
                    if(NhWithApp.userType.equals("E")) {
                        TextView tv = (TextView) this.activity.findViewById(R.id.tv_part);
    
                        // With level1 empty the label is cleared and no editor is touched.
                        if (this.activity.contact.level1.isEmpty()) {
                            // 미입력인 경우 부서명 없음 처리
                            tv.setText("");
                        } else if (this.activity.contact.level2.isEmpty()) {
                            // level2 가 미입력이면 첫 부서명 표시
                            ((EditText) this.activity.findViewById(partEditIds[0])).setText(this.activity.contact.level1);
                            tv.setText(this.activity.contact.level1);
                        } else if (this.activity.contact.level3.isEmpty()) {
                            // level[N] 이 미입력이면 level1 ~ level[N-1] 표시
                            ((EditText) this.activity.findViewById(partEditIds[0])).setText(this.activity.contact.level1);
                            ((EditText) this.activity.findViewById(partEditIds[1])).setText(this.activity.contact.level2);
                            // Two levels go through setJoinedText, passing the same " > "
                            // separator that the deeper branches concatenate directly.
                            JsonMapperProvider.setJoinedText(this.activity.contact.level1, " > ", this.activity.contact.level2, tv);
                        } else if (this.activity.contact.level4.isEmpty()) {
                            ((EditText) this.activity.findViewById(partEditIds[0])).setText(this.activity.contact.level1);
                            ((EditText) this.activity.findViewById(partEditIds[1])).setText(this.activity.contact.level2);
                            ((EditText) this.activity.findViewById(partEditIds[2])).setText(this.activity.contact.level3);
                            tv.setText(this.activity.contact.level1 + " > " + this.activity.contact.level2
                                    + " > " + this.activity.contact.level3);
                        } else if (this.activity.contact.level5.isEmpty()) {
                            ((EditText) this.activity.findViewById(partEditIds[0])).setText(this.activity.contact.level1);
                            ((EditText) this.activity.findViewById(partEditIds[1])).setText(this.activity.contact.level2);
                            ((EditText) this.activity.findViewById(partEditIds[2])).setText(this.activity.contact.level3);
                            ((EditText) this.activity.findViewById(partEditIds[3])).setText(this.activity.contact.level4);
                            // StringBuilder and + concatenation give the same text here; only the
                            // form differs between branches.
                            tv.setText(
                                    new StringBuilder()
                                            .append(this.activity.contact.level1)
                                            .append(" > ")
                                            .append(this.activity.contact.level2)
                                            .append(" > ")
                                            .append(this.activity.contact.level3)
                                            .append(" > ")
                                            .append(this.activity.contact.level4)
                                            .toString());
                        } else if (this.activity.contact.level6.isEmpty()) {
                            ((EditText) this.activity.findViewById(partEditIds[0])).setText(this.activity.contact.level1);
                            ((EditText) this.activity.findViewById(partEditIds[1])).setText(this.activity.contact.level2);
                            ((EditText) this.activity.findViewById(partEditIds[2])).setText(this.activity.contact.level3);
                            ((EditText) this.activity.findViewById(partEditIds[3])).setText(this.activity.contact.level4);
                            ((EditText) this.activity.findViewById(partEditIds[4])).setText(this.activity.contact.level5);
                            tv.setText(this.activity.contact.level1 + " > "
                                    + this.activity.contact.level2 + " > "
                                    + this.activity.contact.level3 + " > "
                                    + this.activity.contact.level4 + " > "
                                    + this.activity.contact.level5);
                        } else if (this.activity.contact.level7.isEmpty()) {
                            ((EditText) this.activity.findViewById(partEditIds[0])).setText(this.activity.contact.level1);
                            ((EditText) this.activity.findViewById(partEditIds[1])).setText(this.activity.contact.level2);
                            ((EditText) this.activity.findViewById(partEditIds[2])).setText(this.activity.contact.level3);
                            ((EditText) this.activity.findViewById(partEditIds[3])).setText(this.activity.contact.level4);
                            ((EditText) this.activity.findViewById(partEditIds[4])).setText(this.activity.contact.level5);
                            ((EditText) this.activity.findViewById(partEditIds[5])).setText(this.activity.contact.level6);
                            tv.setText(this.activity.contact.level1 + " > "
                                    + this.activity.contact.level2 + " > "
                                    + this.activity.contact.level3 + " > "
                                    + this.activity.contact.level4 + " > "
                                    + this.activity.contact.level5 + " > "
                                    + this.activity.contact.level6);
                        } else if (this.activity.contact.level8.isEmpty()) {
                            ((EditText) this.activity.findViewById(partEditIds[0])).setText(this.activity.contact.level1);
                            ((EditText) this.activity.findViewById(partEditIds[1])).setText(this.activity.contact.level2);
                            ((EditText) this.activity.findViewById(partEditIds[2])).setText(this.activity.contact.level3);
                            ((EditText) this.activity.findViewById(partEditIds[3])).setText(this.activity.contact.level4);
                            ((EditText) this.activity.findViewById(partEditIds[4])).setText(this.activity.contact.level5);
                            ((EditText) this.activity.findViewById(partEditIds[5])).setText(this.activity.contact.level6);
                            ((EditText) this.activity.findViewById(partEditIds[6])).setText(this.activity.contact.level7);
                            tv.setText(this.activity.contact.level1 + " > "
                                    + this.activity.contact.level2 + " > "
                                    + this.activity.contact.level3 + " > "
                                    + this.activity.contact.level4 + " > "
                                    + this.activity.contact.level5 + " > "
                                    + this.activity.contact.level6 + " > "
                                    + this.activity.contact.level7);
                        } else if (this.activity.contact.level9.isEmpty()) {
                            ((EditText) this.activity.findViewById(partEditIds[0])).setText(this.activity.contact.level1);
                            ((EditText) this.activity.findViewById(partEditIds[1])).setText(this.activity.contact.level2);
                            ((EditText) this.activity.findViewById(partEditIds[2])).setText(this.activity.contact.level3);
                            ((EditText) this.activity.findViewById(partEditIds[3])).setText(this.activity.contact.level4);
                            ((EditText) this.activity.findViewById(partEditIds[4])).setText(this.activity.contact.level5);
                            ((EditText) this.activity.findViewById(partEditIds[5])).setText(this.activity.contact.level6);
                            ((EditText) this.activity.findViewById(partEditIds[6])).setText(this.activity.contact.level7);
                            ((EditText) this.activity.findViewById(partEditIds[7])).setText(this.activity.contact.level8);
                            tv.setText(
                                    new StringBuilder()
                                            .append(this.activity.contact.level1).append(" > ").append(this.activity.contact.level2)
                                            .append(" > ").append(this.activity.contact.level3).append(" > ")
                                            .append(this.activity.contact.level4).append(" > ").append(this.activity.contact.level5)
                                            .append(" > ").append(this.activity.contact.level6).append(" > ")
                                            .append(this.activity.contact.level7).append(" > ").append(this.activity.contact.level8)
                                            .toString());
                        } else {
                            ((EditText) this.activity.findViewById(partEditIds[0])).setText(this.activity.contact.level1);
                            ((EditText) this.activity.findViewById(partEditIds[1])).setText(this.activity.contact.level2);
                            ((EditText) this.activity.findViewById(partEditIds[2])).setText(this.activity.contact.level3);
                            ((EditText) this.activity.findViewById(partEditIds[3])).setText(this.activity.contact.level4);
                            ((EditText) this.activity.findViewById(partEditIds[4])).setText(this.activity.contact.level5);
                            ((EditText) this.activity.findViewById(partEditIds[5])).setText(this.activity.contact.level6);
                            ((EditText) this.activity.findViewById(partEditIds[6])).setText(this.activity.contact.level7);
                            ((EditText) this.activity.findViewById(partEditIds[7])).setText(this.activity.contact.level8);
                            ((EditText) this.activity.findViewById(partEditIds[8])).setText(this.activity.contact.level9);
                            // With all nine levels set, index 8 is read, so partEditIds must hold
                            // at least nine view ids.
                            tv.setText(this.activity.contact.level1 + " > "
                                    + this.activity.contact.level2 + " > "
                                    + this.activity.contact.level3 + " > "
                                    + this.activity.contact.level4 + " > "
                                    + this.activity.contact.level5 + " > "
                                    + this.activity.contact.level6 + " > "
                                    + this.activity.contact.level7 + " > "
                                    + this.activity.contact.level8 + " > "
                                    + this.activity.contact.level9);
                        }
                    }

                    // Posts action 15 on the overlay view after 200 ms; this success path does not
                    // hide the overlay itself.
                    this.activity.overlay.postDelayed(new UiActionRunnable(this, 15), 200L);
                }
            }
                break;
            // Mode 5 and the default branch differ only in the debug toast text and the posted
            // action code, 17 against 18; unlike mode 0, a failure here shows the server message
            // or a generic error instead of sending a fallback picture.
            case 5:
                // 프로필 사진 변경 요청 응답 처리
                Gson mapper_http = JsonMapperProvider.getMapper();
                ResponseImage image_http;
                try {
                    image_http = (ResponseImage) mapper_http.fromJson(object.toString(), ResponseImage.class);
                } catch (JsonSyntaxException e) {
                    this.activity.hideOverlay();
                    NhWithApp.showToast("requestChangePicture: response json error");
                    e.printStackTrace();
                    return;
                }
        
                if (!image_http.success) {
                    // 프로필 사진 변경 요청 처리 실패
                    this.activity.hideOverlay();
                    String message = image_http.message;
                    if (message == null) {
                        NhWithApp.showAppToast(this.activity.getString(R.string.changing_profile_picture_error));
                    } else {
                        NhWithApp.showAppToast(message);
                    }
                }
                else {
                    String token = image_http.token;
                    if (token != null) {
                        NhWithApp.instance.putStringSetting("token", token);
                    }

                    // 처리
                    this.activity.setResult(Activity.RESULT_OK);
                    String message = image_http.message;
                    if (message == null) {
                        NhWithApp.showAppToast(this.activity.getString(R.string.changed_profile_picture_ok));
                    }
                    else {
                        NhWithApp.showAppToast(message);
                    }
                    //// ImageItem 사진 정보 저장
                    ImageItem record = image_http.record;
                    // Only a returned record is saved; showPicture runs either way.
                    if (record != null) {
                        ProfileActivity.savePhotoRecord(this.activity, record);
                    }
                
                    // 처리 결과 표시
                    this.activity.showPicture();

                    this.activity.overlay.postDelayed(new UiActionRunnable(this, 17), 100L);
                }
                break;
            // Reached for mode 7, the reply listener of the contact photo PUT sent from mode 0,
            // and for any other mode not matched above.
            default:
                // 연락처 사진 변경 요청 응답 처리
                Gson mapper_photo = JsonMapperProvider.getMapper();
                ResponseImage image_photo;
                try {
                    image_photo = (ResponseImage) mapper_photo.fromJson(object.toString(), ResponseImage.class);
                } catch (JsonSyntaxException e) {
                    this.activity.hideOverlay();
                    NhWithApp.showToast("requestChangeBasePicture: response json error");
                    e.printStackTrace();
                    return;
                }
                
                if (!image_photo.success) {
                    // 연락처 사진 변경 요청 처리 실패
                    this.activity.hideOverlay();
                    String message = image_photo.message;
                    if (message == null) {
                        NhWithApp.showAppToast(this.activity.getString(R.string.changing_profile_picture_error));
                    } else {
                        NhWithApp.showAppToast(message);
                    }
                }
                else {
                    String token = image_photo.token;
                    if (token != null) {
                        NhWithApp.instance.putStringSetting("token", token);
                    }

                    // 처리
                    this.activity.setResult(Activity.RESULT_OK);
                    String message = image_photo.message;
                    if (message == null) {
                        NhWithApp.showAppToast(this.activity.getString(R.string.changed_profile_picture_ok));
                    }
                    else {
                        NhWithApp.showAppToast(message);
                    }
                    //// ImageItem 사진 정보 저장
                    ImageItem record = image_photo.record;
                    if (record != null) {
                        ProfileActivity.savePhotoRecord(this.activity, record);
                    }
                
                    // 처리 결과 표시
                    this.activity.showPicture();

                    // Uses the same 100 ms delay as modes 0 and 5.
                    this.activity.overlay.postDelayed(new UiActionRunnable(this, 18), 100L);
                }
                break;
        }
    }

    /**
     * Every case, default included, hides the overlay and shows the timeout text, whatever kind of
     * VolleyError arrived; modes 3 and 8 are the error listeners created in this code.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        // 응답 에러 처리
        switch (this.mode) {
            case 0:
            case 1:
                this.activity.hideOverlay();
                NhWithApp.showToast(this.activity.getString(R.string.http_timeout_error));
                break;
            case 2:
            case 3:
                this.activity.hideOverlay();
                NhWithApp.showToast(this.activity.getString(R.string.http_timeout_error));
                break;
            case 4:
                this.activity.hideOverlay();
                NhWithApp.showToast(this.activity.getString(R.string.http_timeout_error));
                break;
            case 5:
            case 6:
                this.activity.hideOverlay();
                NhWithApp.showToast(this.activity.getString(R.string.http_timeout_error));
                break;
            case 7:
            case 8:
            default:
                this.activity.hideOverlay();
                NhWithApp.showToast(this.activity.getString(R.string.http_timeout_error));
                break;
        }
    }
}
