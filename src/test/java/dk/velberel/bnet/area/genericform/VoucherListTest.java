/*
 * Robolectric tests for one child's voucher list, opened by handing the fragment to
 * host.switchFragment rather than through the drawer. openVouchers stubs the voucher list and
 * voucher types, sets a minimal profile, builds the activity and waits for two rows. It stores the
 * backend stub, host and controller in fields that each test then uses. The tests cover row text
 * and status icon, the add action opening the form for the single voucher type, activity
 * recreation, and editing a rejected voucher so its multipart POST carries the changed amount.
 */
package dk.velberel.bnet.area.genericform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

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
    /**
     * This field and the two below are set by openVouchers, so every test calls it before touching
     * them.
     */
    private BackendStub backend;
    private BNetActivity host;
    private ActivityController<BNetActivity> controller;

    @After
    public void tearDown() {
        Profile.setSelf(null);
    }

    /** The child's voucher list, laid out with its two rows. */
    private VoucherListFragment openVouchers() throws Exception {
        backend = Backend.fresh();
        // The route path is child id 5 followed by institution object id 7, matching the child
        // model built below.
        backend.on("GET", "/voucher/VoucherList/5/7", 200,
                "[{\"Id\":\"v1\",\"DisplayName\":\"Milk\",\"StatusIconKey\":\"icon_voucher_approved\"},"
                        + "{\"Id\":\"v2\",\"DisplayName\":\"Bus\",\"StatusIconKey\":\"icon_voucher_rejected\"}]");
        // Only one voucher type is offered. With a single type, the add action opens that type's
        // form directly, as the voucherType=milk query in the first test shows.
        backend.on("GET", "/voucher/types", 200, "[{\"Id\":\"milk\",\"DisplayName\":\"Milk\",\"StatusIconKey\":\"\"}]");
        Profile profile = new Profile();
        profile.id = 3;
        // The profile has only an id and no children; the fragment gets its child from newInstance
        // instead.
        Profile.setSelf(profile);
        // A bare child model with id 5; its institution object id 7 is set on the next line.
        UserObjectModel<Object> child = new UserObjectModel<>(5, "Anna");
        child.setInstitutionObjectId(7);
        controller = Robolectric.buildActivity(BNetActivity.class).setup();
        host = controller.get();

        VoucherListFragment vouchers = VoucherListFragment.newInstance(child);
        host.switchFragment(vouchers);
        // switchFragment commits asynchronously, so the fragment has no view until the transaction
        // runs.
        Backend.await(() -> vouchers.getView() != null);
        // The voucher list arrives from the stub after the view exists, hence the second wait for
        // two rows.
        Backend.awaitRows(vouchers.getView().findViewById(R.id.recycleview_fragment_generic_fragment), 2);
        return vouchers;
    }

    @Test
    public void vouchersAreListedAndTheOnlyTypeOpensItsNewForm() throws Exception {
        VoucherListFragment vouchers = openVouchers();
        RecyclerView list = vouchers.getView().findViewById(R.id.recycleview_fragment_generic_fragment);
        CustomIconValueView first = (CustomIconValueView) list.getChildAt(0);
        assertEquals("Milk", first.mTvValue.getText().toString());
        // The row's status icon key was turned into a bitmap on the row's model.
        assertTrue(first.getContainerModel().getBitmap() != null);

        // The toolbar's custom action is the add button. With one voucher type it leads straight
        // to that type's new form.
        vouchers.getView().findViewById(R.id.imageview_menu_toolbar_custom_action).performClick();
        Backend.await(() -> host.getCurrentFragment() instanceof GenericFormFragment);
        GenericFormFragment form = (GenericFormFragment) host.getCurrentFragment();
        assertEquals("https://api.daycare.example/voucher/form/5/7?voucherType=milk", form.getUrl);
    }

    @Test
    public void theVoucherListSurvivesTheActivityBeingRecreated() throws Exception {
        // openVouchers already leaves the list laid out, which is the state recreated here.
        openVouchers();

        controller.recreate();
        assertEquals(Lifecycle.State.RESUMED, controller.get().getLifecycle().getCurrentState());
    }

    @Test
    public void aRejectedVoucherWithItsReceiptOnTheServerIsSentAgainWhenEdited() throws Exception {
        VoucherListFragment vouchers = openVouchers();
        // The form JSON is written with single quotes and turned into double quotes by replace, so
        // no literal apostrophe may appear in it. There are two fields: a required receipt image
        // whose DefaultValue r1 refers to a file already on the server, and an amount text field
        // defaulting to 120. The POST route answers the submit.
        backend.on("GET", "/voucher/form/5/7/v2", 200, ("{'IsSubmittable':true,'AdditionalMultiPartSections':[],'Fields':["
                + "{'FieldType':'InputImage','MultiPartKey':'Receipt','MimeType':'image/jpeg','DisplayName':'Receipt','IsReadOnly':false,'IsRequired':true,'DefaultValue':'r1'},"
                + "{'FieldType':'InputText','MultiPartKey':'Amount','MimeType':'text/plain','DisplayName':'Amount','IsReadOnly':false,'IsRequired':true,'DefaultValue':'120'}]}")
                .replace('\'', '"')).on("POST", "/voucher/MultiPartForm/5/7", 200, "\"OK\"");
        ((RecyclerView) vouchers.getView().findViewById(R.id.recycleview_fragment_generic_fragment)).getChildAt(1).performClick();
        // Tapping row 1, the rejected voucher, opens its edit form, which loads from the v2 route.
        Backend.await(() -> host.getCurrentFragment() instanceof GenericFormFragment);
        GenericFormFragment form = (GenericFormFragment) host.getCurrentFragment();
        // Each field becomes one child of the form container, so two children mean both fields are
        // built.
        Backend.await(() -> form.mLayoutFormContainer != null && form.mLayoutFormContainer.getChildCount() == 2);

        ((EditText) form.mLayoutFormContainer.getChildAt(1).findViewById(R.id.edittext_form_input)).setText("150");
        // Accept submits the whole form as a multipart POST to the route stubbed above.
        form.mTopbar.accept.performClick();
        Backend.await(() -> backend.last("POST", "/voucher/MultiPartForm/5/7") != null);

        // Decoding as ISO-8859-1 maps each byte to one char, so a binary part cannot garble the
        // text parts the regex reads.
        String body = new String(backend.last("POST", "/voucher/MultiPartForm/5/7").body(), "ISO-8859-1");
        // (?s) lets the dot cross line breaks. The pattern needs the Amount part's header, the
        // blank CRLF line and then 150, so the edited value was sent rather than the default 120.
        assertTrue(body, body.matches("(?s).*name=\"Amount\".*\r\n\r\n150\r\n.*"));
    }
}
