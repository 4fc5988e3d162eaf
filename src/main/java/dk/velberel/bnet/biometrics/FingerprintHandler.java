/*
 * Receives fingerprint authentication results and, on success, logs the user in with credentials
 * kept in the default shared preferences. startAuth must run first: it creates the cancellation
 * signal that cancelListening later uses, checks the fingerprint permission and starts the scan
 * with this object as the callback. A failed match shows a toast. On success the stored encrypted
 * password is decrypted through Security, and when both it and the stored username exist the login
 * activity shows progress, marks the login as fingerprint based and logs in without SMS.
 */
package dk.velberel.bnet.biometrics;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.login.LoginBaseActivity;
import dk.velberel.bnet.utils.Security;

@TargetApi(23)
public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {

    public Context appContext;
    public CancellationSignal cancellationSignal;
    public FingerprintManager.CryptoObject cryptoObject;

    public String KEY_NAME;


    public FingerprintHandler(Context context) {
        appContext = context;
    }

    public void cancelListening() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
    }


    @Override
    public void onAuthenticationError(int errMsgId,
                                      CharSequence errString) {
        String message = "Authentication error\n" + errString;
    }

    @Override
    public void onAuthenticationFailed() {
        Toast.makeText(appContext,
                appContext.getString(R.string.login_biometrics_error_failed_to_login_with_fingerprint),
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId,
                                     CharSequence helpString) {
        String message = "Authentication help\n" + helpString;
    }

    @Override
    public void onAuthenticationSucceeded(
            FingerprintManager.AuthenticationResult result) {
        // The handler must be built with a LoginBaseActivity as its context, or this cast throws a
        // ClassCastException on every successful scan.
        LoginBaseActivity ba = (LoginBaseActivity) appContext;

        // Attempt login with the stored password
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        String encryptedPassword = preferences.getString("encrypted_password", null);
        // With no saved password there is nothing to decrypt, so the success is ignored and no
        // progress is shown.
        if (encryptedPassword == null) {
            return;
        }
        String txt;
        String decryptedString = null;

        decryptedString = Security.getInstance(appContext).decryptString("password_key", encryptedPassword);

        String username = preferences.getString("username_storage", null);

        // If the stored username is missing or decryption returns null, nothing happens and the
        // user stays on the login screen.
        if(username != null && decryptedString != null) {
            txt = "try to login with: " + username + " - " + decryptedString;
            ba.showProgress(true);
            ba.setFingerprintLogin(true);
            ba.loginWithoutSms(username, decryptedString);
        }
    }


    public void startListening() {

    }


    public void startAuth(FingerprintManager manager,
                          FingerprintManager.CryptoObject cryptoObject) {

        // The signal is created before the permission check, so cancelListening still has a signal
        // to cancel when authentication never starts.
        cancellationSignal = new CancellationSignal();
        if (ContextCompat.checkSelfPermission(appContext,
                Manifest.permission.USE_FINGERPRINT) !=
                PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The flags argument 0 and the null handler are passed straight to
        // FingerprintManager.authenticate, and this object receives all the callbacks.
        manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
        this.cryptoObject = cryptoObject;
        KEY_NAME = appContext.getPackageName() + ".storedPassword";
    }

}
