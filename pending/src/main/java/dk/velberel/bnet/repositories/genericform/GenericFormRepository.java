package dk.velberel.bnet.repositories.genericform;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.volley.NetworkResponse;

import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.area.genericform.models.GenericForm;
import dk.velberel.bnet.area.genericform.models.MultipartSection;
import dk.velberel.bnet.repositories.helpers.LoadingResourceHelperKt;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;

import java.util.List;

/**
 * Loads server-defined forms and sends filled ones; each call starts a fresh request and returns
 * its own holder, which begins in the loading state.
 */
public class GenericFormRepository implements IGenericFormRepository {

    public static final IGenericFormRepository ourInstance = new GenericFormRepository();

    public static IGenericFormRepository getInstance() {
        return ourInstance;
    }

    public VolleyFeedHandles volleyFeedHandles;

    public GenericFormRepository() {
        volleyFeedHandles = new VolleyFeedHandles();
    }

    @Override
    public LiveData<RequestResponseResource<GenericForm>> getGenericForm(String url) {
        final MutableLiveData<RequestResponseResource<GenericForm>> mutableLiveData = LoadingResourceHelperKt.getLoadingLiveData(null);

        volleyFeedHandles.getGenericForm(url, new NetworkListener<GenericForm>() {
            @Override
            public void acceptResponse(GenericForm data) {
                mutableLiveData.setValue(RequestResponseResource.Companion.success(data, 200));
            }

            @Override
            public void onError(String msg, int code) {
                mutableLiveData.setValue(RequestResponseResource.Companion.error(msg, null, code));
            }
        });

        return mutableLiveData;
    }

    @Override
    public LiveData<RequestResponseResource<String>> getTestError(String url) {
        final MutableLiveData<RequestResponseResource<String>> mutableLiveData = LoadingResourceHelperKt.getLoadingLiveData(null);

        // The backend's test error has one fixed address, so the url is not needed.
        volleyFeedHandles.getTestError(getResponseTextListener(mutableLiveData));

        return mutableLiveData;
    }

    @Override
    public LiveData<RequestResponseResource<String>> postGenericForm(String url, List<MultipartSection> sections) {
        final MutableLiveData<RequestResponseResource<String>> mutableLiveData = LoadingResourceHelperKt.getLoadingLiveData(null);

        volleyFeedHandles.postGenericFormMultiPart(url, sections, getResponseTextListener(mutableLiveData));

        return mutableLiveData;
    }

    /** Sets the response's body text, with its status code, or the error, into the holder. */
    private NetworkListener<NetworkResponse> getResponseTextListener(final MutableLiveData<RequestResponseResource<String>> mutableLiveData) {
        return new NetworkListener<NetworkResponse>() {
            @Override
            public void acceptResponse(NetworkResponse response) {
                mutableLiveData.setValue(RequestResponseResource.Companion.success(new String(response.data), response.statusCode));
            }

            @Override
            public void onError(String msg, int code) {
                mutableLiveData.setValue(RequestResponseResource.Companion.error(msg, null, code));
            }
        };
    }
}
