/*
 * Stand-in for the unavailable AppIron SDK (its native library and its service cannot be had).
 * It loads no library and always refuses: the integrity check stays in force and no app passes it.
 */
package com.ixvivia.appiron.android;

import android.content.Context;

import com.ixvivia.appiron.android.auth.AuthException;
import com.ixvivia.appiron.android.auth.AuthResult;

public class AppIron {
    private static AppIron instance;

    public static synchronized AppIron getInstance(Context context) {
        if (instance == null) {
            instance = new AppIron();
        }
        return instance;
    }

    /** There is no integrity service to ask, so the app is never authenticated. */
    public final synchronized AuthResult authenticateApp(String appId, int timeout) throws AuthException {
        throw new AuthException(9000, "integrity service unavailable");
    }
}
