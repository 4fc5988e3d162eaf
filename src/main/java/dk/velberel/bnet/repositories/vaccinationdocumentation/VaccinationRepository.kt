/*
 * Loads vaccination documentation items for a child and an institution through VolleyFeedHandles
 * and publishes the outcome on one MutableLiveData. getVaccinationItems sets a loading state
 * first. The listener then replaces it with either an error that keeps the status code or a
 * success that holds the items as a List. Callers observe the event returned by
 * getVaccinationItemsEvent.
 */
package dk.velberel.bnet.repositories.vaccinationdocumentation

import androidx.lifecycle.MutableLiveData

import dk.velberel.bnet.api.NetworkListener
import dk.velberel.bnet.api.VolleyFeedHandles
import dk.velberel.bnet.area.genericform.models.FormListItemModel
import dk.velberel.bnet.repositories.helpers.RequestResponseResource

class VaccinationRepository : IVaccinationRepository {

    private val volleyFeedHandles = VolleyFeedHandles()
    private val vaccinationEvent = MutableLiveData<RequestResponseResource<List<FormListItemModel>>>()

    companion object {
        val instance = VaccinationRepository()
    }

    override fun getVaccinationItems(childObjectId : Int, institutionObjectId : Int) {
        // Data is null in the loading and error states; only success can carry items.
        vaccinationEvent.setValue(RequestResponseResource.loading(null));
        volleyFeedHandles.getVaccinationDocumenationItems(childObjectId, institutionObjectId, object : NetworkListener<Array<FormListItemModel>> {
            override fun onError(error: String?, statusCode: Int) {
                vaccinationEvent.setValue(RequestResponseResource.error<List<FormListItemModel>>(error, null, statusCode));
            }

            override fun acceptResponse(pItems: Array<FormListItemModel>?) {
                // A null response becomes a success with no data; the array is converted so
                // observers get a List.
                val itemsList: List<FormListItemModel>? = pItems?.toList()
                vaccinationEvent.setValue(RequestResponseResource.success<List<FormListItemModel>>(itemsList));
            }
        })
    }

    /**
     * Returns the same object on every call, so an observer registered once sees the result of
     * every later request.
     */
    override fun getVaccinationItemsEvent(): MutableLiveData<RequestResponseResource<List<FormListItemModel>>> {
        return vaccinationEvent
    }
}
