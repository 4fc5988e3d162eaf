/*
 * Voucher lists as form list items. getVoucherItems pages by number for a profile, and
 * getVoucherTypes takes no arguments; each returns live data of a request resource.
 */
package dk.velberel.bnet.repositories.voucher;

import androidx.lifecycle.LiveData;

import dk.velberel.bnet.area.genericform.models.FormListItemModel;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;

import java.util.List;

public interface IVoucherRepository {

    LiveData<RequestResponseResource<List<FormListItemModel>>> getVoucherItems(int page, int profileId);

    LiveData<RequestResponseResource<List<FormListItemModel>>> getVoucherTypes();
}
