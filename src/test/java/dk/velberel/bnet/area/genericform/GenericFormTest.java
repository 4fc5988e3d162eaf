/*
 * Tests GenericFormFragment inside a live BNetActivity, from parsing a form definition to sending
 * it as a multipart POST. open() scripts the form response from a list of field JSON strings and
 * shows a new fragment. It then waits until the container has one view per field, so a view's
 * index in the container is the field's position in the list. Tests either inspect those views or
 * fill them and press accept, then read the recorded POST body or the dialog that was shown.
 */
package dk.velberel.bnet.area.genericform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.image.NemBornMediaType;
import dk.velberel.bnet.area.genericform.fragments.GenericFormFragment;
import dk.velberel.bnet.area.genericform.views.CustomFormSelectableTextHintView;
import dk.velberel.bnet.area.genericform.views.CustomGenericFormSpinnerView;
import dk.velberel.bnet.area.genericform.views.CustomGenericHeaderView;
import dk.velberel.bnet.area.genericform.views.CustomGenericTextInputView;
import dk.velberel.bnet.area.genericform.views.CustomSimpleTextButtonView;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.testing.AppTestRunner;
import dk.velberel.bnet.testing.Backend;
import stubs.backend.BackendStub;

@RunWith(AppTestRunner.class)
public class GenericFormTest {
    /**
     * The fragment gets full form and submit addresses, while the backend routes below are
     * registered by their paths.
     */
    private static final String FORM = "https://api.daycare.example/Vaccination/Form/5/7";
    private static final String SEND = "https://api.daycare.example/Vaccination/MultiPartForm/5/7";

    private BackendStub backend;
    private BNetActivity host;
    private GenericFormFragment form;

    /**
     * Each test gets an empty backend, a profile with id 3, and a running BNetActivity to host the
     * fragment.
     */
    @Before
    public void setUp() throws Exception {
        backend = Backend.fresh();
        Profile profile = new Profile();
        profile.id = 3;
        Profile.setSelf(profile);
        host = Robolectric.setupActivity(BNetActivity.class);
    }

    @After
    public void tearDown() {
        Profile.setSelf(null);
    }

    /**
     * defaultValue is spliced in as raw JSON, so callers pass a quoted string such as "\"Anna\""
     * or the bare word null.
     */
    private static String field(String type, String key, String mime, boolean required, String defaultValue) {
        return "{\"FieldType\":\"" + type + "\",\"MultiPartKey\":\"" + key + "\",\"MimeType\":\"" + mime + "\",\"DisplayName\":\"" + key
                + "\",\"IsReadOnly\":false,\"IsRequired\":" + required + ",\"DefaultValue\":" + defaultValue + "}";
    }

    /**
     * The wait requires exactly fields.length child views, so a field type that built no view, or
     * more than one, would keep the wait from ever being met.
     */
    private LinearLayout open(String... fields) throws Exception {
        backend.on("GET", "/Vaccination/Form/5/7", 200,
                "{\"IsSubmittable\":true,\"AdditionalMultiPartSections\":[],\"Fields\":[" + String.join(",", fields) + "]}");
        form = GenericFormFragment.newInstance(FORM, SEND, NemBornMediaType.Vaccination, null);
        host.switchFragment(form);
        Backend.await(() -> form.mLayoutFormContainer != null && form.mLayoutFormContainer.getChildCount() == fields.length);
        return form.mLayoutFormContainer;
    }

    @Test
    public void formFieldsBecomeTheirViews() throws Exception {
        LinearLayout container = open(
                "{\"FieldType\":\"ShowHeader\",\"DisplayName\":\"Vaccinations\",\"IsReadOnly\":true}",
                field("InputText", "Name", "text/plain", false, "\"Anna\""),
                "{\"FieldType\":\"InputDropDown\",\"MultiPartKey\":\"Kind\",\"MimeType\":\"text/plain\",\"DisplayName\":\"Kind\",\"IsReadOnly\":false,"
                        + "\"DefaultValue\":\"b\",\"DropDownValues\":[{\"Key\":\"a\",\"Value\":\"MMR\"},{\"Key\":\"b\",\"Value\":\"DTaP\"}]}",
                field("InputDate", "Date", "text/plain", false, "null"),
                field("InputImage", "Picture", "image/jpeg", false, "null"),
                "{\"FieldType\":\"InputDropDown\",\"MultiPartKey\":\"Dose\",\"MimeType\":\"text/plain\",\"DisplayName\":\"Dose\",\"IsReadOnly\":false,"
                        + "\"DropDownValues\":[{\"Key\":\"1\",\"Value\":\"First\"}]}");

        // The indexes follow the field order given to open(): header, text, dropdown, date, image,
        // then the dropdown with no default.
        assertTrue(container.getChildAt(0) instanceof CustomGenericHeaderView);
        assertEquals("Anna", ((EditText) container.getChildAt(1).findViewById(dk.velberel.bnet.R.id.edittext_form_input)).getText().toString());
        // The default "b" is a key, and the spinner must show its Value, "DTaP", rather than the
        // key.
        assertEquals("DTaP", ((CustomGenericFormSpinnerView) container.getChildAt(2)).mTvPlaceholder.getText().toString());
        assertTrue(container.getChildAt(3) instanceof CustomFormSelectableTextHintView);
        assertTrue(container.getChildAt(4) instanceof CustomSimpleTextButtonView);
        // A dropdown with no DefaultValue shows the picker's placeholder text instead of an
        // option.
        assertEquals(host.getString(dk.velberel.bnet.R.string.generic_form_string_picker_selcted_value_placeholder_text),
                ((CustomGenericFormSpinnerView) container.getChildAt(5)).mTvPlaceholder.getText().toString());
        assertEquals(View.VISIBLE, form.mTopbar.accept.getVisibility());
    }

    @Test
    public void filledFormIsSentAsMultipartSections() throws Exception {
        LinearLayout container = open(field("InputText", "Name", "text/plain", true, "null"), field("InputImage", "Picture", "image/jpeg", true, "null"));
        ((EditText) container.getChildAt(0).findViewById(dk.velberel.bnet.R.id.edittext_form_input)).setText("Anna");
        // The storage permission is granted before the click so that the click starts an activity,
        // and that activity's result can then be fed back below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        container.getChildAt(1).performClick();
        File picture = File.createTempFile("picture", ".jpg");
        Files.write(picture.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 42, (byte) 0xFF, (byte) 0xD9});
        // Returns RESULT_OK with the temp file's URI, as a picker would, so the image field takes
        // that file.
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        backend.on("POST", "/Vaccination/MultiPartForm/5/7", 200, "\"OK\"");

        form.mTopbar.accept.performClick();
        Backend.await(() -> backend.last("POST", "/Vaccination/MultiPartForm/5/7") != null);

        // ISO-8859-1 turns each byte into exactly one char, so the raw image bytes can be matched
        // inside the regex.
        String body = new String(backend.last("POST", "/Vaccination/MultiPartForm/5/7").body(), "ISO-8859-1");
        assertTrue(body, body.matches("(?s).*name=\"Name\".*\r\n\r\nAnna\r\n.*"));
        // The filename may be any quote-free name ending in .jpg, but the five bytes written to
        // the file must appear unchanged between the blank line and the closing CRLF.
        assertTrue(body, body.matches("(?s).*name=\"Picture\"; filename=\"[^\"]+\\.jpg\".*Content-Type: image/jpeg.*\r\n\r\n\u00FF\u00D8\\*\u00FF\u00D9\r\n.*"));
    }

    @Test
    public void anUnpickedOptionalDropdownIsSentEmpty() throws Exception {
        // One optional dropdown with no default and nothing picked.
        open("{\"FieldType\":\"InputDropDown\",\"MultiPartKey\":\"Dose\",\"MimeType\":\"text/plain\",\"DisplayName\":\"Dose\",\"IsReadOnly\":false,"
                + "\"DropDownValues\":[{\"Key\":\"1\",\"Value\":\"First\"}]}");
        backend.on("POST", "/Vaccination/MultiPartForm/5/7", 200, "\"OK\"");

        form.mTopbar.accept.performClick();
        Backend.await(() -> backend.last("POST", "/Vaccination/MultiPartForm/5/7") != null);

        String body = new String(backend.last("POST", "/Vaccination/MultiPartForm/5/7").body(), "ISO-8859-1");
        // An empty value means the headers' blank line is followed straight away by the part's
        // closing CRLF.
        assertTrue(body, body.matches("(?s).*name=\"Dose\".*\r\n\r\n\r\n.*"));
    }

    @Test
    public void emptyRequiredFieldStopsTheSubmit() throws Exception {
        open(field("InputText", "Name", "text/plain", true, "null"));
        backend.on("POST", "/Vaccination/MultiPartForm/5/7", 200, "\"OK\"");
        // Confirming there is no dialog before accept means the dialog awaited afterwards must
        // come from the submit.
        assertNull(ShadowDialog.getLatestDialog());

        form.mTopbar.accept.performClick();
        Backend.await(() -> ShadowDialog.getLatestDialog() != null);

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The required Name field was left empty, so no POST may have been sent even though the
        // submit route would have answered.
        assertEquals(0, backend.requests().stream().filter(request -> request.method().equals("POST")).count());
    }
}
