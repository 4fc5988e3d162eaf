package dk.velberel.bnet.area.portfolio.repository

import androidx.lifecycle.MutableLiveData

import dk.velberel.bnet.area.portfolio.Portfolio
import dk.velberel.bnet.repositories.helpers.RequestResponseResource

interface IPortfolioRepository {

    /** Starts a request for the child's portfolio books; the result arrives through getPortfolioItemsEvent. */
    fun getPortfolioItems(childObjectId: Int)

    /**
     * Observe this to get what getPortfolioItems fetches, wrapped as a RequestResponseResource.
     */
    fun getPortfolioItemsEvent(): MutableLiveData<RequestResponseResource<List<Portfolio>>>
}
