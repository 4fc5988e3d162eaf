/*
 * Holds the selected user object in LiveData and forwards voucher requests to the shared
 * VoucherRepository instance. For the item list it passes that user's user-object and
 * institution-object ids. init must run first, because it is the only place that assigns the
 * repository and fills the LiveData, and both voucher getters depend on them.
 */
package dk.velberel.bnet.viewmodels.voucher;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import dk.velberel.bnet.area.genericform.models.FormListItemModel;
import dk.velberel.bnet.models.UserObjectModel;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;
import dk.velberel.bnet.repositories.voucher.IVoucherRepository;
import dk.velberel.bnet.repositories.voucher.VoucherRepository;

import java.util.List;

public class VoucherViewModel extends ViewModel {

    public MutableLiveData<UserObjectModel> userObjectLiveData;
    public IVoucherRepository voucherRepository;

    public VoucherViewModel() {
    }

    /**
     * Creates the LiveData only on first use, so a later init call reuses the same instance and
     * observers already attached to it keep receiving updates; setValue must be called on the main
     * thread.
     */
    private void setUserObjectLiveData(UserObjectModel userObjectModel) {
        if (userObjectLiveData == null) {
            userObjectLiveData = new MutableLiveData<>();
        }

        userObjectLiveData.setValue(userObjectModel);
    }

    public UserObjectModel getSelectedUserObject() {
        return userObjectLiveData.getValue();
    }

    public LiveData<RequestResponseResource<List<FormListItemModel>>> getVoucherItems() {
        // Reads the selected user object twice, once for each id, and both ids come from the
        // LiveData value current at the time of the call.
        return voucherRepository.getVoucherItems(
                getSelectedUserObject().getUserObjectId(),
                getSelectedUserObject().getInstitutionObjectId()
        );
    }

    public LiveData<RequestResponseResource<List<FormListItemModel>>> getVoucherTypes() {
        return voucherRepository.getVoucherTypes();
    }

    public void init(UserObjectModel userObjectModel) {
        voucherRepository = VoucherRepository.getInstance();
        setUserObjectLiveData(userObjectModel);
    }
}
