/*
 * Stand-in for the unavailable AppIron SDK (its native library and its service cannot be had).
 * It always refuses: the integrity check stays in force and the service never authenticates.
 */
package com.ixvivia.appiron.android.auth;

public class AuthException extends Exception {
    public final int errorCode;
    public final String errorMessage;

    public AuthException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * The SDK hides its strings; this stand-in has no decoder and hands the string back as given.
     */
    public static String decode(String hidden) {
        return hidden;
    }
}
