/*
 * Stand-in for the unavailable AppIron SDK (its native library and its service cannot be had).
 * It always refuses: the integrity check stays in force and the service never authenticates.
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

    /**
     * The SDK hides its strings; this stand-in has no decoder and hands the string back as given.
     */
    public static String decode(String hidden) {
        return AuthException.decode(hidden);
    }
}
