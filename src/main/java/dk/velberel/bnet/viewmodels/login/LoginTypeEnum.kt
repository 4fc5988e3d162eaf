/*
 * Names the three ways a user can log in, as picked in LoginViewModel.
 */
package dk.velberel.bnet.viewmodels.login

enum class LoginTypeEnum {
    CredentialsLogin, NemIdLogin, FingerprintLogin
}
