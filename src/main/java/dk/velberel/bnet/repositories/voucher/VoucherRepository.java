/*
 * Fetches voucher list items and voucher types over the network, and exposes each request as
 * LiveData that starts in a loading state and later switches to an error or success resource. Each
 * call creates its own MutableLiveData and hands a listener to the shared VolleyFeedHandles. It
 * then returns the LiveData at once, before any response arrives, and the listener's callbacks set
 * the final value. Both methods follow this same path and differ only in which feed call they make
 * and with what arguments.
 */
package dk.velberel.bnet.repositories.voucher;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.area.genericform.models.FormListItemModel;
import dk.velberel.bnet.repositories.helpers.LoadingResourceHelperKt;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;

import java.util.Arrays;
import java.util.List;

public class VoucherRepository implements IVoucherRepository {

    /**
     * A single shared instance is created when the class loads, and getInstance returns it. The
     * public constructor still allows separate instances, each with its own VolleyFeedHandles.
     */
    public static final IVoucherRepository ourInstance = new VoucherRepository();

    public static IVoucherRepository getInstance() {
        return ourInstance;
    }

    public VolleyFeedHandles volleyFeedHandles;

    public VoucherRepository() {
        volleyFeedHandles = new VolleyFeedHandles();
    }

    @Override
    public LiveData<RequestResponseResource<List<FormListItemModel>>> getVoucherItems(int page, int profileId) {

        // Observers first see the loading resource with null data, so a screen can show progress
        // until a callback replaces it.
        final MutableLiveData<RequestResponseResource<List<FormListItemModel>>> mutableLiveData = LoadingResourceHelperKt.getLoadingLiveData(null);

        volleyFeedHandles.getVoucherItems(page, profileId, new NetworkListener<FormListItemModel[]>() {
            @Override
            public void onError(String msg, int code) {
                RequestResponseResource<List<FormListItemModel>> requestResponseResource = RequestResponseResource.Companion.error(msg, null, code);

                mutableLiveData.setValue(requestResponseResource);
            }

            @Override
            public void acceptResponse(FormListItemModel[] data) {
                // A null array posts nothing, not even an error, so observers keep seeing the
                // loading resource.
                if (data != null) {
                    // The success code is fixed at 200 rather than taken from the response.
                    // Arrays.asList wraps the array as a fixed-size list backed by it.
                    RequestResponseResource<List<FormListItemModel>> requestResponseResource = RequestResponseResource.Companion.success(Arrays.asList(data), 200);

                    mutableLiveData.setValue(requestResponseResource);
                }
            }

        });

        return mutableLiveData;
    }

    @Override
    public LiveData<RequestResponseResource<List<FormListItemModel>>> getVoucherTypes() {

        final MutableLiveData<RequestResponseResource<List<FormListItemModel>>> mutableLiveData = LoadingResourceHelperKt.getLoadingLiveData(null);

        volleyFeedHandles.getVoucherTypes(new NetworkListener<FormListItemModel[]>() {
            @Override
            public void onError(String msg, int code) {
                RequestResponseResource<List<FormListItemModel>> requestResponseResource = RequestResponseResource.Companion.error(msg, null, code);

                // LiveData.setValue throws when called off the main thread, so this callback has
                // to be invoked on it.
                mutableLiveData.setValue(requestResponseResource);
            }

            @Override
            public void acceptResponse(FormListItemModel[] data) {
                if (data != null) {
                    RequestResponseResource<List<FormListItemModel>> requestResponseResource = RequestResponseResource.Companion.success(Arrays.asList(data), 200);

                    mutableLiveData.setValue(requestResponseResource);
                }
            }

        });

        return mutableLiveData;
    }

}
