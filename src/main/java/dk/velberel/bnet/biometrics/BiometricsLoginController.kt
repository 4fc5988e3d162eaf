/*
 * Drives biometric login for a FragmentActivity. On construction it checks whether the device can
 * authenticate and, if the caller passes BiometricsState.On, builds the prompt and shows it.
 * Showing the prompt also requires the stored status to be On. A freshly generated keystore cipher
 * is handed to the prompt as its crypto object, and results go to BiometricsAuthCallbackHandler.
 * storeUserDetails saves the encrypted password and username and switches the status to On, while
 * clearLoginData removes the password and username.
 */
package dk.velberel.bnet.biometrics

import android.content.SharedPreferences
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import dk.velberel.bnet.R
import dk.velberel.bnet.utils.Security

import java.util.concurrent.Executor

import javax.crypto.Cipher

/// Controller ///
@RequiresApi(Build.VERSION_CODES.M)
class BiometricsLoginController(
    biometricsState: BiometricsState,
    private val sharedPreferences: SharedPreferences,
    private val context: FragmentActivity,
    biometricCallbackListener: IBiometricCallbackListener
) {

    // Vars
    private lateinit var biometricManager: BiometricManager
    private lateinit var executor: Executor
    private var biometricPrompt: BiometricPrompt? = null //Biometric dialog box
    private lateinit var promptInfo: BiometricPrompt.PromptInfo
    private lateinit var keyManager: BiometricsKeyManager //Class used to store encryption key to keystore
    /**
     * Built once per controller and reused for every prompt, so all results reach the same
     * listener.
     */
    private var biometricsCallbackHandler: BiometricsAuthCallbackHandler = BiometricsAuthCallbackHandler(context, biometricCallbackListener) //Callback for biometric auth
    private val TAG = "login_activity"

    /**
     * Running setupBiometrics from the constructor means biometricManager is initialised before
     * getBiometricManagerAuth can be called.
     */
    init {
        setupBiometrics(biometricsState)
    }

    // Init cipher
    // Used to GEN INITIAL SECRET KEY
    @RequiresApi(Build.VERSION_CODES.M)
    private fun initCipher(): Cipher {

        val cipherBuilder:Cipher

        // Cipher builder with biometrics
        keyManager = BiometricsKeyManager(context.packageName + ".storedPassword")
        // The key alias is the package name plus ".storedPassword". Because user authentication is
        // required, the keystore only allows the key to be used after a successful authentication.
        // CBC with PKCS7 padding fixes the cipher transformation.
        val keyGenParameterSpec = KeyGenParameterSpec.Builder(
                context.packageName + ".storedPassword",
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
            .setUserAuthenticationRequired(true)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
            .build()

        keyManager.generateSecretKey(keyGenParameterSpec)
        cipherBuilder = keyManager.cipher
        // Any exception from key generation or from this init call propagates to
        // showFingerprintPromptDialog, which turns it into a toast.
        cipherBuilder.init(Cipher.ENCRYPT_MODE, keyManager.secretKey )
        return cipherBuilder

    }

    // Prompt info build
    fun buildBiometricAuthPrompt() {
        executor = ContextCompat.getMainExecutor(context)
        biometricPrompt = BiometricPrompt(
            context, // Fragment activity
            executor, // Main executor
            biometricsCallbackHandler // NB: biometric callback handler
        )
        // Build prompt info
        val username = sharedPreferences.getString("username_storage_new", "")
        // The title fills the app name into the title resource. The subtitle fills the stored
        // username into the content resource, or an empty string when no username is saved.
        var text = context.getString(R.string.login_biometrics_fingerprint_dialog_prompt_title)
        val formatTitle = String.format(text, context.getString(R.string.app_name))
        //gets string text + dynamic string from resource string list
        text = context.getString(R.string.login_biometrics_fingerprint_dialog_prompt_content)
        val formatSubtitle = String.format(text, username) //gets string text + variable from resource list
        promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(formatTitle)
            .setSubtitle(formatSubtitle)
            .setNegativeButtonText(context.getString(R.string.login_biometrics_fingerprint_remove))
            .build()

    }

    // Cancel auth
    fun cancelBiometricAuthPrompt() {
        // Does nothing when no prompt has been built yet.
        if (biometricPrompt != null) {
            biometricPrompt!!.cancelAuthentication()
        }
    }

    // Remove user data
    fun clearLoginData() {
        val editor = sharedPreferences.edit()
        editor.remove("encrypted_password")
        editor.remove("username_storage_new")
        // The pending removals are applied asynchronously, after any open prompt has been
        // cancelled.
        cancelBiometricAuthPrompt()
        editor.apply()
    }

    // Biometrics manager auth
    fun getBiometricManagerAuth(): Int {
        return biometricManager.canAuthenticate()
    }

    // Setup prompt
    fun setupBiometrics(biometricsState: BiometricsState) {
        biometricManager = BiometricManager.from(context)
        // Only BIOMETRIC_SUCCESS together with a requested state of On shows the prompt. Any other
        // capability result leaves the controller idle, with no prompt built.
        when (biometricManager.canAuthenticate()) {

            BiometricManager.BIOMETRIC_SUCCESS -> {
                if (biometricsState == BiometricsState.On) {
                    buildBiometricAuthPrompt()
                    showFingerprintPromptDialog()
                }
            }

            else -> {  }

        }
    }

    // Print dialog
    fun showFingerprintPromptDialog() {

        // A missing status falls back to FirstTime. A stored string that is not an enum constant
        // name makes valueOf throw, and this happens outside the try below.
        val biometricsAuthStatus = BiometricsState.valueOf(sharedPreferences.getString(
            "biometrics_state_status",
            BiometricsState.FirstTime.name
        )!!)

        if (biometricsAuthStatus == BiometricsState.On) {

            try {
                val cipher = initCipher()
                // If buildBiometricAuthPrompt has not run, both the !! on biometricPrompt and the
                // lateinit promptInfo fail. Those exceptions are caught like cipher errors and
                // shown as the not-authenticated toast.
                biometricPrompt!!.authenticate(promptInfo, BiometricPrompt.CryptoObject(cipher))
            } catch (e: Exception) {
                val text = context.getString(R.string.login_biometrics_error_prompt_not_authenticated)
                val duration = Toast.LENGTH_LONG
                val toast = Toast.makeText(context, text, duration)
                toast.show()
            }

        }

    }

    // Store new login
    fun storeUserDetails(username : String?, password : String?) {

        val editor = sharedPreferences.edit()

        // Store secure password
        // This will encrypt the plain text password before storing it
        val encryptedPassword = Security.getInstance(context).encryptString("password_key", password)

        editor.putString("encrypted_password", encryptedPassword)
        editor.putString("username_storage_new", username)
        // Setting On lets the next showFingerprintPromptDialog call proceed instead of returning
        // without showing anything.
        editor.putString("biometrics_state_status", BiometricsState.On.name)

        editor.apply()

    }

}
