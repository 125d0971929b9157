package listener;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.etask.ETaskActivity;

import network.ErrorListener;

/**
 * Error side of a screen's request; kind 7 is the e-task node list request, which hides the
 * loading overlay and shows the timeout message.
 */
public final class UiErrorListener implements ErrorListener {
   public final int kind;
   public final ETaskActivity activity;

   public UiErrorListener(ETaskActivity activity, int kind) {
      this.kind = kind;
      this.activity = activity;
   }

   /**
    * Kind is not read here. Any error, not only a timeout, dismisses the progress and shows the
    * timeout message.
    */
   @Override
   public void onError() {
      activity.dismissProgress();
      NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
   }
}
