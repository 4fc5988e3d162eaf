/*
 * Turns androidx BiometricPrompt results into calls on an IBiometricCallbackListener. Errors are
 * sorted by code into cancel, temporary lockout, permanent lockout or a generic error, and a
 * rejected attempt becomes a fail. On success it reads the saved username and encrypted password
 * from the default shared preferences, decrypts the password and hands both values to the
 * listener.
 */
package dk.velberel.bnet.biometrics

import android.content.Context
import android.preference.PreferenceManager

import androidx.biometric.BiometricPrompt

import dk.velberel.bnet.utils.Security

/// Biometrics Authentication Callback ///
class BiometricsAuthCallbackHandler(
    private val context: Context,
    private val biometricCallbackListener: IBiometricCallbackListener
    ): BiometricPrompt.AuthenticationCallback() {

    private val TAG = "login_activity"

    // Error
    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {

        super.onAuthenticationError(errorCode, errString)

        // A user cancel and a tap on the negative button are both reported as cancellation. Every
        // other code not listed here goes to the generic error handler.
        when (errorCode) {
            BiometricPrompt.ERROR_USER_CANCELED, BiometricPrompt.ERROR_NEGATIVE_BUTTON -> {
                biometricCallbackListener.handleBiometricsCancelled()
            }
            BiometricPrompt.ERROR_LOCKOUT -> {
                biometricCallbackListener.handleBiometricsUserLockout()
            }
            BiometricPrompt.ERROR_LOCKOUT_PERMANENT -> {
                biometricCallbackListener.handleBiometricsUserLockoutPermanent()
            }
            else -> {
                biometricCallbackListener.handleBiometricError()
            }
        }
    }

    // Fail
    override fun onAuthenticationFailed() {
        super.onAuthenticationFailed()
        biometricCallbackListener.handleBiometricFail()
    }

    // Success
    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        super.onAuthenticationSucceeded(result)

        // Retrieve credentials from storage
        val sharedPreferences =  PreferenceManager.getDefaultSharedPreferences(context)
        val encryptedBase64Password = sharedPreferences.getString("encrypted_password", null)
        val password : String?
        if (encryptedBase64Password != null) {
            // Decrypts with the "password_key" alias, the same alias that
            // BiometricsLoginController.storeUserDetails encrypts with. The crypto object carried
            // in result is not used here.
            password = Security.getInstance(context).decryptString(
                "password_key",
                encryptedBase64Password
            )
            val startNewUser = sharedPreferences.getString("username_storage_new", null)
            // If no username is stored, or decryption yields null, no listener method is called
            // for this success.
            if (startNewUser != null && password != null) {
                biometricCallbackListener.handleBiometricSuccess(startNewUser, password)
            }
        }

    }

}
