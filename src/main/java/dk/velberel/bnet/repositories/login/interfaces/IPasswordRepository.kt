/*
 * A password reset that takes only a username, with a getter for the event that carries its string
 * result.
 */
package dk.velberel.bnet.repositories.login.interfaces

import dk.velberel.bnet.repositories.helpers.RequestResponseResource
import dk.velberel.bnet.utils.SingleLiveEvent

interface IPasswordRepository {
    fun getPasswordResetLiveEvent(): SingleLiveEvent<RequestResponseResource<String>>
    fun getPasswordReset(username: String)
}
