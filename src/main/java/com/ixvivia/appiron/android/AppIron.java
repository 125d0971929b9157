/*
 * Authenticates the hosting app through native code. One shared instance records the app's package
 * name and a version string. It binds IronService when needed and passes those values and the
 * caller's timeout to the native routine. The four-digit status at the start of the native reply
 * becomes either an AuthResult carrying the session id and token, or an AuthException.
 */
package com.ixvivia.appiron.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.security.InvalidParameterException;

import com.ixvivia.appiron.android.auth.AuthException;
import com.ixvivia.appiron.android.auth.AuthResult;
import com.ixvivia.appiron.android.connection.IronConnection;
import com.ixvivia.appiron.android.service.IronService;

public class AppIron {
    /**
     * Created lazily by getInstance and reset to null when the class loads.
     */
    public static AppIron instance;

    public final Context context;
    public String packageName;
    public String appVersion;

    public final IronConnection serviceConnection = new IronConnection(this);
    /**
     * authenticateApp binds only while this is false, and clears it after unbinding on a failed
     * status.
     */
    public boolean bound = false;

    static {
        // The libraries must load before any native method below can run.
        System.loadLibrary(AuthException.decode(""));
        System.loadLibrary(AuthResult.decode(""));
        System.loadLibrary("");
        instance = null;
    }

    /**
     * The reply starts with a four-digit decimal status; after a 11xx status, the text past those
     * digits is put into the message.
     */
    public native String authAppWithService(Context context, String appId, String packageName, String appVersion, int connectTimeout, int readTimeout, AppIron appIron);

    public native String getSessionId();

    public native String getToken();

    public AppIron(Context context) {
        // Keeping the application context stops the shared instance from holding an Activity.
        this.context = context.getApplicationContext();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            this.packageName = packageInfo.packageName;
            // If the lookup fails, packageName and appVersion stay null and are passed on to
            // native code as null.
            this.appVersion = packageInfo.versionName + AuthException.decode("") + packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first caller's context is used; later contexts are ignored.
     */
    public static synchronized AppIron getInstance(Context context) {
        if (instance == null) {
            instance = new AppIron(context);
        }
        return instance;
    }

    public final synchronized AuthResult authenticateApp(String appId, int timeout) throws AuthException {
        // The native call blocks for up to the timeout, so calls from the UI thread are refused.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException(AuthException.decode(""));
        }
        if (appId == null || appId.length() == 0) {
            throw new InvalidParameterException(AuthResult.decode(""));
        }
        if (!this.bound) {
            Intent intent = new Intent(this.context, IronService.class);
            this.context.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        // The same timeout serves as both the connect and the read limit.
        String result = authAppWithService(this.context, appId, this.packageName, this.appVersion, timeout, timeout, instance);
        // the first four characters of the native result hold the status code
        int errorCode = Integer.parseInt(result.substring(0, 4));

        // On status 0 the session id and token are read back from native state, and the service
        // stays bound for the next call.
        if (errorCode == 0) {
            String sessionId = getSessionId();
            String token = getToken();

            AuthResult authResult = new AuthResult();
            authResult.sessionId = sessionId;
            authResult.token = token;
            return authResult;
        } else {
            // Every nonzero status releases the binding before the exception is thrown.
            if (bound) {
                this.context.getApplicationContext().unbindService(serviceConnection);
                bound = false;
            }
        }
        // Integer division groups statuses: 1104 / 100 = 11, so every status from 1100 to 1199
        // takes this branch.
        switch (errorCode / 100) {
            case 11:
                throw new AuthException(errorCode, String.format(AuthResult.decode("")
                        , result.substring(4)));
        }

        // The remaining statuses get fixed messages, and any status not listed, such as 9005,
        // takes the default.
        switch (errorCode) {
            case 9001:
                throw new AuthException(errorCode, AuthResult.decode(""));
            case 9002:
                throw new AuthException(errorCode, AuthException.decode(""));
            case 9003:
                throw new AuthException(errorCode, AuthResult.decode(""));
            case 9004:
                throw new AuthException(errorCode, AuthException.decode(""));
            case 8000:
                throw new AuthException(errorCode, AuthException.decode(""));
            default:
                throw new AuthException(errorCode, AuthResult.decode(""));
        }
    }
}
