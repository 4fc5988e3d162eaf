/*
 * Passes portfolio loading through to a lateinit repository, which must be assigned before either
 * method is called. Results come back through the returned LiveData rather than as return values.
 */
package dk.velberel.bnet.area.portfolio

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import dk.velberel.bnet.area.portfolio.repository.PortfolioRepository
import dk.velberel.bnet.models.UserObjectModel
import dk.velberel.bnet.repositories.helpers.RequestResponseResource

class PortfolioViewModel: ViewModel() {
    lateinit var portfolioRepository: PortfolioRepository

    fun getPortfolioItemEvent(): MutableLiveData<RequestResponseResource<List<Portfolio>>> = portfolioRepository.getPortfolioItemsEvent()
    /**
     * The selected user object's id is sent as the child id.
     */
    fun getPortfolioItemList(selectedUserObject: UserObjectModel<*>) {
        portfolioRepository.getPortfolioItems(
            selectedUserObject.userObjectId
        )
    }
}
