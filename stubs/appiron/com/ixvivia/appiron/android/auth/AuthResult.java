/*
 * Stand-in for the unavailable AppIron SDK (its native library and its service cannot be had).
 * AppIron always refuses: the integrity check stays in force and no app passes it.
 */
package com.ixvivia.appiron.android.auth;

public class AuthResult {
    public String sessionId;
    public String token;

    public String getSessionId() {
        return sessionId;
    }

    public String getToken() {
        return token;
    }
}
