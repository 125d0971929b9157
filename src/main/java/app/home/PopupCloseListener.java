/*
 * Handles the answer to the popup close request, serving as both the Volley success and error
 * listener for one PopupActivity. A body is parsed with Gson into ResponseJson, and only a parsed
 * body with success true counts: then a returned token replaces the stored one and an ActionRunner
 * with code 8 is posted to the close view 100 ms later. Malformed JSON shows a toast and counts as
 * failure, and any VolleyError shows the timeout message.
 */
package app.home;

import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import android.view.View;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ResponseJson;
import com.brisabex.with.home.PopupActivity;

import org.json.JSONObject;

import util.JsonMapperProvider;

public final class PopupCloseListener implements Response.Listener<JSONObject>, Response.ErrorListener {
    public final PopupActivity activity;

    public PopupCloseListener(PopupActivity activity){
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject result) {
        Gson jsonMapper = JsonMapperProvider.getMapper();
        ResponseJson responseJson = null;
        try {
            responseJson = (ResponseJson) jsonMapper.fromJson(result.toString(), ResponseJson.class);
        } catch (JsonSyntaxException e) {
            NhWithApp.showToast("registry response json error");
            e.printStackTrace();
        }
        boolean success =
            (null != responseJson) && responseJson.success;
        if (success) {
            String token = responseJson.token;
            if (null != token) {
                NhWithApp.instance.putStringSetting("token", token);
            }
            final View closeBtnView = activity.findViewById(R.id.v_close); //findViewById로 취소버튼 확인
            final Runnable clickRunnable = new ActionRunner(this, 8);
            closeBtnView.postDelayed(clickRunnable, 100L);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
    }
}
