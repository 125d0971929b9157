/*
 * Runs an AppIron app authentication on a background thread and acts on the outcome on the UI
 * thread. doInBackground calls authenticateApp; on AuthException it stores the exception in the
 * field e and returns null. onPostExecute then branches on e, which AsyncTask lets it read because
 * onPostExecute is delivered only after doInBackground has finished. On failure the task shows a
 * toast with the error code and message and kills the process. On success, kinds other than 0
 * store the session values in NhWithApp and queue a follow-up Volley request.
 */
package app.callbacks;

import com.android.volley.toolbox.JsonObjectRequest;
import android.content.ContextWrapper;
import android.os.AsyncTask;
import android.os.Process;

import app.json.JsonResponseListener;

import com.ixvivia.appiron.android.AppIron;
import com.ixvivia.appiron.android.auth.AuthException;
import com.ixvivia.appiron.android.auth.AuthResult;
import com.loopj.android.http.RequestParams;
import com.brisabex.with.NhWithActivity;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;

public final class AuthCheckTask extends AsyncTask {

    public final String authUrl;
    /**
     * Set only when authentication throws. A non-null value is what onPostExecute treats as
     * failure, whatever the result object holds.
     */
    public AuthException e;
    /**
     * Selects the context type: 0 expects an NhWithActivity and any other value an NhWithApp. A
     * context of the other type makes the casts below throw ClassCastException.
     */
    public final int kind;
    public final ContextWrapper context;

    public AuthCheckTask(ContextWrapper context, int kind) {
        this.kind = kind;
        this.context = context;
        this.authUrl = "https://api.example:8108/ironinspect/authCheck.call";
    }

    private final void ignoreTaskA() {
    }

    private final void ignoreTaskB() {
    }

    /**
     * Both branches return the AuthResult or null and differ only in the cast used to get the
     * AppIron instance. Casting args to Void[] throws if execute was called with another array
     * type.
     */
    public final Object doInBackground(Object[] args) {
        switch (this.kind) {
            case 0:
                Void[] params = (Void[]) args;
                try {
                    return AppIron.getInstance((NhWithActivity) this.context).authenticateApp(this.authUrl, 30000);
                } catch (AuthException e) {
                    e.printStackTrace();
                    this.e = e;
                    return null;
                }
            default:
                Void[] params2 = (Void[]) args;
                try {
                    return AppIron.getInstance((NhWithApp) this.context).authenticateApp(this.authUrl, 30000);
                } catch (AuthException e2) {
                    e2.printStackTrace();
                    this.e = e2;
                    return null;
                }
        }
    }

    public final void onPostExecute(Object result) {
        switch (this.kind) {
            case 0:
                AuthResult ir = (AuthResult) result;
                if (this.e != null) {
                    // Integer division groups codes by hundreds. For example, 1107 / 100 == 11
                    // gives the network_error text, while 2103 / 100 == 21 gives integrity_error,
                    // so every code from 1100 through 1199 counts as a network failure.
                    int errCode2 = this.e.getErrorCode();
                    StringBuilder sb = new StringBuilder();
                    // Error codes 11xx are network failures
                    if (errCode2 / 100 == 11) {
                        sb.append(((NhWithActivity) this.context).getString(R.string.network_error));
                    } else {
                        sb.append(((NhWithActivity) this.context).getString(R.string.integrity_error));
                    }
                    sb.append(String.format("\n[%d][%s]", Integer.valueOf(this.e.getErrorCode()), this.e.getErrorMessage()));
                    NhWithApp.showAppToast(sb.toString());
                    ((NhWithActivity) this.context).moveTaskToBack(true);
                    ((NhWithActivity) this.context).finishAndRemoveTask();
                    // Kind 0 first moves the task to the back and finishes and removes it, then
                    // kills its own process, so nothing after this point runs. The app-context
                    // branch below skips the task calls and only kills the process.
                    Process.killProcess(Process.myPid());
                    return;
                }
                String authToken = ir.getSessionId();
                int INITIAL_TAB = NhWithActivity.INITIAL_TAB;
                String deviceModel = ir.getToken();
                return;
            default:
                AuthResult ir2 = (AuthResult) result;
                if (this.e != null) {
                    int errCode3 = this.e.getErrorCode();
                    StringBuilder sb2 = new StringBuilder();
                    if (errCode3 / 100 == 11) {
                        sb2.append(((NhWithApp) this.context).getString(R.string.network_error));
                    } else {
                        sb2.append(((NhWithApp) this.context).getString(R.string.integrity_error));
                    }
                    sb2.append(String.format("\n[%d][%s]", Integer.valueOf(this.e.getErrorCode()), this.e.getErrorMessage()));
                    NhWithApp.showAppToast(sb2.toString());
                    Process.killProcess(Process.myPid());
                    return;
                }
                // These statics must be set before the params are built, because the params read
                // the values back from NhWithApp.
                NhWithApp.authToken = ir2.getSessionId();
                NhWithApp.deviceModel = ir2.getToken();
                RequestParams params = new RequestParams();
                params.put("sid", NhWithApp.authToken);
                params.put("adata", NhWithApp.deviceModel);
                // The format_url_param resource is filled with the API base URL, the
                // api_auth_double_check path resource and the RequestParams object, in that order.
                // The final URL depends on how that format string uses each argument.
                String url = String.format(this.context.getString(R.string.format_url_param), NhWithApp.apiBaseUrl, this.context.getString(R.string.api_auth_double_check), params);
                // Method 0 is Volley's GET and the body is null, so sid and adata travel only
                // inside the URL.
                JsonObjectRequest req = new JsonObjectRequest(0, url, null,
                        new JsonResponseListener(11), new AppCallback((NhWithApp) this.context, 5));
                req.setRetryPolicy(NhWithApp.retryPolicy);
                // The follow-up check is queued with the shared retry policy. Its reply is handled
                // by JsonResponseListener kind 11, and errors go to AppCallback kind 5.
                NhWithApp.requestQueue.add(req);
                return;
        }
    }

    public final void onPreExecute() {
    }
}
