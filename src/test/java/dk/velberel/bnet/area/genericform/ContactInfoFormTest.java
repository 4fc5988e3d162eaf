/*
 * Tests the drawer entry for the parent's own contact form, from choosing the menu item to sending
 * the edited form. The signed-in profile's id 3 picks the /users/3 form and submit routes on the
 * scripted backend. The test waits until the GenericFormFragment has built its single field and
 * checks the default value. It then edits the field, accepts, waits for the saved toast, and
 * checks that the new value is in the multipart body.
 */
package dk.velberel.bnet.area.genericform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.area.genericform.fragments.GenericFormFragment;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.testing.AppTestRunner;
import dk.velberel.bnet.testing.Backend;
import stubs.backend.BackendStub;

/** The drawer's "My contact info": the parent's own contact form, loaded and sent back for the profile's id. */
@RunWith(AppTestRunner.class)
public class ContactInfoFormTest {

    @After
    public void tearDown() {
        Profile.setSelf(null);
    }

    @Test
    public void contactInfoFormIsLoadedAndSubmittedForTheParent() throws Exception {
        // The form has one required InputText field, Phone, whose default 12345678 must show up in
        // the edit box.
        BackendStub backend = Backend.fresh().on("GET", "/users/3/contactinfo/form", 200, "{\"IsSubmittable\":true,\"AdditionalMultiPartSections\":[],"
                + "\"Fields\":[{\"FieldType\":\"InputText\",\"MultiPartKey\":\"Phone\",\"MimeType\":\"text/plain\",\"DisplayName\":\"Phone\","
                + "\"IsReadOnly\":false,\"IsRequired\":true,\"DefaultValue\":\"12345678\"}]}");
        backend.on("POST", "/users/3/contactinfo/MultiPartForm", 200, "\"OK\"");
        Profile profile = new Profile();
        profile.id = 3;
        Profile.setSelf(profile);
        BNetActivity activity = Robolectric.buildActivity(BNetActivity.class).setup().get();

        // Choosing the nav item is expected to swap in the form fragment; the looper is drained so
        // the transaction is done before findFragmentById.
        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(R.id.nav_contact_info));
        shadowOf(Looper.getMainLooper()).idle();
        GenericFormFragment form = (GenericFormFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder);
        // Waits until the container holds exactly the one field view, which also means the form
        // response has been parsed.
        Backend.await(() -> form.mLayoutFormContainer != null && form.mLayoutFormContainer.getChildCount() == 1);
        EditText phone = ((LinearLayout) form.mLayoutFormContainer).getChildAt(0).findViewById(R.id.edittext_form_input);
        assertEquals("12345678", phone.getText().toString());

        phone.setText("87654321");
        form.mTopbar.accept.performClick();
        Backend.await(() -> "Your contact info has been saved".equals(ShadowToast.getTextOfLatestToast()));

        String body = backend.last("POST", "/users/3/contactinfo/MultiPartForm").bodyText();
        // (?s) lets the dot cross CRLF lines; the Phone part's headers must end in a blank line
        // followed by the new value and a CRLF.
        assertTrue(body, body.matches("(?s).*name=\"Phone\".*\r\n\r\n87654321\r\n.*"));
    }
}
