/*
 * Runs one action of the phone certification screen, chosen by the integer passed to the
 * constructor. Cases 0 to 9 cover back navigation, loading and switching the policy tabs, moving
 * from the agreement step to the phone step, and building the validation, verification and
 * registration requests that go on the shared Volley queue. Any other value handles one countdown
 * tick. All working state is read from and written to the activity: isProcessing, phoneOpenState,
 * messageText, pendingCode, selectedUserType, userValidation and contactItem. The invite code
 * stored in messageText by case 8 is later read by case 9 when it builds the registration body.
 * Responses go to handler objects built from the activity and their own integer code.
 */
package app.certification;

import com.android.volley.toolbox.JsonObjectRequest;
import util.JsonMapperProvider;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.android.gms.internal.measurement.PayloadResponseListener;
import com.loopj.android.http.RequestParams;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.certification.CertificationActivity;
import com.brisabex.with.data.ContactItem;
import com.brisabex.with.data.UserType;

import speech.SpeechRecognizerHolder;

import network.JsonRequest;

import util.UrlBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Runnable that carries no state of its own beyond the activity and the action code, so one
 * instance can be posted again and will repeat the same action each time.
 */
public final class CertificationRunnable implements Runnable {

    /**
     * Every view lookup, string resource and piece of shared state goes through this activity, so
     * the runnable must only run while it is alive.
     */
    private final CertificationActivity activity;

    /**
     * Chooses the switch branch in run: 0 to 9 are fixed actions, and any other value falls to the
     * countdown branch.
     */
    private final int actionId;

    public CertificationRunnable(CertificationActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    /**
     * Runs the action for actionId on the calling thread, returning early wherever input checks
     * fail; network results arrive later through the handlers passed to each request.
     */
    @Override
    public final void run() {
        switch (actionId) {
            case 0: {
                try {
                    // Back navigation can throw IllegalStateException, for example once the
                    // activity's state is saved; it is caught and printed so run does not
                    // propagate it.
                    activity.onBackPressed();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                break;
            }
            case 1: {
                String url = UrlBuilder.build(NhWithApp.apiBaseUrl, activity.getString(R.string.api_auth_use_policy));

                // Method 0 is a Volley GET with no body; handler code 0 takes the success response
                // and code 1 takes the error.
                JsonObjectRequest jsonRequest = new JsonObjectRequest(0, url, null,
                        new CertificationResponseHandler(activity, 0), new CertificationResponseHandler(activity, 1));
                jsonRequest.setRetryPolicy(NhWithApp.retryPolicy);

                NhWithApp.requestQueue.add(jsonRequest);
                break;
            }
            case 2: {
                CertificationActivity.showTermsTab(activity);
                break;
            }
            case 3: {
                activity.findViewById(R.id.tv_use_terms).setSelected(false);
                activity.findViewById(R.id.tv_privacy_policy).setSelected(true);

                // If the policy has not been loaded yet, an empty string is shown instead of
                // dereferencing a null usePolicy.
                if (activity.usePolicy == null) {
                    activity.loadContentsHtml("");
                } else {
                    activity.loadContentsHtml(activity.usePolicy.privacy);
                }
                break;
            }
            case 4: {
                // The name, phone and auth code are checked in that order, and the first empty one
                // shows its own hint and stops the action.
                final String name = JsonMapperProvider.getTrimmedText((EditText) activity.findViewById(R.id.ed_name));
                if (name.isEmpty()) {
                    NhWithApp.showAppToast(activity.getString(R.string.user_name_hint));
                    return;
                }

                final String number = JsonMapperProvider.getTrimmedText((EditText) activity.findViewById(R.id.ed_phone_number));
                if (number.isEmpty()) {
                    NhWithApp.showAppToast(activity.getString(R.string.user_phone_hint));
                    return;
                }

                String auth = ((EditText) activity.findViewById(R.id.ed_auth_code))
                        .getText().toString().trim();
                if (auth.isEmpty()) {
                    NhWithApp.showAppToast(activity.getString(R.string.cert_sms_not_confirm));
                    return;
                }

                // The request is sent only while isProcessing is true; case 5 sets it false on
                // entering the phone step, so this path stays blocked until other activity code
                // sets it again.
                if (!activity.isProcessing) {
                    NhWithApp.showAppToast(activity.getString(R.string.cert_sms_not_confirm));
                    return;
                }

                final String phoneNo = CertificationActivity.stripPhoneFormatting(number);
                activity.showProgress();

                RequestParams requestParams = new RequestParams();
                // Every hyphen is removed for the query parameter only, so a phoneNo of 010-1234
                // is sent as 0101234, while the unreplaced phoneNo goes to the success listener.
                String phoneNumber = phoneNo.replace("-", "");

                // The name is percent-encoded with Uri.encode before it goes into the params, so
                // it can sit in the URL.
                requestParams.put(activity.getString(R.string.key_user_name), Uri.encode(name, "UTF-8"));
                requestParams.put(activity.getString(R.string.cert_key_phone_no), phoneNumber);

                String format = activity.getString(R.string.format_url_param);
                String filePath = activity.getString(R.string.api_user_validate_1);
                // The params object is the third format argument, so its string form fills the
                // parameter slot of the URL format resource.
                String url = String.format(format, NhWithApp.apiBaseUrl, filePath, requestParams);
                JsonObjectRequest jsonRequest = new JsonObjectRequest(0, url, null,
                        new SpeechRecognizerHolder(activity, name, phoneNo), new CertificationResponseHandler(activity, 5));
                jsonRequest.setRetryPolicy(NhWithApp.retryPolicy);

                NhWithApp.requestQueue.add(jsonRequest);
                break;
            }
            case 5: {
                // The three required agreements: terms of use, privacy policy and the teenager
                // confirmation.
                CheckBox checkUseTerms = (CheckBox) activity.findViewById(R.id.cb_use_terms);
                CheckBox checkPrivacyPolicy = (CheckBox) activity.findViewById(R.id.cb_privacy_policy_agree);
                CheckBox checkTeenager = (CheckBox) activity.findViewById(R.id.cb_teenager_certification);

                // All three boxes must be checked; if any one is left out, only a toast is shown
                // and the screen stays on step 1.
                if (checkPrivacyPolicy.isChecked() && checkUseTerms.isChecked() && checkTeenager.isChecked()) {
                    activity.findViewById(R.id.layout_step_2).setVisibility(View.VISIBLE);
                    activity.findViewById(R.id.layout_step_1).setVisibility(View.GONE);
                    // The phone confirm button is wired to the activity only when step 2 becomes
                    // visible.
                    activity.findViewById(R.id.bt_phone_confirm).setOnClickListener(activity);

                    // Entering step 2 resets isProcessing, which case 4 and case 9 read.
                    activity.isProcessing = false;
                } else {
                    NhWithApp.showAppToast(activity.getString(R.string.cert_policy_agree_invalid));
                }
                break;
            }
            case 6: {
                // With no device id yet, the action asks for the phone permission and does nothing
                // else; the user has to trigger it again afterwards.
                if (NhWithApp.deviceId.isEmpty()) {
                    activity.checkPhonePermission();
                    return;
                }

                EditText ed_name = (EditText) activity.findViewById(R.id.ed_name);
                EditText ed_phone_number = (EditText) activity.findViewById(R.id.ed_phone_number);

                String name = JsonMapperProvider.getTrimmedText(ed_name);
                String number = JsonMapperProvider.getTrimmedText(ed_phone_number);

                // validateInputs decides whether the name and number are acceptable; a false
                // result stops the action.
                if (!activity.validateInputs(name, number)) {
                    return;
                }

                String phoneNo = CertificationActivity.stripPhoneFormatting(number);

                EditText ed_email = (EditText) activity.findViewById(R.id.ed_email);
                // A hidden email field means no email is needed, so null is passed. A visible but
                // empty field shows a hint and sends nothing.
                if (ed_email.getVisibility() == View.GONE) {
                    activity.requestUserVerify(name, phoneNo, null);
                } else {
                    String email = JsonMapperProvider.getTrimmedText(ed_email);
                    if (email.isEmpty()) {
                        NhWithApp.showAppToast(activity.getString(R.string.user_email_hint));
                    } else {
                        activity.requestUserVerify(name, phoneNo, email);
                    }
                }
                break;
            }
            case 7: {
                // Verification is refused without a device id: a dialog the user cannot cancel is
                // shown, and its OK button goes to DialogClickListener with code 0.
                if (NhWithApp.deviceId.isEmpty()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setCancelable(false)
                            .setTitle(activity.getString(R.string.cert_auth_error_title))
                            .setMessage(activity.getString(R.string.cert_auth_device_error))
                            .setPositiveButton(activity.getString(R.string.dialog_ok), new DialogClickListener(activity, 0))
                            .show();
                    return;
                }

                EditText ed_name = (EditText) activity.findViewById(R.id.ed_name);
                EditText ed_phone_number = (EditText) activity.findViewById(R.id.ed_phone_number);

                String name = JsonMapperProvider.getTrimmedText(ed_name);
                String number = JsonMapperProvider.getTrimmedText(ed_phone_number);

                if (!activity.validateInputs(name, number)) {
                    return;
                }

                EditText editAuthCode = (EditText) activity.findViewById(R.id.ed_auth_code);
                final String authCode = JsonMapperProvider.getTrimmedText(editAuthCode);
                // The verify request needs the typed auth code as well as a valid name and phone
                // number.
                if (authCode.isEmpty()) {
                    NhWithApp.showAppToast(activity.getString(R.string.user_auth_hint));
                    return;
                }

                final String phoneNo = CertificationActivity.stripPhoneFormatting(number);
                activity.showProgress();

                RequestParams requestParams = new RequestParams();
                String phoneNumber = phoneNo.replace("-", "");

                requestParams.put(activity.getString(R.string.key_user_name), Uri.encode(name, "UTF-8"));
                requestParams.put(activity.getString(R.string.cert_key_phone_no), phoneNumber);
                // Unlike case 4, this request also carries the verification code as a third
                // parameter.
                requestParams.put(activity.getString(R.string.cert_key_verify_code), authCode);

                String format = activity.getString(R.string.format_url_param);
                String filePath = activity.getString(R.string.api_user_verify);
                String url = String.format(format, NhWithApp.apiBaseUrl, filePath, requestParams);
                // Unlike the plain requests above, the verify request carries the auth code into
                // its success handler.
                JsonRequest jsonRequest = new JsonRequest(0, url, null,
                        new PayloadResponseListener(activity, 9, authCode), new CertificationResponseHandler(activity, 4));
                jsonRequest.setRetryPolicy(NhWithApp.retryPolicy);

                NhWithApp.requestQueue.add(jsonRequest);
                break;
            }
            case 8: {
                EditText editSabeon = (EditText) activity.findViewById(R.id.ed_sabeon);
                NhWithApp.instance.hideKeyboard(editSabeon);

                // currentType starts from the server's validation result and is replaced by the
                // user's selection only when that result is not E.
                String type = activity.userValidation.userType;
                String currentType = type;

                // A server result of E always requires the third-party offer box, whether or not a
                // user type was selected.
                if ("E".equals(currentType)) {
                    CheckBox checkThirdPartyOffer = (CheckBox) activity.findViewById(R.id.cb_third_party_offer);
                    if (!checkThirdPartyOffer.isChecked()) {
                        NhWithApp.showAppToast(activity.getString(R.string.cert_third_party_invalid));
                        return;
                    }
                } else {
                    UserType userType = activity.selectedUserType;
                    if (userType == null) {
                        NhWithApp.showAppToast(activity.getString(R.string.cert_user_type_select));
                        return;
                    }

                    currentType = userType.userType;
                    // A user who selects E must check the box only when the validation result
                    // includes a third-party offer agreement.
                    if ("E".equals(currentType) && activity.userValidation.privacy3rdOfferAgreement != null) {
                        CheckBox checkThirdPartyOffer = (CheckBox) activity.findViewById(R.id.cb_third_party_offer);
                        if (!checkThirdPartyOffer.isChecked()) {
                            NhWithApp.showAppToast(activity.getString(R.string.cert_third_party_invalid));
                            return;
                        }
                    }
                }

                EditText ed_name = (EditText) activity.findViewById(R.id.ed_name);
                EditText ed_phone_number = (EditText) activity.findViewById(R.id.ed_phone_number);

                String name = JsonMapperProvider.getTrimmedText(ed_name);
                // The phone field is trimmed inline and then passed to stripPhoneFormatting.
                // Unlike cases 4 and 7, hyphens are not removed here.
                String phoneNo = CertificationActivity.stripPhoneFormatting(ed_phone_number.getText().toString().trim());

                // From here on, selectedUserType is non-null in each branch except E: a
                // currentType other than E can only come from the null-checked selection.
                if ("E".equals(currentType)) {
                    String sabeon = JsonMapperProvider.getTrimmedText(editSabeon);
                    // With an empty employee number, the selected type's own message is shown when
                    // it is non-empty; otherwise the generic hint is shown.
                    if (sabeon.isEmpty()) {
                        UserType userType = activity.selectedUserType;
                        if (userType != null) {
                            String message = userType.message;
                            if (message != null && !message.isEmpty()) {
                                NhWithApp.showToast(activity.selectedUserType.message);
                                return;
                            }
                        }

                        NhWithApp.showAppToast(activity.getString(R.string.user_sabeon_hint));
                        return;
                    }

                    // For E, the employee number goes in the fourth argument and the code
                    // arguments stay empty.
                    activity.requestUserValidation(name, phoneNo, currentType, sabeon, "", "");
                } else if ("R".equals(currentType)) {
                    // The typed code is stored on the activity before it is checked, because case
                    // 9 later reads messageText as the group invite code.
                    activity.messageText = JsonMapperProvider.getTrimmedText(editSabeon);
                    if (activity.messageText.isEmpty()) {
                        String message = activity.selectedUserType.message;
                        if (message != null && !message.isEmpty()) {
                            NhWithApp.showToast(activity.selectedUserType.message);
                            return;
                        }

                        NhWithApp.showAppToast(activity.getString(R.string.user_code_hint));
                        return;
                    }

                    // For R, the code must equal the selected type's inviteCode exactly, including
                    // case.
                    if (!activity.messageText.equals(activity.selectedUserType.inviteCode)) {
                        NhWithApp.showAppToast(activity.getString(R.string.input_code_error));
                        return;
                    }

                    activity.requestUserValidation(name, phoneNo, currentType, "", "", activity.messageText);
                } else if ("P".equals(currentType)) {
                    String text = JsonMapperProvider.getTrimmedText(editSabeon);
                    activity.messageText = text;
                    if (text.isEmpty()) {
                        String message = activity.selectedUserType.message;
                        if (message != null && !message.isEmpty()) {
                            NhWithApp.showToast(activity.selectedUserType.message);
                            return;
                        }

                        // This path only shows the hint; the else branch is skipped, so no request
                        // is made.
                        NhWithApp.showAppToast(activity.getString(R.string.user_code_hint));
                    } else {
                        activity.requestUserValidation(name, phoneNo, currentType, "", "", activity.messageText);
                    }
                } else {
                    // For other types, a null inviteCode means no code is needed, and validation
                    // is requested at once with an empty code.
                    if (activity.selectedUserType.inviteCode == null) {
                        activity.requestUserValidation(name, phoneNo, currentType, "", "", "");
                        return;
                    }

                    String text = JsonMapperProvider.getTrimmedText(editSabeon);
                    activity.messageText = text;
                    if (text.isEmpty()) {
                        String message = activity.selectedUserType.message;
                        if (message != null && !message.isEmpty()) {
                            NhWithApp.showToast(activity.selectedUserType.message);
                            return;
                        }

                        NhWithApp.showAppToast(activity.getString(R.string.user_code_hint));
                        return;
                    }

                    // When an invite code is set, the typed code must match it exactly, as in the
                    // R branch.
                    if (!activity.messageText.equals(activity.selectedUserType.inviteCode)) {
                        NhWithApp.showAppToast(activity.getString(R.string.input_code_error));
                        return;
                    }

                    activity.requestUserValidation(name, phoneNo, currentType, "", "", activity.messageText);
                }
                break;
            }
            case 9: {
                // A phoneOpenState of -1 means no choice has been made yet; the hint toast appears
                // only while isProcessing is true, and otherwise the action ends silently.
                if (activity.phoneOpenState == -1) {
                    if (activity.isProcessing) {
                        NhWithApp.showAppToast(activity.getString(R.string.cert_phone_status_hint));
                    }
                    return;
                }

                ContactItem contactItem = activity.contactItem;
                // With no contact item, nothing is sent and no progress is shown.
                if (contactItem != null) {
                    // Only the value 1 counts as agreeing to make the phone number public; any
                    // other value except -1 sends false.
                    boolean phoneOpenState = activity.phoneOpenState == 1;
                    activity.showProgress();

                    NhWithApp instance = NhWithApp.instance;
                    String pushToken = instance.getStringSetting("pushToken");

                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("userId", contactItem.userId);
                        jsonObj.put("name", contactItem.name);
                        jsonObj.put(activity.getString(R.string.cert_key_phone_no), contactItem.mobilePhoneNo);
                        jsonObj.put("jobTitle", contactItem.jobTitle);
                        jsonObj.put("level1", contactItem.level1);
                        jsonObj.put("level2", contactItem.level2);
                        jsonObj.put("level3", contactItem.level3);
                        jsonObj.put("level4", contactItem.level4);
                        jsonObj.put("level5", contactItem.level5);
                        jsonObj.put("userType", contactItem.userType);
                        String userType = contactItem.userType;
                        // The char maximum 65535 marks an unmatched type. Each single-letter
                        // string's hashCode is its char code, so "R" hashes to 82 and sets c to 0,
                        // "E" (69) sets 1 and "P" (80) sets 2.
                        char c = 65535;
                        switch (userType.hashCode()) {
                            case 69:
                                if (userType.equals("E")) {
                                    c = 1;
                                }
                                break;
                            case 80:
                                if (userType.equals("P")) {
                                    c = 2;
                                }
                                break;
                            case 82:
                                if (userType.equals("R")) {
                                    c = 0;
                                }
                                break;
                        }
                        // R and P always send messageText as the invite code, E sends the
                        // third-party offer flag as true, and any other type sends the invite code
                        // only when messageText is non-empty.
                        if (c == 0 || c == 2) {
                            jsonObj.put(activity.getString(R.string.key_group_invite_code), activity.messageText);
                        } else if (c != 1) {
                            if (!activity.messageText.isEmpty()) {
                                jsonObj.put(activity.getString(R.string.key_group_invite_code), activity.messageText);
                            }
                        } else {
                            jsonObj.put(activity.getString(R.string.cert_key_3rd_offer), true);
                        }

                        // The teenager, terms and privacy agreements are sent as true because case
                        // 5 allows step 2 only after all three are checked.
                        jsonObj.put(activity.getString(R.string.key_teenager_certification), true);
                        jsonObj.put(activity.getString(R.string.key_terms_agree), true);
                        jsonObj.put(activity.getString(R.string.key_privacy_agree), true);

                        CheckBox cb_privacy_policy_agree_select = (CheckBox) activity.findViewById(R.id.cb_privacy_policy_agree_select);
                        // The optional privacy agreement is the only consent read live from its
                        // checkbox.
                        jsonObj.put(activity.getString(R.string.key_privacy_agree_select), cb_privacy_policy_agree_select.isChecked());
                        jsonObj.put(activity.getString(R.string.cert_key_phone_open), phoneOpenState);
                        jsonObj.put(activity.getString(R.string.key_push_agree), true);
                        jsonObj.put("deviceId", NhWithApp.deviceId);

                        jsonObj.put(activity.getString(R.string.key_device_model), Build.MODEL);
                        jsonObj.put(activity.getString(R.string.key_os_type), "ANDROID");
                        jsonObj.put(activity.getString(R.string.key_os_version), Build.VERSION.RELEASE);
                        jsonObj.put(activity.getString(R.string.key_market_type), "PUBLIC");

                        String appVersion = instance.getAppVersion();
                        jsonObj.put(activity.getString(R.string.key_app_version), appVersion);

                        // The push token is added only when the stored setting is non-empty.
                        if (!pushToken.isEmpty()) {
                            jsonObj.put("pushToken", pushToken);
                        }

                        // The verification code comes from activity.pendingCode rather than from
                        // the auth code field.
                        jsonObj.put(activity.getString(R.string.cert_key_verify_code), activity.pendingCode);
                    } catch (JSONException e) {
                        // If building the JSON fails, the progress is hidden and an error toast is
                        // shown before returning, so no half-built body is ever queued.
                        activity.hideProgress();
                        NhWithApp.showToast(activity.getString(R.string.error_device_info));
                        e.printStackTrace();
                        return;
                    }

                    String url = UrlBuilder.build(NhWithApp.apiBaseUrl, activity.getString(R.string.api_user_register));
                    // Method 1 is a Volley POST with the JSON body. Handler code 8 takes the
                    // success response and code 9 takes the error.
                    JsonRequest jsonRequest = new JsonRequest(1, url, jsonObj,
                            new CertificationResponseHandler(activity, 8), new CertificationResponseHandler(activity, 9));
                    jsonRequest.setRetryPolicy(NhWithApp.retryPolicy);

                    NhWithApp.requestQueue.add(jsonRequest);
                }
                break;
            }
            default: {
                // Countdown still running: tick again in one second
                if (activity.updateRemainingTime()) {
                    activity.handler.postDelayed(activity.expireRunnable, 1000);
                    return;
                }

                // Once time runs out, the auth confirm button is greyed and made unclickable, and
                // phone confirm is re-enabled so a new code can be requested.
                Button btnOptPhoneConfirm = activity.findViewById(R.id.bt_auth_confirm);
                btnOptPhoneConfirm.setBackgroundColor(activity.grayColor);
                btnOptPhoneConfirm.setClickable(false);

                Button btnOptPhone = activity.findViewById(R.id.bt_phone_confirm);
                btnOptPhone.setBackgroundResource(R.drawable.group_member_search);
                btnOptPhone.setClickable(true);

                EditText editAuthCode = (EditText) activity.findViewById(R.id.ed_auth_code);
                // The auth code field is cleared and disabled, so an expired code cannot be
                // submitted.
                editAuthCode.setText("");
                editAuthCode.setEnabled(false);
                break;
            }
        }
    }
}
