/*
 * Reports fingerprint authentication events to the lock screen through the controller's callback.
 */
package app.security.fingerprint;

import app.leave.AppLockCallback;
import app.work.constraints.PlatformApiHelper;

import android.hardware.fingerprint.FingerprintManager;

import com.brisabex.with.setting.AppLockActivity;

public final class FingerprintCallback extends FingerprintManager.AuthenticationCallback
{

    public final FingerprintAuthController controller;

    public FingerprintCallback(FingerprintAuthController controller)
    {
        this.controller = controller;
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString)
    {
        AppLockCallback callback = controller.controller;
        errString.toString();
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence charSequence)
    {
        // Help codes are not inspected; the platform's hint text is passed on with the fixed code
        // 843.
        controller.controller.showErrorMessage(843, charSequence.toString());
    }

    @Override
    public void onAuthenticationFailed()
    {
        // A fingerprint that is read but not recognised is reported with code 456 and no message.
        controller.controller.showErrorMessage(456, null);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result)
    {
        AppLockCallback callback = controller.controller;
        PlatformApiHelper.getCryptoObjectFromResult(result);
        AppLockActivity activity = callback.activity;
        // On success the app is unlocked through the activity held by the callback.
        activity.unlockApp();
    }
}
