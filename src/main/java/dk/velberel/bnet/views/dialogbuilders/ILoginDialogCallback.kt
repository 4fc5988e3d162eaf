/*
 * Lets the login dialogs pass the user's actions back to the screen that implements it. These
 * actions include challenge answers, email challenge requests, fingerprint choices, password
 * resets and new credentials, and they can end in a switch to the main activity.
 */
package dk.velberel.bnet.views.dialogbuilders

import dk.velberel.bnet.area.genericform.models.customviewcontainers.CredentialsModel

/**
 * What the login dialogs (LoginDialogBuilderManager) hand back to the login screen.
 */
interface ILoginDialogCallback {
    fun sendChallengeAnswer(answer: String)
    fun sendEmailChallengeRequest()
    fun removeFingerprintLogin()
    fun showFingerprintPrompt()
    fun getPasswordReset(username: String)
    fun createUserCredentials(credentialsModel: CredentialsModel)
    fun handleNemIdUserCredentials()
    fun hasUserAllowedFingerprint(hasUserAllowedFingerprint: Boolean)
    fun startSecuritySettingsIntent()
    /**
     * username may be null here.
     */
    fun switchToMainActivity(username: String?)
}
