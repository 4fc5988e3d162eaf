/*
 * Robolectric tests for a contract form with one required InputContract field, against a stubbed
 * Backend. agreeToTheContract stubs the form, the file and the post, sets a profile with id 3,
 * shows GenericFormFragment directly and agrees in the preview. Then either drawAndSend or
 * sendACameraPhoto picks a way of signing, and the assertions read the body of the last multipart
 * post. backend, host and controller are shared between the helpers and are set by
 * agreeToTheContract, so every test calls it first.
 */
package dk.velberel.bnet.area.genericform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;

import com.github.gcacace.signaturepad.views.SignaturePad;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.image.NemBornMediaType;
import dk.velberel.bnet.area.genericform.fragments.GenericFormFragment;
import dk.velberel.bnet.area.genericform.fragments.digitalsignature.DigitalSignatureFragment;
import dk.velberel.bnet.area.genericform.fragments.digitalsignature.DigitalSignaturePreview;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.testing.AppTestRunner;
import dk.velberel.bnet.testing.Backend;
import stubs.backend.BackendStub;

/** A contract form's required InputContract field: the preview, Agree -> Digitally (the signature pad's Done) or a photo, and the form posted with it. */
@RunWith(AppTestRunner.class)
public class DigitalSignatureTest {
    /**
     * The Message of this body is the text that awaitTheRefusal waits for in a toast.
     */
    private static final String REFUSED = "{\"Title\":\"Fejl\",\"Message\":\"Kontrakten kunne ikke gemmes\"}";
    private BackendStub backend;
    private BNetActivity host;
    private ActivityController<BNetActivity> controller;

    @After
    public void tearDown() {
        Profile.setSelf(null);
    }

    /**
     * Waits until the current fragment has the given type, settles its pending work, then returns
     * it cast.
     */
    private static <T> T page(BNetActivity host, Class<T> type) throws Exception {
        Backend.await(() -> type.isInstance(host.getCurrentFragment()));
        shadowOf(Looper.getMainLooper()).idle();
        return type.cast(host.getCurrentFragment());
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are the same, and the meta state is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** Opens the contract form with one required InputContract field, taps it and agrees in the preview; its post is answered "OK" (200) or REFUSED (any other status). */
    private void agreeToTheContract(int postStatus) throws Exception {
        agreeToTheContract(postStatus, "");
    }

    /** As above, with further fields (JSON, each led by a comma) after the contract field. */
    private void agreeToTheContract(int postStatus, String moreFields) throws Exception {
        // Written with single quotes, which the replace turns into double quotes. DefaultValue and
        // MetaData are JSON strings, so their inner quotes are escaped. MetaData names the
        // multipart keys Signature and Photos that the assertions look for.
        backend = Backend.fresh().on("GET", "/Contract/Form/11/100/c2", 200, ("{'IsSubmittable':false,'AdditionalMultiPartSections':[],'Fields':["
                        + "{'FieldType':'InputContract','MultiPartKey':'Contract','MimeType':'image/jpeg','DisplayName':'Kontrakt','IsReadOnly':false,'IsRequired':true,"
                        + "'DefaultValue':'{\\'Id\\':\\'f1\\',\\'FileName\\':\\'kontrakt\\',\\'Extension\\':\\'.pdf\\'}',"
                        + "'MetaData':'{\\'InputSignatureMultiPartKey\\':\\'Signature\\',\\'InputImagesMultiPartKey\\':\\'Photos\\'}'}" + moreFields + "]}").replace('\'', '"'))
                .on("GET", "/Media/GetFileByIdAndType/f1/Contract", 404, "{}")
                .on("POST", "/Contract/MultiPartForm/11/100", postStatus, postStatus == 200 ? "\"OK\"" : REFUSED);
        Profile profile = new Profile();
        // Id 3 is why the camera file further down is named camera_3.jpg.
        profile.id = 3;
        Profile.setSelf(profile);
        controller = Robolectric.buildActivity(BNetActivity.class).setup();
        host = controller.get();
        GenericFormFragment form = GenericFormFragment.newInstance("https://api.daycare.example/Contract/Form/11/100/c2",
                "https://api.daycare.example/Contract/MultiPartForm/11/100", NemBornMediaType.Contract, false);
        // Shown directly with switchFragment instead of through the drawer.
        host.switchFragment(form);
        agree(form);
    }

    /** Taps the form's contract field and agrees in the preview. */
    private void agree(GenericFormFragment form) throws Exception {
        // Waits until the form has drawn its fields; child 0 is the contract field because it
        // comes first in Fields.
        Backend.await(() -> form.mLayoutFormContainer != null && form.mLayoutFormContainer.getChildCount() > 0);
        form.mLayoutFormContainer.getChildAt(0).performClick();
        DigitalSignaturePreview preview = page(host, DigitalSignaturePreview.class);
        assertEquals(host.getString(R.string.generic_form_sign_contract_flow_label_review_title),
                ((TextView) preview.getView().findViewById(R.id.txtTitle)).getText().toString());
        preview.getView().findViewById(R.id.buttonAgree).performClick();
    }

    /** Agree -> Digitally, a stroke on the pad, Done, and Send for approval; waits for the post. */
    private void signOnThePad() throws Exception {
        drawAndSend();
        // Returns only once the form's post has reached the backend.
        Backend.await(() -> backend.last("POST", "/Contract/MultiPartForm/11/100") != null);
    }

    /** Agree -> Digitally, a stroke on the pad, Done, and Send for approval. */
    private void drawAndSend() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);

        DigitalSignatureFragment signature = page(host, DigitalSignatureFragment.class);
        SignaturePad pad = signature.getView().findViewById(R.id.signature_pad);
        // Gives the pad a 400 by 200 size so the touch points below land inside it.
        pad.layout(0, 0, 400, 200);
        // Down, move and up make one stroke, so the pad holds a signature when Done is pressed.
        touch(pad, MotionEvent.ACTION_DOWN, 20, 100);
        touch(pad, MotionEvent.ACTION_MOVE, 200, 50);
        touch(pad, MotionEvent.ACTION_UP, 380, 150);
        // Done on the pad; the positive button of the dialog that follows sends the form.
        signature.getView().findViewById(R.id.buttonAccept).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aDrawnSignatureIsPostedWithTheContractForm() throws Exception {
        agreeToTheContract(200);
        signOnThePad();

        String body = new String(backend.last("POST", "/Contract/MultiPartForm/11/100").body(), "ISO-8859-1");
        // Expects a Signature part with a file name and an image/jpeg type, whose data after the
        // blank line starts with the JPEG marker.
        assertTrue(body, body.matches("(?s).*name=\"Signature\"; filename=\"[^\"]+\".*Content-Type: image/jpeg.*\r\n\r\n\u00FF\u00D8.*"));
        // A successful post leads back to the feed fragment.
        Backend.await(() -> host.getCurrentFragment() == host.feedFragment);
    }

    @Test
    public void thePreviewSurvivesTheActivityBeingRecreated() throws Exception {
        agreeToTheContract(200);

        // Recreates the activity while the preview is current; the new activity must reach
        // RESUMED.
        controller.recreate();
        assertEquals(Lifecycle.State.RESUMED, controller.get().getLifecycle().getCurrentState());
    }

    @Test
    public void aSecondSigningAfterAFailedPostSendsOnlyItsOwnSignature() throws Exception {
        agreeToTheContract(500);
        signOnThePad();
        awaitTheRefusal();
        GenericFormFragment form = page(host, GenericFormFragment.class);
        // After this only a 200 "OK" answer is stubbed for the post, so the second attempt
        // succeeds.
        backend.clear();
        backend.on("POST", "/Contract/MultiPartForm/11/100", 200, "\"OK\"");

        agree(form);
        signOnThePad();

        String body = new String(backend.last("POST", "/Contract/MultiPartForm/11/100").body(), "ISO-8859-1");
        // The second post has one Signature part and no Signature1 part, so the first attempt's
        // signature is not sent again.
        assertTrue(body, body.contains("name=\"Signature\";") && !body.contains("name=\"Signature1\""));
    }

    @Test
    public void aContractSignedWithARequiredFieldEmptyAsksForTheFieldAndTakesTouchesAgain() throws Exception {
        // Adds a required text field whose DefaultValue is null, so sending finds a required field
        // empty.
        agreeToTheContract(200, ",{'FieldType':'InputText','MultiPartKey':'Name','MimeType':'text/plain','DisplayName':'Navn','IsReadOnly':false,'IsRequired':true,'DefaultValue':null}");
        drawAndSend();

        // The alert comes first; the form then shows again and loads once more, which hides the progress bar.
        String missing = host.getString(R.string.generic_form_submit_alert_missing_required_fields_message);
        Backend.await(() -> missing.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString())
                && host.mProgressBar.getVisibility() == View.GONE);
        // The flag bit is 0, so the window takes touches again.
        assertEquals(0, host.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // No post was made, because the form stopped at the missing field.
        assertNull(backend.last("POST", "/Contract/MultiPartForm/11/100"));
    }

    /** Waits for the form to show the message of a refused post. */
    private static void awaitTheRefusal() throws InterruptedException {
        // The toast text equals the Message in REFUSED.
        Backend.await(() -> "Kontrakten kunne ikke gemmes".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Agree -> Upload, a camera photo, and Send for approval. */
    private void sendACameraPhoto() throws Exception {
        // The storage permission is granted up front, before Upload is chosen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // The photo file in the pictures directory is named after profile id 3.
        File camera = new File(host.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "camera_3.jpg");
        // Five bytes: the JPEG start marker FF D8, the byte 42, and the end marker FF D9.
        Files.write(camera.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 42, (byte) 0xFF, (byte) 0xD9});
        // Answers the camera intent that was just started with RESULT_OK.
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await(() -> backend.last("POST", "/Contract/MultiPartForm/11/100") != null);
    }

    @Test
    public void aContractPhotoTheServerRefusesLeavesTheFormOpenWithTheMessage() throws Exception {
        agreeToTheContract(500);
        sendACameraPhoto();

        awaitTheRefusal();
        // After the refusal the form is still the current fragment.
        assertTrue(host.getCurrentFragment() instanceof GenericFormFragment);
    }

    @Test
    public void aCameraPhotoOfTheContractIsPostedWithTheForm() throws Exception {
        agreeToTheContract(200);
        sendACameraPhoto();

        String body = new String(backend.last("POST", "/Contract/MultiPartForm/11/100").body(), "ISO-8859-1");
        // The part's data must be exactly the five file bytes followed by CRLF, so the photo is
        // posted unchanged.
        assertTrue(body, body.matches("(?s).*name=\"Photos\"; filename=\"[^\"]+\".*\r\n\r\n\u00FF\u00D8\\*\u00FF\u00D9\r\n.*"));
    }
}
