/*
 * Declares the login contract, combining the challenge, password and instance-guid repositories
 * and pairing each of its two request methods with a getter for the SingleLiveEvent that carries
 * that request's string result.
 */
package dk.velberel.bnet.repositories.login.interfaces

import dk.velberel.bnet.repositories.helpers.RequestResponseResource
import dk.velberel.bnet.utils.SingleLiveEvent

interface ILoginRepository: IChallengeRepository, IPasswordRepository, IInstanceGuidRepository {

    fun getCreateCredentialsLiveEvent(): SingleLiveEvent<RequestResponseResource<String>>
    fun createUserCredentials(username: String, password: String)

    fun getPostLoginLiveEvent(): SingleLiveEvent<RequestResponseResource<String>>
    fun postLogin(username : String, password: String, instanceGuid: String?)
}
