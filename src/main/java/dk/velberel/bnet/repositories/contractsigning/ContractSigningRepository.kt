/*
 * Fetches the contract-signing form items for one child and institution through VolleyFeedHandles
 * and publishes the request state on one shared MutableLiveData. A caller observes the stream from
 * getContractSigningItemsEvent, then calls getContractSigningItems. That call posts LOADING first,
 * and the network listener replaces it with SUCCESS holding the items as a list, or with ERROR
 * holding the message and status code.
 */
package dk.velberel.bnet.repositories.contractsigning

import androidx.lifecycle.MutableLiveData

import dk.velberel.bnet.api.NetworkListener
import dk.velberel.bnet.api.VolleyFeedHandles
import dk.velberel.bnet.area.genericform.models.FormListItemModel
import dk.velberel.bnet.repositories.helpers.RequestResponseResource

class ContractSigningRepository: IContractSigningRepository {

    companion object {
        val instance: ContractSigningRepository = ContractSigningRepository()
    }

    private val volleyFeedHandles = VolleyFeedHandles()
    /**
     * Holds the latest state, and LiveData hands that value to each new observer, so an observer
     * that attaches after a call still receives its last result.
     */
    private val contractSigningEvent = MutableLiveData<RequestResponseResource<List<FormListItemModel>>>()

    /**
     * Assigning value on a MutableLiveData must happen on the main thread, so this method and the
     * listener callbacks must run there.
     */
    override fun getContractSigningItems(childObjectId: Int, institutionObjectId: Int) {
        contractSigningEvent.value = RequestResponseResource.loading(null)

        volleyFeedHandles.getContractSigningItems(childObjectId, institutionObjectId,object :
            NetworkListener<Array<FormListItemModel>> {
            override fun acceptResponse(data: Array<FormListItemModel>?) {
                // A null payload becomes a SUCCESS with no data, which the list shows as empty.
                val dtm = data?.toList()
                val rrr = RequestResponseResource.success(dtm)
                contractSigningEvent.value = rrr
            }

            override fun onError(error: String?, statusCode: Int) {
                // The error has no items, only the message and the status code that the listener
                // received.
                val rrr = RequestResponseResource.error<List<FormListItemModel>>(error, null, statusCode)
                contractSigningEvent.value = rrr
            }
        })
    }

    override fun getContractSigningItemsEvent(): MutableLiveData<RequestResponseResource<List<FormListItemModel>>> =
        contractSigningEvent
}
