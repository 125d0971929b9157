/*
 * Static wrappers, each forwarding to one Android framework call. They cover permission checks, a
 * resource color, keystore and fingerprint setup, layer-drawable sizing, and setters on media,
 * StrictMode and text-layout builders. Each returns the framework result or nothing, and two have
 * empty bodies.
 */
package app.work.constraints;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.LayerDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.media.MediaDescription;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.StrictMode;
import android.os.UserManager;
import android.security.keystore.KeyGenParameterSpec;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;

import javax.crypto.Cipher;

import app.security.fingerprint.FingerprintCallback;

public abstract class PlatformApiHelper {
    public static int checkUpdateDeviceStatsPermission(Context context) {
        String str = "android.permission.UPDATE_DEVICE_STATS";
        // Yields PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for this app; it only
        // checks and never asks the user.
        return context.checkSelfPermission(str);
    }

    public static void noOpLegacy() {
    }

    public static int checkMediaLocationPermission(Context context) {
        String str = "android.permission.ACCESS_MEDIA_LOCATION";
        return context.checkSelfPermission(str);
    }

    public static int getColor(Resources resources) {
        // A null theme resolves the color without any theme attributes.
        return resources.getColor(R.color.v_ff7800, null);
    }

    public static int checkStoragePermission(NhWithApp NhWithApp) {
        String str = "android.permission.WRITE_EXTERNAL_STORAGE";
        // Same check as the other permission helpers, but called on the application object instead
        // of a Context parameter.
        return NhWithApp.checkSelfPermission(str);
    }

    public static FingerprintManager.CryptoObject createCryptoObject(Cipher cipher) {
        // Binds the cipher so a successful fingerprint match authorizes its use.
        return new FingerprintManager.CryptoObject(cipher);
    }

    public static KeyGenParameterSpec.Builder setUserAuthenticationRequired(KeyGenParameterSpec.Builder builder) {
        // Keys built from this builder can be used only after the user authenticates.
        return builder.setUserAuthenticationRequired(true);
    }

    public static KeyGenParameterSpec.Builder createKeyGenBuilder(String keyAlias) {
        return new KeyGenParameterSpec.Builder(keyAlias, 3);
    }

    public static Object getUserManager(Context context) {
        // Looked up by class and returned as Object, so callers must cast it back to UserManager.
        return (UserManager) context.getSystemService(UserManager.class);
    }

    public static void noOp() {
    }

    public static void setLayerGravity(LayerDrawable drawable) {
        // Acts on the layer at index 1, the second layer, so the drawable needs at least two
        // layers.
        drawable.setLayerGravity(1, 17);
    }

    public static void setLayerSize(LayerDrawable layerDrawable, int i, int i2) {
        // Sets the second layer's width to i and height to i2, in pixels.
        layerDrawable.setLayerSize(1, i, i2);
    }

    public static void getCryptoObjectFromResult(FingerprintManager.AuthenticationResult result) {
        result.getCryptoObject();
    }

    public static void authenticateFingerprint(FingerprintManager fingerprintManager, FingerprintManager.CryptoObject cryptoObject, CancellationSignal cancellationSignal, FingerprintCallback fingerprintCallback) {
        // With flags 0 and a null handler, callbacks arrive on the main looper; cancelling the
        // signal stops a pending scan.
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, fingerprintCallback, null);
    }

    public static void setMediaUri(MediaDescription.Builder builder, Uri uri) {
        builder.setMediaUri(uri);
    }

    public static void detectResourceMismatches(StrictMode.ThreadPolicy.Builder builder) {
        builder.detectResourceMismatches();
    }

    /**
     * Sets how the layout resolves text direction for mixed-direction text.
     */
    public static void setTextDirection(StaticLayout.Builder builder, TextDirectionHeuristic textDirectionHeuristic) {
        builder.setTextDirection(textDirectionHeuristic);
    }
}
