/*
 * Parses JSON server replies for the certification screen and moves its flow forward, with one
 * handler instance per request kind chosen by mode. onResponse turns the reply into a
 * mode-specific response type through the shared mapper. It then updates the activity's fields and
 * views and writes values to app settings. The next step runs through the activity's handler
 * (DelayedTask, TaskRunnable) or through a MemberSyncTask, which in turn sends the member request
 * back to this class. A parse error leaves the result null, and each branch then stops early after
 * hiding progress. onError treats every mode alike.
 */
package app.certification;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.callbacks.DelayedTask;
import com.google.gson.JsonParseException;
import app.leave.TaskRunnable;
import network.ErrorListener;
import network.ResponseListener;
import util.JsonMapperProvider;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.certification.CertificationActivity;
import com.brisabex.with.data.ContactItem;
import com.brisabex.with.data.ResponseDevice;
import com.brisabex.with.data.ResponseJson;
import com.brisabex.with.data.ResponseMembers;
import com.brisabex.with.data.ResponseUsePolicy;
import com.brisabex.with.data.ResponseUser;
import com.brisabex.with.data.ResponseUsers;
import com.brisabex.with.data.Users;

import org.json.JSONObject;

public final class CertificationResponseHandler implements ResponseListener, ErrorListener {

    /**
     * Picks the reply type and follow-up in onResponse; onError ignores it, since every value
     * there reaches the same default branch.
     */
    public final int mode;
    /**
     * Screen whose fields, views and handler each branch reads and changes; this handler holds a
     * reference to it until the request completes.
     */
    public final CertificationActivity activity;

    public CertificationResponseHandler(CertificationActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        CertificationActivity a = activity;
        // The explicit modes are 0, 2, 6, 8, 10 and 12. Any other value falls to the default
        // branch, which parses ResponseMembers; this includes the 14 that MemberSyncTask passes
        // for the member list.
        switch (mode) {
            case 0: {
                ResponseUsePolicy responseUsePolicy = null;
                try {
                    // A JsonParseException is caught and leaves the result null, so the null check
                    // below ends the branch with progress hidden.
                    responseUsePolicy = JsonMapperProvider.getMapper().fromJson(response.toString(), ResponseUsePolicy.class);
                } catch (JsonParseException jpe) {
                    NhWithApp.showToast("user check response json error");
                    jpe.printStackTrace();
                }

                if (responseUsePolicy == null) {
                    a.hideProgress();
                    return;
                }

                // A failed policy reply skips the terms tab, but DelayedTask code 8 is still
                // posted 300 ms later in both cases.
                if (responseUsePolicy.success) {
                    a.usePolicy = responseUsePolicy.record;
                    CertificationActivity.showTermsTab(a);
                }
                a.handler.postDelayed(new DelayedTask(this, 8), 300L);
                break;
            }

            case 2: {
                ResponseJson responseJson = null;
                try {
                    responseJson = JsonMapperProvider.getMapper().fromJson(response.toString(), ResponseJson.class);
                } catch (JsonParseException jpe) {
                    NhWithApp.showToast(a.getString(R.string.server_response_error));
                    jpe.printStackTrace();
                }

                // Progress is hidden before the null check, so a parse failure still clears it.
                a.hideProgress();
                if (responseJson == null) return;

                if(responseJson.message != null) {
                    NhWithApp.showToast(responseJson.message);
                }
                if(responseJson.success){
                    // A success with a null record opens the code step. The code field and its
                    // confirm button are enabled, the phone button is greyed and made unclickable,
                    // and the identity fields are locked.
                    if(responseJson.record == null){
                        NhWithApp.showToast(a.getString(R.string.user_phone_auth));
                        a.findViewById(R.id.ed_auth_code).setEnabled(true);
                        Button authButton = a.findViewById(R.id.bt_auth_confirm);
                        authButton.setBackgroundResource(R.drawable.group_member_search);
                        authButton.setClickable(true);
                        Button phoneButton = a.findViewById(R.id.bt_phone_confirm);
                        phoneButton.setBackgroundColor(a.grayColor);
                        phoneButton.setClickable(false);

                        a.findViewById(R.id.ed_name).setEnabled(false);
                        a.findViewById(R.id.ed_phone_number).setEnabled(false);
                        a.findViewById(R.id.ed_sabeon).setEnabled(false);
                        EditText ed_email = a.findViewById(R.id.ed_email);
                        // The email field is only locked when the email step earlier made it
                        // visible.
                        if (ed_email.getVisibility() == View.VISIBLE) {
                            ed_email.setEnabled(false);
                        }

                        TextView tv_validTime = a.findViewById(R.id.tv_valid_time);
                        tv_validTime.setVisibility(View.VISIBLE);
                        // The expire runnable is posted after 1000 ms; the deadline and the
                        // remaining-time display are then set right away.
                        a.handler.postDelayed(a.expireRunnable, 1000);

                        // the auth code stays valid for about five minutes
                        a.expireTimeMillis = System.currentTimeMillis() + 300500;
                        a.updateRemainingTime();
                    } else if (responseJson.record.equals(a.getString(R.string.required_email))) {
                        a.findViewById(R.id.ed_name).setEnabled(false);
                        a.findViewById(R.id.ed_phone_number).setEnabled(false);
                        EditText ed_email = a.findViewById(R.id.ed_email);
                        ed_email.setVisibility(View.VISIBLE);
                        ed_email.setEnabled(true);
                        ed_email.requestFocus();

                        Button button = a.findViewById(R.id.bt_phone_confirm);
                        button.setText(a.getString(R.string.email_certification));
                    }
                }
                break;
            }

            case 6: {
                ResponseUser responseUser = null;
                try {
                    responseUser = JsonMapperProvider.getMapper().fromJson(response.toString(), ResponseUser.class);
                } catch (JsonParseException jpe) {
                    NhWithApp.showToast("user check response json error");
                    jpe.printStackTrace();
                }

                if (responseUser == null) {
                    a.hideProgress();
                    return;
                }

                // A failed user check hides progress and shows the server message, if any, leaving
                // the layout as it was.
                if (!responseUser.success) {
                    a.hideProgress();
                    if (responseUser.message != null) {
                        NhWithApp.showToast(responseUser.message);
                    }
                    return;
                }

                // The returned contact is kept on the activity. The screen then swaps step 2 and
                // the third-party panel for the phone-number-open setting panel, whose button
                // clicks the activity handles.
                a.contactItem = responseUser.record;
                ((TextView) a.findViewById(R.id.tv_title)).setText(a.getString(R.string.cert_phone_open_setting));
                a.findViewById(R.id.layout_step_2).setVisibility(View.GONE);
                a.findViewById(R.id.layout_phone_open_check).setVisibility(View.VISIBLE);
                a.findViewById(R.id.layout_third_party_offer).setVisibility(View.GONE);
                a.findViewById(R.id.bt_phone_open_setting).setOnClickListener(a);
                a.hideProgress();
                break;
            }

            case 8: {
                ResponseUser responseUser = null;
                try {
                    responseUser = JsonMapperProvider.getMapper().fromJson(response.toString(), ResponseUser.class);
                } catch (JsonParseException jpe) {
                    NhWithApp.showToast("registry response json error");
                    jpe.printStackTrace();
                }

                if (responseUser == null) {
                    a.hideProgress();
                    return;
                }

                if (responseUser.message != null) {
                    NhWithApp.showToast(responseUser.message);
                }
                // On failure the message is shown by both calls. The third-party offer step is
                // shown only when the activity's userValidation has no userId.
                if (!responseUser.success) {
                    NhWithApp.showToast(responseUser.message);
                    if (a.userValidation.userId == null) {
                        CertificationActivity.showThirdPartyOfferStep(a);
                    }
                    a.hideProgress();
                    return;
                }

                NhWithApp n = NhWithApp.instance;
                String token = responseUser.token;
                // A null token leaves the stored token unchanged.
                if (token != null) {
                    n.putStringSetting("token", token);
                }

                ContactItem record = responseUser.record;
                // Without a record the flow stops with a data error. A record whose userId is null
                // skips the profile block below but still sets the auth status.
                if (record == null) {
                    a.hideProgress();
                    NhWithApp.showToast(a.getString(R.string.data_error));
                    return;
                }

                // Copies the profile into NhWithApp's static userId and userType and into string
                // and boolean settings; the user type is stored under the key "E".
                if (record.userId != null) {
                    ContactItem item = responseUser.record;
                    NhWithApp.userId = item.userId;
                    NhWithApp.userType = item.userType;
                    n.putStringSetting("userId", item.userId);
                    n.putStringSetting("name", responseUser.record.name);
                    n.putStringSetting("jobTitle", responseUser.record.jobTitle);
                    n.putStringSetting("level1", responseUser.record.level1);
                    n.putStringSetting("level2", responseUser.record.level2);
                    n.putStringSetting("level3", responseUser.record.level3);
                    n.putStringSetting("level4", responseUser.record.level4);
                    n.putStringSetting("level5", responseUser.record.level5);
                    n.putStringSetting("E", responseUser.record.userType);

                    n.putBooleanSetting(a.getString(R.string.key_teenager_certification), item.teenagerCertification);
                    n.putBooleanSetting(a.getString(R.string.key_terms_agree), item.termsAgree);
                    n.putBooleanSetting(a.getString(R.string.key_privacy_agree), item.privacyAgree);
                    n.putBooleanSetting(a.getString(R.string.key_privacy_agree_select), item.privacyAgreeSelect);
                    n.putBooleanSetting(a.getString(R.string.key_privacy_consignment), item.privacyConsignment);
                    n.putBooleanSetting(a.getString(R.string.key_in_use), item.inUse);

                    // putLongSetting takes the value first and the key second, the reverse of the
                    // string and boolean setters.
                    n.putLongSetting(item.chgDttm, a.getString(R.string.key_chg_dttm));
                    n.putLongSetting(item.regDttm, a.getString(R.string.key_reg_dttm));
                    n.putBooleanSetting(a.getString(R.string.key_my_phone_no_open_agree), item.mobilePhoneNoOpenAgree);
                    n.putBooleanSetting(a.getString(R.string.key_verified_employee), item.verifiedEmployee);

                    if (responseUser.record.shortUserId != null) {
                        n.putStringSetting("shortUserId", responseUser.record.shortUserId);
                    }
                }

                // The auth status is set to true even when the record had no userId.
                n.putBooleanSetting(a.getString(R.string.cert_key_auth_status), true);

                // Any user type other than "E" also gets the password-init flag.
                if (!responseUser.record.userType.equals("E")) {
                    NhWithApp.instance.putBooleanSetting(a.getString(R.string.key_cert_pwd_init), true);
                }

                String tempToken = responseUser.token;
                // The token from this reply, which may be null, goes to TaskRunnable code 16 after
                // 10 ms.
                a.handler.postDelayed(new TaskRunnable(this, 16, tempToken), 10L);
                break;
            }

            case 10: {
                ResponseDevice responseDevice = null;
                try {
                    responseDevice = JsonMapperProvider.getMapper().fromJson(response.toString(), ResponseDevice.class);
                } catch (JsonParseException jpe) {
                    NhWithApp.showToast(a.getString(R.string.server_response_error));
                    jpe.printStackTrace();
                }

                if (responseDevice == null) {
                    a.hideProgress();
                    return;
                }

                if (responseDevice.success) {
                    // A successful device reply without a token ends with an error toast, and
                    // nothing from it is stored.
                    if (responseDevice.token == null) {
                        a.hideProgress();
                        NhWithApp.showToast(a.getString(R.string.server_response_error));
                        return;
                    }
                    NhWithApp.instance.putStringSetting("token", responseDevice.token);
                    NhWithApp.instance.putStringSetting(a.getString(R.string.key_app_version), responseDevice.record.appVersion);
                    NhWithApp.instance.putStringSetting(a.getString(R.string.key_app_version_least), responseDevice.record.appVersionLeast);
                    NhWithApp.instance.putBooleanSetting(a.getString(R.string.key_app_is_lock), responseDevice.record.isLock);
                    NhWithApp.instance.putStringSetting(a.getString(R.string.key_user_org_name), responseDevice.record.orgName);
                    NhWithApp.instance.putStringSetting(a.getString(R.string.key_job_title), responseDevice.record.jobTitle);
                    NhWithApp.instance.putBooleanSetting(a.getString(R.string.key_verified_employee), responseDevice.record.verifiedEmployee);
                    NhWithApp.instance.putStringSetting("E", responseDevice.record.userType);
                    NhWithApp.userType = responseDevice.record.userType;
                    NhWithApp.instance.putStringSetting("level1", responseDevice.record.level1);
                    NhWithApp.instance.putStringSetting("level2", responseDevice.record.level2);
                    NhWithApp.instance.putStringSetting("level3", responseDevice.record.level3);
                    NhWithApp.instance.putStringSetting("level4", responseDevice.record.level4);
                    NhWithApp.instance.putStringSetting("level5", responseDevice.record.level5);
                    NhWithApp.instance.putStringSetting("shortUserId", responseDevice.record.shortUserId);

                    // A locked app stops here with the lock dialog, after all the values above
                    // have been saved.
                    if (responseDevice.record.isLock) {
                        a.hideProgress();
                        NhWithApp.instance.showAppLockDialog(a);
                        return;
                    }
                    // Otherwise the splash image is shown and DelayedTask code 10 runs 10 ms
                    // later.
                    a.findViewById(R.id.iv_splash).setVisibility(View.VISIBLE);
                    a.handler.postDelayed(new DelayedTask(this, 10), 10L);
                } else {
                    a.hideProgress();
                    NhWithApp.showToast(responseDevice.message);
                }
                break;
            }

            case 12: {
                ResponseUsers responseUsers = null;
                try {
                    responseUsers = JsonMapperProvider.getMapper().fromJson(response.toString(), ResponseUsers.class);
                } catch (JsonParseException jpe) {
                    NhWithApp.showToast("users response json error");
                    jpe.printStackTrace();
                } catch (OutOfMemoryError oome) {
                    // Both a parse error and an OutOfMemoryError leave the result null. The null
                    // check then skips the sync and goes to the main screen.
                    oome.printStackTrace();
                }

                // Each failure path in this branch and in the default branch ends in
                // goToMainAfterNotice, so the user reaches the main screen even when the sync data
                // is missing.
                if (responseUsers == null) {
                    a.hideProgress();
                    CertificationActivity.goToMainAfterNotice(a);
                    return;
                }

                if (!responseUsers.success) {
                    a.hideProgress();
                    if (responseUsers.message != null) {
                        NhWithApp.showToast(responseUsers.message);
                    }
                    CertificationActivity.goToMainAfterNotice(a);
                    return;
                }

                if (responseUsers.token != null) {
                    NhWithApp.instance.putStringSetting("token", responseUsers.token);
                }

                if (responseUsers.record == null) {
                    a.hideProgress();
                    CertificationActivity.goToMainAfterNotice(a);
                    return;
                }

                // Any earlier task in this slot is cancelled before a new mode 1 task stores the
                // contacts and photos and then requests the member list.
                if (a.validationTask != null) {
                    a.validationTask.cancel(true);
                    a.validationTask = null;
                }
                a.validationTask = new MemberSyncTask(a, 1);
                a.validationTask.execute(new Users[]{responseUsers.record});
                break;
            }

            default: {
                ResponseMembers responseMembers = null;
                try {
                    responseMembers = JsonMapperProvider.getMapper().fromJson(response.toString(), ResponseMembers.class);
                } catch (JsonParseException jpe) {
                    NhWithApp.showToast("requestMembers: users response json error");
                    jpe.printStackTrace();
                }

                if (responseMembers == null) {
                    a.hideProgress();
                    CertificationActivity.goToMainAfterNotice(a);
                    return;
                }

                if (!responseMembers.success) {
                    if (responseMembers.message != null) {
                        NhWithApp.showToast(responseMembers.message);
                    }
                    a.hideProgress();
                    CertificationActivity.goToMainAfterNotice(a);
                    return;
                }

                if (responseMembers.token != null) {
                    NhWithApp.instance.putStringSetting("token", responseMembers.token);
                }

                // A mode 0 task saves the member records; its onPostExecute hides progress and
                // opens the main screen.
                if (a.verifyTask != null) {
                    a.verifyTask.cancel(true);
                    a.verifyTask = null;
                }
                a.verifyTask = new MemberSyncTask(a, 0);
                a.verifyTask.execute(new ResponseMembers[]{responseMembers});
                break;
            }
        }
    }

    @Override
    public void onError() {
        // Every mode, listed or not, reaches the default branch: progress is hidden and a timeout
        // toast is shown.
        switch (mode) {
            case 1:
            case 3:
            case 4:
            case 5:
            case 7:
            case 9:
            case 11:
            case 13:
            default:
                activity.hideProgress();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                break;
        }
    }
}
