/*
 * Runs one profile-screen action chosen by the code given at construction. The actions delete the
 * captured photo, clear Glide's disk cache, request the user record and the contact photo, go
 * back, validate and save the form, open the picture option dialog, toggle the department editor,
 * open the birthday picker, or, for any other code, decode the chosen photo and upload it. Network
 * replies go to ProfileResponseHandler and ContactPhotoTarget, which write back into the same
 * activity's fields.
 */
package app.handlers;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import app.callbacks.GlideRequests;
import app.contact.ContactPhotoTarget;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.more.ProfileActivity;

import util.JsonMapperProvider;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.File;
import java.io.IOException;

public final class ProfileRunnable implements Runnable {
    /**
     * Codes 0 to 8 have their own cases; any other value decodes photoUri and uploads it.
     */
    public final int action;
    public final ProfileActivity activity;

    public ProfileRunnable(ProfileActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            // Below API 23 the Uri's path is treated as a file and deleted directly; from 23 on it
            // is deleted through the ContentResolver. photoUri is read without a null check in
            // both branches and is cleared afterwards.
            case 0:
                // photo uri 이미지 삭제
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    String path = this.activity.photoUri.getPath();
                    if (path != null) {
                        File file = new File(path);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
                else {
                    // Android 6.0 이상은 ContentResolver 로 삭제
                    this.activity.getContentResolver().delete(this.activity.photoUri, null, null);
                }
                this.activity.photoUri = null;
                break;
            // Glide only allows clearDiskCache off the main thread, so this action has to be run
            // on a background thread.
            case 1:
                // glide 디스크 캐시 삭제
                Glide.get(this.activity).clearDiskCache();
                break;
            case 2:
                // 연락처 정보 요청
                // parameters
                RequestParams params = new RequestParams();
                params.put("userId", NhWithApp.userId);
                params.put("deviceId", NhWithApp.deviceId);
                params.put("token", NhWithApp.instance.getStringSetting("token"));
                // Both requests pass the signed-in user's own id as the contact id, so they fetch
                // that user's record and photo.
                params.put(this.activity.getString(R.string.key_contact_id), NhWithApp.userId);
                
                // url
                String url_u = String.format(
                        this.activity.getString(R.string.format_url_param),
                        NhWithApp.apiBaseUrl,
                        this.activity.getString(R.string.api_user),
                        params);
                
                // request
                JsonObjectRequest get_json_request = new JsonObjectRequest(
                        0,
                        url_u,
                        null,
                        new ProfileResponseHandler(this.activity, 2),
                        new ProfileResponseHandler(this.activity, 3));
                // The RequestParams object's string form fills the third argument of the format
                // resource; method 0 is Volley's GET with no body, replies go to
                // ProfileResponseHandler mode 2 and errors to mode 3.
                get_json_request.setRetryPolicy(NhWithApp.retryPolicy);
                NhWithApp.requestQueue.add(get_json_request);
                break;
            case 3:
                // 연락처 사진 요청
                // parameters
                RequestParams params_p = new RequestParams();
                params_p.put("userId", NhWithApp.userId);
                params_p.put("deviceId", NhWithApp.deviceId);
                params_p.put("token", NhWithApp.instance.getStringSetting("token"));
                params_p.put(this.activity.getString(R.string.key_contact_id), NhWithApp.userId);
                
                // url
                String url_cphoto = String.format(
                        this.activity.getString(R.string.format_url_param),
                        NhWithApp.apiBaseUrl,
                        this.activity.getString(R.string.api_contact_photo),
                        params_p);
                
                // request
                try {
                    ((GlideRequests) Glide.with(this.activity))
                            .asBitmap()
                            .load(url_cphoto)
                            .into(new ContactPhotoTarget(this.activity, 2));
                }
                catch (IllegalArgumentException e) {
                    // Glide.with throws IllegalArgumentException for an activity that is already
                    // destroyed; the load is then dropped after the trace is printed.
                    e.printStackTrace();
                }
                break;
            case 4:
                // 뒤로 가기
                this.activity.onBackPressed();
                break;
            case 5:
                {
                    // 작성 내용들 검사, 미입력시 에러 메시지, 입력했으면 전송
                    if (this.activity.contact != null) {
                        // With no contact loaded the action does nothing. Editable contacts are
                        // checked in the order name, job title (only for userType "E"), phone
                        // number; the first missing value shows its toast and stops before the
                        // overlay is shown.
                        if (this.activity.contact.editable) {
                            //// 사용자 편집 허용
                            String name = JsonMapperProvider.getTrimmedText((EditText) this.activity.findViewById(R.id.ed_name));
                            if (name.isEmpty()) {
                                NhWithApp.showAppToast(this.activity.getString(R.string.input_name));
                            }
                            else {
                                String job_title = "";
                                if (NhWithApp.userType.equals("E")) {
                                    job_title = JsonMapperProvider.getTrimmedText((EditText) this.activity.findViewById(R.id.ed_job_title));
                                    if (job_title.isEmpty()) {
                                        NhWithApp.showAppToast(this.activity.getString(R.string.input_job_title));
                                        return;
                                    }
                                }
            
                                String phone_no = JsonMapperProvider.getTrimmedText((EditText) this.activity.findViewById(R.id.ed_phone_no));
                                if (phone_no.isEmpty()) {
                                    NhWithApp.showAppToast(this.activity.getString(R.string.input_phone_number));
                                }
                                else {
                                    // The overlay goes up only once every check has passed, just
                                    // before saving.
                                    this.activity.showOverlay();
                    
                                    // Parentheses and spaces are stripped, so "(010) 1234 5678"
                                    // becomes "01012345678"; hyphens are kept.
                                    if (phone_no.contains("(")) {
                                        phone_no = phone_no.replace("(", "");
                                    }
                    
                                    if (phone_no.contains(")")) {
                                        phone_no = phone_no.replace(")", "");
                                    }
                    
                                    if (phone_no.contains(" ")) {
                                        phone_no = phone_no.replace(" ", "");
                                    }
                    
                                    this.activity.saveProfile(name, job_title, phone_no);
                                }
                            }
                        }
                        else {
                            //// 사용자 편집 불가: 기존 정보로 저장 처리 호출
                            this.activity.showOverlay();
                            // Non-editable contacts skip the checks and send the stored name, job
                            // title and mobile number unchanged.
                            this.activity.saveProfile(this.activity.contact.name, this.activity.contact.jobTitle, this.activity.contact.mobilePhoneNo);
                        }
                    }
                }
                break;
            case 6:
                // 사진 변경 옵션 선택 다이얼로그 표시
                String title = this.activity.getString(R.string.profile_picture_change);
                // Items come from the profile_picture_option array; option 1 makes
                // PictureOptionListener dispatch on the tapped item's index.
                new AlertDialog.Builder(this.activity)
                        .setTitle(title)
                        .setCancelable(true)
                        .setItems(this.activity.getResources().getTextArray(R.array.profile_picture_option),
                                new PictureOptionListener(this.activity, 1))
                        .setNegativeButton("", null)
                        .show();
                break;
            case 7:
                // 부서 편집 영역 펼치기/접기
                final View part = this.activity.findViewById(R.id.layout_part);
                final ImageView icon = (ImageView) this.activity.findViewById(R.id.iv_edit_part);
            
                // busy serves as the expanded flag here: true means the department editor is open,
                // so it is collapsed and the summary refreshed through updatePartText, and the
                // flag is flipped afterwards.
                if (this.activity.busy) {
                    icon.setImageResource(R.drawable.arrow_down);
                    part.setVisibility(View.GONE);
                    this.activity.updatePartText();
                }
                else {
                    icon.setImageResource(R.drawable.arrow_up);
                    part.setVisibility(View.VISIBLE);
                }
                this.activity.busy = !this.activity.busy;
                break;
            case 8:
                // 생년월일 선택용 picker 표시
                DatePickerDialog dialog;
                // Before API 23 the Holo light panel theme is forced; in both cases the activity
                // receives the chosen date. DatePickerDialog months are zero-based, so birthMonth
                // must be 0 to 11.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    dialog = new DatePickerDialog(this.activity, android.R.style.Theme_Holo_Light_Panel, this.activity, this.activity.birthYear,
                            this.activity.birthMonth, this.activity.birthDay);
                } else {
                    dialog = new DatePickerDialog(this.activity, this.activity, this.activity.birthYear,
                            this.activity.birthMonth, this.activity.birthDay);
                }
                dialog.show();
                break;
            default:
                // 선택된 사진 읽기
                Bitmap photo = null;
                // A missing Uri or a failed decode only hides the overlay, and nothing is
                // uploaded.
                if(this.activity.photoUri == null) {
                    this.activity.hideOverlay();
                }
                else {
                    // Before API 23 the Uri's path is decoded as a file; later versions go through
                    // MediaStore, where an IOException leaves photo null.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        photo = BitmapFactory.decodeFile(this.activity.photoUri.getPath());
                    }
                    else {
                        // Android 6.0 이상은 MediaStore 사용
                        try {
                            photo = MediaStore.Images.Media.getBitmap(this.activity.getContentResolver(), this.activity.photoUri);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if(photo == null) {
                        this.activity.hideOverlay();
                    }
                    else {
                        // The decoded bitmap replaces photoBitmap before uploadPhoto runs, the
                        // same way ProfileResponseHandler mode 0 sets its fallback image.
                        this.activity.photoBitmap = photo;
                        // 사진 전송
                        this.activity.uploadPhoto();
                    }
                }
                break;
        }
    }
}
