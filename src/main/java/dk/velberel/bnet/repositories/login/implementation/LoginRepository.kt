/*
 * Runs the login-related requests through VolleyFeedHandles: login, challenge request and answer,
 * credential creation, instance GUID fetch and send, and password reset. Each operation has its
 * own SingleLiveEvent. Its method first posts LOADING, and the network listener then posts SUCCESS
 * with the response or ERROR with the message and status code. Observers should subscribe through
 * the matching getter before they call the operation. Because the streams are separate, calls to
 * different operations never overwrite each other's state, but a second call to the same operation
 * replaces the first call's state on that stream.
 */
package dk.velberel.bnet.repositories.login.implementation

import dk.velberel.bnet.api.NetworkListener
import dk.velberel.bnet.api.VolleyFeedHandles
import dk.velberel.bnet.models.login.ActivationType
import dk.velberel.bnet.models.login.ChallengeRequestResponseDtm
import dk.velberel.bnet.repositories.helpers.RequestResponseResource
import dk.velberel.bnet.repositories.login.interfaces.ILoginRepository
import dk.velberel.bnet.utils.SingleLiveEvent

class LoginRepository: ILoginRepository {

    companion object {
        /**
         * A single shared instance, so every caller that uses it observes the same event streams.
         */
        val instance: LoginRepository = LoginRepository()
    }

    private val volleyFeedHandles = VolleyFeedHandles()

    /**
     * Each String stream carries an empty string as data while loading and on error, and on
     * success it carries the server's string, which may be null.
     */
    private val postLoginLiveData = SingleLiveEvent<RequestResponseResource<String>>()
    private val challengeAnswerLiveData = SingleLiveEvent<RequestResponseResource<String>>()
    private val challengeRequestLiveData = SingleLiveEvent<RequestResponseResource<ChallengeRequestResponseDtm>>()
    private val passwordResetLiveData = SingleLiveEvent<RequestResponseResource<String>>()
    private val instanceGuidLiveData = SingleLiveEvent<RequestResponseResource<String>>()
    private val sendInstanceGuidLiveData = SingleLiveEvent<RequestResponseResource<String>>()
    private val createUserCredentialsLiveData = SingleLiveEvent<RequestResponseResource<String>>()

    override fun getPostLoginLiveEvent(): SingleLiveEvent<RequestResponseResource<String>> = postLoginLiveData

    override fun getChallengeAnswerLiveEvent(): SingleLiveEvent<RequestResponseResource<String>> = challengeAnswerLiveData

    override fun getChallengeRequestLiveEvent(): SingleLiveEvent<RequestResponseResource<ChallengeRequestResponseDtm>> = challengeRequestLiveData

    override fun getCreateCredentialsLiveEvent(): SingleLiveEvent<RequestResponseResource<String>> = createUserCredentialsLiveData

    override fun getPasswordResetLiveEvent(): SingleLiveEvent<RequestResponseResource<String>> = passwordResetLiveData

    override fun getInstanceGuidLiveEvent(): SingleLiveEvent<RequestResponseResource<String>> = instanceGuidLiveData

    override fun getSendInstanceGuidLiveEvent(): SingleLiveEvent<RequestResponseResource<String>> = sendInstanceGuidLiveData

    /**
     * instanceGuid is passed on unchanged and may be null.
     */
    override fun postLogin(username: String, password: String, instanceGuid: String?) {
        postLoginLiveData.value = RequestResponseResource.loading("")
        volleyFeedHandles.postLogin(username, password, instanceGuid, object :
            NetworkListener<String> {
            override fun acceptResponse(data: String?) {
                postLoginLiveData.value = RequestResponseResource.success(data)
            }

            override fun onError(error: String?, statusCode: Int) {
                // The error posts an empty string as data rather than null, which matches the
                // loading state posted above.
                postLoginLiveData.value = RequestResponseResource.error(error, "", statusCode)
            }
        })
    }

    /**
     * useEmail is echoed inside the result on both success and error, so observers know which
     * channel the challenge went through.
     */
    override fun postChallengeRequest(username: String, password: String, useEmail: Boolean) {
        // This stream starts with null data, unlike the String streams, because its payload is a
        // ChallengeRequestResponseDtm.
        challengeRequestLiveData.value = RequestResponseResource.loading(null)
        volleyFeedHandles.postChallenge(username, password, useEmail, object: NetworkListener<ActivationType> {
            override fun acceptResponse(data: ActivationType?) {
                // The ActivationType from the server may be null, and it is wrapped unchanged
                // together with useEmail.
                challengeRequestLiveData.value = RequestResponseResource.success(ChallengeRequestResponseDtm(data, useEmail))
            }

            override fun onError(error: String?, statusCode: Int) {
                // On failure the activation type is null, but useEmail is still reported so the
                // caller can show which channel failed.
                challengeRequestLiveData.value = RequestResponseResource.error(error, ChallengeRequestResponseDtm(null, useEmail), statusCode)
            }

        })
    }

    /**
     * Sends the received code along with the username and password, and the result goes to the
     * challenge answer stream, which is separate from the challenge request stream.
     */
    override fun putChallengeAnswer(username: String, password: String, smscode: String) {
        challengeAnswerLiveData.value = RequestResponseResource.loading("")
        volleyFeedHandles.putChallenge(username, password, smscode, object : NetworkListener<String> {
            override fun acceptResponse(data: String?) {
                challengeAnswerLiveData.value = RequestResponseResource.success(data)
            }

            override fun onError(error: String?, statusCode: Int) {
                challengeAnswerLiveData.value = RequestResponseResource.error(error, "", statusCode)
            }

        })
    }

    /**
     * Uses the same loading, success and error pattern as postLogin, and its results go to the
     * credentials stream.
     */
    override fun createUserCredentials(username: String, password: String) {
        createUserCredentialsLiveData.value = RequestResponseResource.loading("")
        volleyFeedHandles.putUserCredentials(username, password, object : NetworkListener<String> {
            override fun acceptResponse(data: String?) {
                createUserCredentialsLiveData.value = RequestResponseResource.success(data)
            }

            override fun onError(error: String?, statusCode: Int) {
                createUserCredentialsLiveData.value = RequestResponseResource.error(error, "", statusCode)
            }
        })
    }

    /**
     * Takes no arguments, and its result goes to instanceGuidLiveData, which is separate from the
     * stream that postInstanceGuid posts to.
     */
    override fun getInstanceGuid() {
        instanceGuidLiveData.value = RequestResponseResource.loading("")
        volleyFeedHandles.getInstanceGuid(object : NetworkListener<String> {

            override fun acceptResponse(data: String?) {
                instanceGuidLiveData.value = RequestResponseResource.success(data)
            }

            override fun onError(error: String?, statusCode: Int) {
                instanceGuidLiveData.value = RequestResponseResource.error(error, "", statusCode)
            }

        })
    }

    /**
     * Results go to sendInstanceGuidLiveData, so observers of getInstanceGuid never see these
     * states.
     */
    override fun postInstanceGuid(name: String, instanceGuid: String?) {
        sendInstanceGuidLiveData.value = RequestResponseResource.loading("")
        volleyFeedHandles.postInstanceGuid(name, instanceGuid, object : NetworkListener<String> {
            override fun acceptResponse(data: String?) {
                sendInstanceGuidLiveData.value = RequestResponseResource.success(data)
            }

            override fun onError(error: String?, statusCode: Int) {
                sendInstanceGuidLiveData.value = RequestResponseResource.error(error, "", statusCode)
            }
        })
    }

    /**
     * Only the username is sent, and the outcome is posted to the password reset stream.
     */
    override fun getPasswordReset(username: String) {
        passwordResetLiveData.value = RequestResponseResource.loading("")
        volleyFeedHandles.getPasswordReset(username, object : NetworkListener<String> {
            override fun acceptResponse(data: String?) {
                passwordResetLiveData.value = RequestResponseResource.success(data)
            }

            override fun onError(error: String?, statusCode: Int) {
                passwordResetLiveData.value = RequestResponseResource.error(error, "", statusCode)
            }
        })
    }
}
