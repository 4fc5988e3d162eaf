/*
 * Holds the login screen's state and forwards each login action to the login or user repository.
 * That state is the typed username and password, the instance guid, the set of logged-in
 * usernames, and the chosen login type and biometric state. Methods return nothing; each
 * repository call reports through one of the single-shot live events re-exposed below, which the
 * screen observes. Username and password must be set through their setters before
 * sendChallengeRequest, sendChallengeAnswer or attemptLogin, because those read the live data with
 * !! and throw if either is unset.
 */
package dk.velberel.bnet.viewmodels.login

import android.content.SharedPreferences

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import dk.velberel.bnet.area.genericform.models.customviewcontainers.CredentialsModel
import dk.velberel.bnet.biometrics.BiometricsState
import dk.velberel.bnet.models.login.ChallengeRequestResponseDtm
import dk.velberel.bnet.models.profile.Profile
import dk.velberel.bnet.repositories.helpers.RequestResponseResource
import dk.velberel.bnet.repositories.login.interfaces.ILoginRepository
import dk.velberel.bnet.repositories.user.interfaces.IUserRepository
import dk.velberel.bnet.utils.SingleLiveEvent
import dk.velberel.bnet.utils.ViewUtils

import java.util.HashSet

class LoginViewModel(
    private val loginRepository: ILoginRepository,
    private val userRepository: IUserRepository
) : ViewModel() {

    private val TAG = "activity_login"

    /**
     * Input values are kept in LiveData; the getters below turn an unset value into an empty
     * string, while the request methods force-unwrap it instead.
     */
    private val usernameInputLiveData = MutableLiveData<String>()
    private val passwordInputLiveData = MutableLiveData<String>()
    private var instanceGuid: String = ""
    private var dialogCredentialsInputModel = CredentialsModel()

    /**
     * setLoggedInUsers stores the caller's set itself, so later appendLoggedInUser calls also
     * change that caller's set.
     */
    private var loggedInUsernames: HashSet<String> = HashSet()

    /**
     * Defaults to credentials login and is held only in memory.
     */
    var loginTypeType = LoginTypeEnum.CredentialsLogin

    /**
     * Stays FirstTime until set; assigning this field directly skips the shared-preferences write
     * that setBiometricsState does.
     */
    var biometricState = BiometricsState.FirstTime

    // Events:
    val getPostLoginLiveEvent: SingleLiveEvent<RequestResponseResource<String>> =
        loginRepository.getPostLoginLiveEvent()

    val challengeRequestLiveEvent: SingleLiveEvent<RequestResponseResource<ChallengeRequestResponseDtm>> =
        loginRepository.getChallengeRequestLiveEvent()

    val challengeAnswerLiveEvent: SingleLiveEvent<RequestResponseResource<String>> =
        loginRepository.getChallengeAnswerLiveEvent()

    val userCredentialLiveEvent: SingleLiveEvent<RequestResponseResource<String>> =
        loginRepository.getCreateCredentialsLiveEvent()

    val getRetrieveInstanceGuidLiveEvent: SingleLiveEvent<RequestResponseResource<String>> =
        loginRepository.getInstanceGuidLiveEvent()

    val getSendInstanceGuidLiveEvent: SingleLiveEvent<RequestResponseResource<String>> =
        loginRepository.getSendInstanceGuidLiveEvent()

    val getPasswordResetLiveEvent: SingleLiveEvent<RequestResponseResource<String>> =
        loginRepository.getPasswordResetLiveEvent()

    val getMeLiveEvent: SingleLiveEvent<RequestResponseResource<Profile>> =
        userRepository.profileMeLiveEvent

    val getTermsOfAgreementLiveEvent: SingleLiveEvent<RequestResponseResource<String>> =
        userRepository.termsResponseLiveEvent

    // Profile:
    var isTermsOnScreen = false
    var isUserAfterCredntialsCreated = false

    fun appendLoggedInUser(username: String) {
        loggedInUsernames.add(username)
    }

    val savedInstanceGuid get() = instanceGuid

    fun setInstanceGuid(instanceGuid: String?) {
        // The !! throws a NullPointerException on null, so postInstanceGuid(null) fails before any
        // request is sent.
        this.instanceGuid = instanceGuid!!
    }

    val usernameInputValue get() = usernameInputLiveData.value ?: ""

    val passwordInputValue get() = passwordInputLiveData.value ?: ""

    val usernames get() = loggedInUsernames

    fun setLoggedInUsers(usernames: HashSet<String>) {
        loggedInUsernames = usernames
    }

    val credentialsDialogInputValue: CredentialsModel get() = dialogCredentialsInputModel

    fun setBiometricsState(sharedPreferences: SharedPreferences, biometricState: BiometricsState) {
        // Persists the state's enum name under "biometrics_state_status"; apply writes in the
        // background, while the field below updates at once.
        sharedPreferences.edit()
            .putString("biometrics_state_status", biometricState.name)
            .apply()
        this.biometricState = biometricState
    }

    fun setUserNameInputValue(username: String) {
        usernameInputLiveData.value = username
    }

    fun setPasswordInputValue(password: String) {
        passwordInputLiveData.value = password
    }

    fun setCredentialsDialogInputValue(credentialsModel: CredentialsModel) {
        dialogCredentialsInputModel = credentialsModel
    }

    fun sendChallengeRequest(useEmail: Boolean, sharedPreferences: SharedPreferences) {
        // Clears the stored instance guid before requesting a new challenge.
        sharedPreferences.edit()
            .putString("instanceguid", "")
            .apply()
        // useEmail is passed through unchanged to the repository's challenge request.
        loginRepository.postChallengeRequest(
            usernameInputLiveData.value!!,
            passwordInputLiveData.value!!,
            useEmail
        )
    }

    fun sendChallengeAnswer(activationCode: String) {
        loginRepository.putChallengeAnswer(
            usernameInputLiveData.value!!,
            passwordInputLiveData.value!!,
            activationCode
        )
    }

    fun attemptLogin(instanceGuid: String?) {
        // A null guid sends a challenge request with useEmail false, like sendChallengeRequest,
        // but leaves the stored "instanceguid" preference untouched; a non-null guid goes straight
        // to postLogin.
        if (instanceGuid == null) {
            // USE Challenge
            loginRepository.postChallengeRequest(
                usernameInputLiveData.value!!,
                passwordInputLiveData.value!!,
                useEmail = false
            )
        } else {
            // USE normal login
            loginRepository.postLogin(
                usernameInputLiveData.value!!,
                passwordInputLiveData.value!!,
                instanceGuid
            )
        }
    }

    /**
     * Unlike attemptLogin, this uses the given credentials rather than the input live data and
     * never falls back to a challenge, passing even a null guid to postLogin.
     */
    fun loginWithoutChallenge(username: String, password: String, instanceGuid: String?) {
        loginRepository.postLogin(username, password, instanceGuid)
    }

    fun getInstanceGuid() {
        loginRepository.getInstanceGuid()
    }

    fun postInstanceGuid(instanceGuid: String?) {
        // The guid is stored first, so savedInstanceGuid returns it and the post sends the same
        // value with the device name.
        setInstanceGuid(instanceGuid)
        loginRepository.postInstanceGuid(ViewUtils.getDeviceName(), this.instanceGuid)
    }

    fun createUserCredentials(username: String, password: String) {
        loginRepository.createUserCredentials(username, password)
    }

    fun getPasswordReset(username: String) {
        loginRepository.getPasswordReset(username)
    }

    fun getMe() {
        userRepository.getUserProfile()
    }

    /**
     * termsOfServiceId may be null and is handed to the repository as is; the answer arrives on
     * getTermsOfAgreementLiveEvent.
     */
    fun sendTermsOfAgreementAnswer(userId: Int, termsOfServiceId: String?) {
        userRepository.postTermsOfAgreementAnswer(userId, termsOfServiceId)
    }

}
