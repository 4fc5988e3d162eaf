/*
 * Posts a user's answer to the terms of agreement, whose id may be null. String results come
 * through termsResponseLiveEvent.
 */
package dk.velberel.bnet.repositories.user.interfaces

import dk.velberel.bnet.repositories.helpers.RequestResponseResource
import dk.velberel.bnet.utils.SingleLiveEvent

interface ITermsOfAgreementRepository {
    val termsResponseLiveEvent: SingleLiveEvent<RequestResponseResource<String>>
    fun postTermsOfAgreementAnswer(userId: Int, termsOfServiceId: String?)
}
