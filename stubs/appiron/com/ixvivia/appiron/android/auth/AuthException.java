/*
 * Stand-in for the unavailable AppIron SDK (its native library and its service cannot be had).
 * AppIron always refuses: the integrity check stays in force and no app passes it.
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
}
