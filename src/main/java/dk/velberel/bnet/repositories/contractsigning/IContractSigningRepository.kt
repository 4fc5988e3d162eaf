/*
 * Contract signing list split into a trigger and a holder. Callers observe
 * getContractSigningItemsEvent, then call getContractSigningItems for a child at an institution.
 */
package dk.velberel.bnet.repositories.contractsigning

import androidx.lifecycle.MutableLiveData
import dk.velberel.bnet.area.genericform.models.FormListItemModel
import dk.velberel.bnet.repositories.helpers.RequestResponseResource

interface IContractSigningRepository {
    /** Starts the request; the result arrives on getContractSigningItemsEvent. */
    fun getContractSigningItems(childObjectId: Int, institutionObjectId: Int)

    fun getContractSigningItemsEvent(): MutableLiveData<RequestResponseResource<List<FormListItemModel>>>
}
