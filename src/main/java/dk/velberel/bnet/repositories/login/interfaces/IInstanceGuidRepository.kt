/*
 * Reads an instance guid, and sends one together with a name; the guid sent may be null. Each call
 * has its own string event getter.
 */
package dk.velberel.bnet.repositories.login.interfaces

import dk.velberel.bnet.repositories.helpers.RequestResponseResource
import dk.velberel.bnet.utils.SingleLiveEvent

interface IInstanceGuidRepository {
    fun getInstanceGuidLiveEvent(): SingleLiveEvent<RequestResponseResource<String>>
    fun getSendInstanceGuidLiveEvent(): SingleLiveEvent<RequestResponseResource<String>>
    fun getInstanceGuid()
    fun postInstanceGuid(name: String, instanceGuid: String?)
}
