/*
 * Requests the profile through getMe and posts a terms acceptance through VolleyFeedHandles, and
 * publishes each request's state on its own SingleLiveEvent. Each call first sets a loading
 * resource. The NetworkListener callback then replaces it with either an error that keeps the
 * status code or a success that wraps the response, which may be null.
 */
package dk.velberel.bnet.repositories.user.implementation

import dk.velberel.bnet.api.NetworkListener
import dk.velberel.bnet.api.VolleyFeedHandles
import dk.velberel.bnet.models.profile.Profile
import dk.velberel.bnet.repositories.helpers.RequestResponseResource
import dk.velberel.bnet.repositories.user.interfaces.IUserRepository
import dk.velberel.bnet.utils.SingleLiveEvent

class UserRepository : IUserRepository {

    companion object{
        /**
         * Shared instance typed as the interface; the constructor stays public, so other instances
         * can exist, each with its own separate events.
         */
        val instance: IUserRepository = UserRepository()
    }

    private val volleyFeedHandles = VolleyFeedHandles()
    private val profileMeLiveData = SingleLiveEvent<RequestResponseResource<Profile>>()
    override val termsResponseLiveEvent: SingleLiveEvent<RequestResponseResource<String>> = SingleLiveEvent()

    /**
     * Returns the private backing event, so values set in getUserProfile reach observers of this
     * property.
     */
    override val profileMeLiveEvent: SingleLiveEvent<RequestResponseResource<Profile>>
        get() = profileMeLiveData

    override fun getUserProfile() {
        // Loading is set before the network call, so the result the listener sets later replaces
        // it on the same event.
        profileMeLiveData.value = RequestResponseResource.loading(null)
        volleyFeedHandles.getMe(object : NetworkListener<Profile> {
            override fun onError(error: String?, statusCode: Int) {
                profileMeLiveData.setValue(RequestResponseResource.error(error, null, statusCode))
            }

            override fun acceptResponse(pProfile: Profile?) {
                profileMeLiveData.setValue(RequestResponseResource.success<Profile>(pProfile))
            }
        })
    }

    override fun postTermsOfAgreementAnswer(userId: Int, termsOfServiceId: String?) {
        termsResponseLiveEvent.setValue(RequestResponseResource.loading(""))
        volleyFeedHandles.postTermsOfAgreementAccept(
            userId,
            termsOfServiceId, object : NetworkListener<String> {
                override fun onError(error: String?, statusCode: Int) {
                    termsResponseLiveEvent.setValue(RequestResponseResource.error(error, "", statusCode))
                }

                override fun acceptResponse(data: String?) {
                    termsResponseLiveEvent.setValue(RequestResponseResource.success(data))
                }
            })
    }
}
