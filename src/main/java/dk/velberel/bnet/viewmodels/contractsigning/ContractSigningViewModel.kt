/*
 * Exposes the repository's contract-signing LiveData, plus a method that asks the repository to
 * fetch items by the selected user's object and institution ids.
 */
package dk.velberel.bnet.viewmodels.contractsigning

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import dk.velberel.bnet.area.genericform.models.FormListItemModel
import dk.velberel.bnet.models.UserObjectModel
import dk.velberel.bnet.repositories.contractsigning.ContractSigningRepository
import dk.velberel.bnet.repositories.helpers.RequestResponseResource

class ContractSigningViewModel(
    private val contractSigningRepository: ContractSigningRepository,
    private val selectedUserObject: UserObjectModel<*>
) : ViewModel() {
    /**
     * Taken once at construction, so this holds whatever LiveData instance the repository returns
     * at that moment.
     */
    val getContractSigningLiveEvent: MutableLiveData<RequestResponseResource<List<FormListItemModel>>> = contractSigningRepository.getContractSigningItemsEvent()

    fun getContractSigningItemList(){
        contractSigningRepository.getContractSigningItems(selectedUserObject.userObjectId,selectedUserObject.institutionObjectId)
    }
}
