package g;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's activities: a main-thread handler for delayed work, the loading view shown
 * while a request runs, and the count of list items loaded so far.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public View loadingView = null;
    public int loadedCount = 0;

    /** The view that covers the screen while loading; subclasses may keep it elsewhere. */
    protected View progressView() {
        return loadingView;
    }

    public void showProgress() {
        View view = progressView();
        // Without a loading view, showing and hiding do nothing.
        if (view != null) view.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        View view = progressView();
        if (view != null) view.setVisibility(View.GONE);
    }

    public void showLoading() {
        // The show and hide aliases all go through progressView(), so overriding it covers every
        // one of them.
        showProgress();
    }

    public void hideLoading() {
        hideProgress();
    }

    public void dismissProgress() {
        hideProgress();
    }
}
