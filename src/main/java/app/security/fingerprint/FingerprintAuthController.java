/*
 * Checks for fingerprint hardware and enrolled fingerprints, then generates an AES/CBC/PKCS7 key
 * in the Android key store under one alias. It builds an encrypting cipher from that key and
 * starts fingerprint authentication with it. The result is reported to FingerprintCallback, which
 * reaches the lock screen through the controller field. startListening cancels any authentication
 * already running before it starts a new one, and any failure along the way returns silently
 * without starting authentication. activity and controller must be set before startListening is
 * called.
 */
package app.security.fingerprint;

import app.leave.AppLockCallback;
import app.work.constraints.PlatformApiHelper;

import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.setting.AppLockActivity;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * Creates an AES key in the Android key store and starts fingerprint
 * authentication with a cipher bound to that key.
 */
public final class FingerprintAuthController
{

    /**
     * Generated once when the class loads, so every call in the same process generates its key
     * under, and reads it back from, the same alias.
     */
    public static final String keyAlias = UUID.randomUUID().toString();

    public AppLockActivity activity;
    public AppLockCallback controller;

    /**
     * Kept so that a later startListening call can cancel the authentication still in progress.
     */
    public CancellationSignal cancellationSignal;
    public Cipher cipher;
    public KeyStore keyStore;
    public boolean authenticating;

    public void startListening()
    {

        AppLockActivity activity = this.activity;
        AppLockCallback callback = controller;

        // A running authentication is cancelled and the signal dropped before a new one is
        // started.
        if (authenticating && cancellationSignal != null) {
            authenticating = true;
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
        // FingerprintManager exists only from API 23, so nothing happens on older devices.
        if (Build.VERSION.SDK_INT >= 23) {
            FingerprintManager fingerprintManager = null;
            if (Build.VERSION.SDK_INT >= 23) {
                FingerprintManager manager = activity.getSystemService(FingerprintManager.class);
                // Missing hardware shows a toast; hardware without enrolled fingerprints returns
                // with no message.
                if (manager != null && manager.isHardwareDetected()) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        manager = activity.getSystemService(FingerprintManager.class);
                        if (manager != null && manager.hasEnrolledFingerprints()) {

                            fingerprintManager = (FingerprintManager) activity.getSystemService("fingerprint");
                        } else
                            return;

                    } else
                        return;
                }else {
                    NhWithApp.showToast(callback.activity.getString(R.string.fingerprint_no_hardware));
                    return;
                }
            }else
                return;

            FingerprintManager.CryptoObject cryptoObject = null;

            keyStore = null;
            try {
                String keyAlgorithm = "AES";

                KeyStore store = KeyStore.getInstance("AndroidKeyStore");
                this.keyStore = store;
                KeyGenerator keyGenerator = KeyGenerator.getInstance(keyAlgorithm, "AndroidKeyStore");
                // The key store must be loaded before use; AndroidKeyStore takes null because it
                // has no file or password.
                store.load(null);

                PlatformApiHelper.noOp();
                // CBC and PKCS7Padding must match the cipher transformation built below,
                // "AES/CBC/PKCS7Padding"; a key-store key refuses to initialise a cipher with a
                // mode or padding it was not generated for.
                KeyGenParameterSpec.Builder specBuilder = PlatformApiHelper.setUserAuthenticationRequired(
                        PlatformApiHelper.createKeyGenBuilder(keyAlias).setBlockModes("CBC"))
                        .setEncryptionPaddings("PKCS7Padding");
                keyGenerator.init(specBuilder.build());
                keyGenerator.generateKey();
            }catch (NoSuchAlgorithmException e) {
                return;
            }catch (InvalidAlgorithmParameterException | CertificateException | IOException e) {
                return;
            }catch (NoSuchProviderException | KeyStoreException e) {
                return;
            }
            String algorithm = KeyProperties.KEY_ALGORITHM_AES;
            String blockMode = KeyProperties.BLOCK_MODE_CBC;
            String padding = KeyProperties.ENCRYPTION_PADDING_PKCS7;
            try {
                cipher = Cipher.getInstance(algorithm + "/" + blockMode + "/" + padding);
            }catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
                return;
            }
            try {
                // The key is read back by the same alias that was just used to generate it.
                keyStore.load(null);
                cipher.init(Cipher.ENCRYPT_MODE, (SecretKey) keyStore.getKey(keyAlias, null));
            }catch (KeyPermanentlyInvalidatedException e) {
                return;
            }catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException | NoSuchAlgorithmException | InvalidKeyException e) {
                return;
            }
            PlatformApiHelper.noOpLegacy();
            cryptoObject = PlatformApiHelper.createCryptoObject(cipher);
            // A null crypto object from the helper stops the flow before authentication starts.
            if (cryptoObject == null) {
                return;
            }
            // A fresh signal is stored before the call, so it can be cancelled on the next
            // startListening.
            PlatformApiHelper.authenticateFingerprint(fingerprintManager, cryptoObject, (cancellationSignal = new CancellationSignal()), new FingerprintCallback(this));
        }
    }
}
