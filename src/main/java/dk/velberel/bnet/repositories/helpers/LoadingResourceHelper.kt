package dk.velberel.bnet.repositories.helpers

import androidx.lifecycle.MutableLiveData

/**
 * A new live data holding a LOADING resource with the given data, for a request about to start.
 */
fun <T> getLoadingLiveData(data: T?): MutableLiveData<RequestResponseResource<T>> =
    MutableLiveData(RequestResponseResource.loading(data))
