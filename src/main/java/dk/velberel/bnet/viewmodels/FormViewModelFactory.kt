/*
 * Builds form view models for ViewModelProvider, giving each one a fresh repository and the same
 * selected user object.
 */
package dk.velberel.bnet.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import dk.velberel.bnet.models.UserObjectModel
import dk.velberel.bnet.repositories.contractsigning.ContractSigningRepository
import dk.velberel.bnet.repositories.vaccinationdocumentation.VaccinationRepository
import dk.velberel.bnet.viewmodels.contractsigning.ContractSigningViewModel
import dk.velberel.bnet.viewmodels.vaccinationdocumentation.VaccinationViewModel

class FormViewModelFactory(val userObjectModel: UserObjectModel<*>): ViewModelProvider.Factory {
    override fun <T: ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom matches the requested class or any supertype of it. A request for
        // VaccinationViewModel, or for ViewModel itself, therefore gets a VaccinationViewModel,
        // because this check runs first.
        if(modelClass.isAssignableFrom(VaccinationViewModel::class.java)){
            @Suppress("UNCHECKED_CAST")
            return VaccinationViewModel(
                VaccinationRepository(),
                userObjectModel) as T
        }
        return if(modelClass.isAssignableFrom(ContractSigningViewModel::class.java)){
            @Suppress("UNCHECKED_CAST")
            ContractSigningViewModel(
                ContractSigningRepository(),
                userObjectModel) as T
        }else{
            // Any other requested class ends here, and the exception reaches whoever asked the
            // provider.
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
