package dk.velberel.bnet.biometrics

/**
 * What the biometric prompt (BiometricsAuthCallbackHandler) reports to the login screen.
 */
interface IBiometricCallbackListener {
    fun handleBiometricsCancelled()
    fun handleBiometricsUserLockout()
    fun handleBiometricsUserLockoutPermanent()
    fun handleBiometricError()
    fun handleBiometricFail()
    /**
     * A successful prompt hands back the stored username and password to sign in with.
     */
    fun handleBiometricSuccess(username: String, password: String)
}
