/*
 * Activity base that caps the text scale at the default. Whenever the system font scale is above
 * 1.0, it resets the resources' font scale and scaled density so text is not enlarged. The check
 * runs in both onCreate and onStart, so it is reapplied each time the activity becomes visible
 * again, for example after the user changes the setting. It also supplies a progress overlay that
 * subclasses can replace by setting overlay.
 */
package app.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import g.BaseActivity;

public abstract class FontScaleActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * When set, this view replaces the inherited loadingView as the one shown and hidden by
     * showOverlay and hideOverlay.
     */
    public View overlay = null;

    @Override
    public void onClick(View view) {}

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Forwards touches on a listened view to the activity's own touch handling.
        return super.onTouchEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyFontScale();
    }

    @Override
    public void onStart() {
        super.onStart();
        applyFontScale();
    }

    public final void hideOverlay() {
        progressView().setVisibility(View.GONE);
    }

    public final void showOverlay() {
        progressView().setVisibility(View.VISIBLE);
    }

    @Override
    protected View progressView() {
        return overlay != null ? overlay : loadingView;
    }
    
    /**
     * Example: a system scale of 1.3 on a density of 2.75 would give text a scaled density of
     * about 3.58, and this sets it back to 2.75. A scale of 1.0 or less, or a missing setting
     * (which leaves the default of 1.0), leaves the resources untouched.
     */
    public final void applyFontScale() {
        float fontScale = 1.0f;
        try {
            fontScale = Settings.System.getFloat(getContentResolver(), Settings.System.FONT_SCALE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        
        if (fontScale > 1.0f) {
            Configuration configuration = new Configuration(); // 새로운 설정 객체 생성
            configuration.fontScale = 1.0f; // 기존 폰트 크기 설정
            Resources resources = getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            WindowManager wm = null;
            try {
                wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                // Without a window manager the display metrics can't be read, so the method leaves
                // the configuration as it is.
                return;
            }
            Display d = null;
            try {
                d = wm.getDefaultDisplay();
            } catch (NullPointerException e) {
                e.printStackTrace();
                d = null;
            }
            if (d != null) {
                // Metrics are first refreshed from the default display, so scaledDensity is the
                // only value that differs from the real display values.
                wm.getDefaultDisplay().getMetrics(dm);
                dm.scaledDensity = configuration.fontScale * dm.density; // 폰트 크기 설정을 기존 값으로 변경
                try {
                    resources.updateConfiguration(configuration, dm); // 설정 변경
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
