/*
 * Declares the user contract: terms-of-agreement handling plus a profile fetch whose result
 * arrives on profileMeLiveEvent instead of as a return value.
 */
package dk.velberel.bnet.repositories.user.interfaces

import dk.velberel.bnet.models.profile.Profile
import dk.velberel.bnet.repositories.helpers.RequestResponseResource
import dk.velberel.bnet.utils.SingleLiveEvent

interface IUserRepository: ITermsOfAgreementRepository {

    val profileMeLiveEvent: SingleLiveEvent<RequestResponseResource<Profile>>
    fun getUserProfile()
}
