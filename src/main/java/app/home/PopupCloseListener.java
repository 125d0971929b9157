package app.home;

import android.view.View;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ResponseJson;
import com.brisabex.with.home.PopupActivity;

import org.json.JSONObject;

import util.JsonMapperProvider;

/**
 * Receives the popup-close response and its timeout or error callback for one PopupActivity.
 */
public final class PopupCloseListener implements i2.m_2, i2.l_2 {
    public final PopupActivity activity;

    public PopupCloseListener(PopupActivity activity){
        this.activity = activity;
    }

    @Override
    public void c(JSONObject result) {
        b6.n_2 jsonMapper = JsonMapperProvider.getMapper();
        ResponseJson responseJson = null;
        try {
            // A parse failure leaves responseJson null, which counts as failure below.
            responseJson = (ResponseJson) jsonMapper.b(result.toString(), ResponseJson.class);
        } catch (b6.v_2 e) {
            NhWithApp.showToast("registry response json error");
            e.printStackTrace();
        }
        boolean success =
            (null != responseJson) && responseJson.success;
        if (success) {
            String token = responseJson.token;
            // A returned token replaces the stored one; a null token keeps the old one.
            if (null != token) {
                NhWithApp.instance.putStringSetting("token", token);
            }
            final View closeBtnView = activity.findViewById(R.id.v_close); //findViewById로 취소버튼 확인
            final Runnable clickRunnable = new ActionRunner(this, 8);
            // Closing is posted 100 ms later on the close button's view, so it needs the view
            // still present in the layout.
            closeBtnView.postDelayed(clickRunnable, 100L);
        }
    }

    @Override
    public void g() {
        NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
    }
}
