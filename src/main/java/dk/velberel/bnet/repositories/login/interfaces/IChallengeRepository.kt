/*
 * Login challenge calls. A request takes username, password and a useEmail flag; an answer repeats
 * username and password with smscode. Each call has a getter for a SingleLiveEvent that callers
 * observe.
 */
package dk.velberel.bnet.repositories.login.interfaces

import dk.velberel.bnet.models.login.ChallengeRequestResponseDtm
import dk.velberel.bnet.repositories.helpers.RequestResponseResource
import dk.velberel.bnet.utils.SingleLiveEvent

interface IChallengeRepository {
    fun getChallengeRequestLiveEvent(): SingleLiveEvent<RequestResponseResource<ChallengeRequestResponseDtm>>
    fun getChallengeAnswerLiveEvent(): SingleLiveEvent<RequestResponseResource<String>>
    fun postChallengeRequest(username: String, password: String, useEmail: Boolean)
    fun putChallengeAnswer(username: String, password: String, smscode: String)
}
