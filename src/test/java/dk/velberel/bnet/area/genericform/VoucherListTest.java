package dk.velberel.bnet.area.genericform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.area.genericform.fragments.GenericFormFragment;
import dk.velberel.bnet.fragments.voucher.VoucherListFragment;
import dk.velberel.bnet.models.UserObjectModel;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.testing.AppTestRunner;
import dk.velberel.bnet.testing.Backend;
import dk.velberel.bnet.views.CustomIconValueView;
import stubs.backend.BackendStub;

@RunWith(AppTestRunner.class)
public class VoucherListTest {

    @After
    public void tearDown() {
        Profile.setSelf(null);
    }

    @Test
    public void vouchersAreListedAndTheOnlyTypeOpensItsNewForm() throws Exception {
        BackendStub backend = Backend.fresh();
        backend.on("GET", "/voucher/VoucherList/5/7", 200,
                "[{\"Id\":\"v1\",\"DisplayName\":\"Milk\",\"StatusIconKey\":\"icon_voucher_approved\"},"
                        + "{\"Id\":\"v2\",\"DisplayName\":\"Bus\",\"StatusIconKey\":\"icon_voucher_pending\"}]");
        backend.on("GET", "/voucher/types", 200, "[{\"Id\":\"milk\",\"DisplayName\":\"Milk\",\"StatusIconKey\":\"\"}]");
        Profile profile = new Profile();
        profile.id = 3;
        Profile.setSelf(profile);
        UserObjectModel<Object> child = new UserObjectModel<>(5, "Anna");
        child.setInstitutionObjectId(7);
        BNetActivity host = Robolectric.setupActivity(BNetActivity.class);

        VoucherListFragment vouchers = VoucherListFragment.newInstance(child);
        host.switchFragment(vouchers);
        Backend.await(() -> vouchers.getView() != null);
        RecyclerView list = vouchers.getView().findViewById(R.id.recycleview_fragment_generic_fragment);
        Backend.awaitRows(list, 2);
        CustomIconValueView first = (CustomIconValueView) list.getChildAt(0);
        assertEquals("Milk", first.mTvValue.getText().toString());
        assertTrue(first.getContainerModel().getBitmap() != null);

        vouchers.getView().findViewById(R.id.imageview_menu_toolbar_custom_action).performClick();
        Backend.await(() -> host.getCurrentFragment() instanceof GenericFormFragment);
        GenericFormFragment form = (GenericFormFragment) host.getCurrentFragment();
        assertEquals("https://api.daycare.example/voucher/form/5/7?voucherType=milk", form.getUrl);
    }
}
