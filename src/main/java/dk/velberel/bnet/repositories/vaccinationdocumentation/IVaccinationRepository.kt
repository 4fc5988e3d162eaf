/*
 * Vaccination list split into a trigger and a holder. Callers observe getVaccinationItemsEvent,
 * then call getVaccinationItems for a child at an institution.
 */
package dk.velberel.bnet.repositories.vaccinationdocumentation

import androidx.lifecycle.MutableLiveData
import dk.velberel.bnet.area.genericform.models.FormListItemModel
import dk.velberel.bnet.repositories.helpers.RequestResponseResource

interface IVaccinationRepository {
    /** Starts the request; the result arrives on getVaccinationItemsEvent. */
    fun getVaccinationItems(childObjectId: Int, institutionObjectId: Int)

    fun getVaccinationItemsEvent(): MutableLiveData<RequestResponseResource<List<FormListItemModel>>>
}
