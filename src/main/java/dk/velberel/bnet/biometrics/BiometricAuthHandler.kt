/*
 * Reports each outcome of a framework BiometricPrompt authentication (an error with its message, a
 * rejected attempt, or success) to the user as a short toast, and does nothing else. Whoever
 * registers this callback must set appContext before any result arrives, because every method
 * reads it.
 */
package dk.velberel.bnet.biometrics

import android.content.Context
import android.hardware.biometrics.BiometricPrompt
import android.os.Build.VERSION_CODES
import android.widget.Toast

import androidx.annotation.RequiresApi

@RequiresApi(VERSION_CODES.P)
class BiometricAuthHandler: BiometricPrompt.AuthenticationCallback() {

    lateinit var appContext: Context

	override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {

		super.onAuthenticationError(errorCode, errString)
		Toast.makeText(
			appContext, "Authentication error: $errString", Toast.LENGTH_SHORT).show()

	}

	override fun onAuthenticationFailed() {

		super.onAuthenticationFailed()
		Toast.makeText(appContext, "Authentication failed", Toast.LENGTH_SHORT)
			.show()

	}

    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {

        super.onAuthenticationSucceeded(result)
        Toast.makeText(appContext, "Authentication succeeded!", Toast.LENGTH_SHORT)
            .show()

    }

    companion object

}
