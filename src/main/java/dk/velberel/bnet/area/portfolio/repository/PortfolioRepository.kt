/*
 * Fetches a child's portfolios over the network and publishes each request's state to one
 * LiveData. It emits loading first, then either an error with its message and status code, or
 * success with the list. Callers observe getPortfolioItemsEvent and start loads with
 * getPortfolioItems.
 */
package dk.velberel.bnet.area.portfolio.repository

import androidx.lifecycle.MutableLiveData

import dk.velberel.bnet.api.NetworkListener
import dk.velberel.bnet.api.VolleyFeedHandles
import dk.velberel.bnet.area.portfolio.Portfolio
import dk.velberel.bnet.repositories.helpers.RequestResponseResource

class PortfolioRepository: IPortfolioRepository {

    companion object {
        /**
         * Because there is one shared instance, all observers see the results of every caller's
         * requests.
         */
        val instance = PortfolioRepository()
    }

    private val volleyFeedHandles = VolleyFeedHandles()
    private val portfolioEvent = MutableLiveData<RequestResponseResource<List<Portfolio>>>()

    override fun getPortfolioItems(childObjectId: Int) {

        // Assigning value rather than calling postValue means this must run on the main thread;
        // loading carries no data.
        portfolioEvent.value = RequestResponseResource.loading(null)
        volleyFeedHandles.getPortfolios(childObjectId, object : NetworkListener<Array<Portfolio>> {
            override fun onError(error: String?, statusCode: Int) {
                portfolioEvent.value = RequestResponseResource.error(error, null, statusCode)
            }

            override fun acceptResponse(data: Array<Portfolio>?) {
                // The array is turned into a List to match the LiveData's element type.
                val portfolios = data!!.toList()

                portfolioEvent.value = RequestResponseResource.success(portfolios)
            }
        })

    }

    override fun getPortfolioItemsEvent(): MutableLiveData<RequestResponseResource<List<Portfolio>>> {
        return portfolioEvent
    }

}
