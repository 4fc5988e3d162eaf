package dk.velberel.bnet.viewmodels.vaccinationdocumentation

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import dk.velberel.bnet.area.genericform.models.FormListItemModel
import dk.velberel.bnet.models.UserObjectModel
import dk.velberel.bnet.repositories.helpers.RequestResponseResource
import dk.velberel.bnet.repositories.vaccinationdocumentation.VaccinationRepository

/**
 * VaccinationViewModel
 * Loads the vaccination items of the selected UserObject through the repository.
 * The items are exposed as the repository's LiveData, so observers are notified as the data is received and updated.
 */

class VaccinationViewModel(private val vaccinationRepository: VaccinationRepository,private val selectedUserObject: UserObjectModel<*>): ViewModel() {

    /**
     * This is the repository's own LiveData instance, taken once at construction, so results of
     * getVaccinationItemList arrive here for as long as the repository keeps returning the same
     * object.
     */
    val getVaccinationItemEvent: MutableLiveData<RequestResponseResource<List<FormListItemModel>>> = vaccinationRepository.getVaccinationItemsEvent()

    /**
     * Only starts the request; nothing is returned, observe getVaccinationItemEvent for the
     * outcome.
     */
    fun getVaccinationItemList() {
        vaccinationRepository.getVaccinationItems(selectedUserObject.userObjectId,selectedUserObject.institutionObjectId)
    }
}
