package speech;

import android.app.Activity;
import android.speech.SpeechRecognizer;

import com.android.volley.Response;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.certification.CertificationActivity;
import com.brisabex.with.data.ResponseUserValidation;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONObject;

/**
 * Two jobs kept apart by the constructor. With a kind: the voice search screen's speech
 * recognizer, its RECOGNIZE_SPEECH intent and the screen. With the certification screen and the
 * typed name and phone number: the reply to the first user validation, which opens the user type
 * and third-party step, or for a known user goes on with the second validation at once.
 */
public final class SpeechRecognizerHolder implements Response.Listener<JSONObject> {
    public final int kind;
    public Object recognizer = null;
    public Object recognizerIntent = null;
    public Activity activity = null;
    public final String name;
    public final String phoneNo;

    /**
     * The recognizer, its intent and the screen are assigned by the caller later. name and phoneNo
     * stay null.
     */
    public SpeechRecognizerHolder(int kind) {
        this.kind = kind;
        this.name = null;
        this.phoneNo = null;
    }

    public SpeechRecognizerHolder(CertificationActivity activity, String name, String phoneNo) {
        this.kind = 0;
        this.activity = activity;
        this.name = name;
        this.phoneNo = phoneNo;
    }

    /**
     * This is a no-op until a recognizer has been assigned.
     */
    public final void stopListening() {
        if (recognizer != null) {
            ((SpeechRecognizer) recognizer).stopListening();
        }
    }

    @Override
    public final void onResponse(JSONObject response) {
        // This is only meaningful after the certification constructor; activity must be a
        // CertificationActivity.
        CertificationActivity a = (CertificationActivity) activity;
        ResponseUserValidation reply = null;
        try {
            reply = new Gson().fromJson(response.toString(), ResponseUserValidation.class);
        } catch (JsonSyntaxException e) {
            NhWithApp.showToast("user validation response json error");
            e.printStackTrace();
        }
        if (reply == null || !reply.success || reply.record == null) {
            a.hideProgress();
            if (reply != null && reply.message != null) {
                NhWithApp.showToast(reply.message);
            }
            return;
        }
        // The token is saved only on a successful reply with a record.
        if (reply.token != null) {
            NhWithApp.instance.putStringSetting("token", reply.token);
        }
        // The record is stored before either branch, so both paths can read it.
        a.userValidation = reply.record;
        // A known user (non-empty userId) goes straight to the second validation, and the progress
        // stays shown. A null or empty userId opens the third-party step instead.
        if (reply.record.userId != null && !reply.record.userId.isEmpty()) {
            a.requestUserValidation(name, phoneNo, reply.record.userType, "", reply.record.userId, "");
            return;
        }
        a.hideProgress();
        CertificationActivity.showThirdPartyOfferStep(a);
    }
}
