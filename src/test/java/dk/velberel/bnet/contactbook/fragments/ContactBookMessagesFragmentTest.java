/*
 * Robolectric tests for a child's contact-book thread in ContactBookMessagesFragment: loading the
 * thread, sending a text message and sending one with an attachment whose upload fails. signIn
 * sets a profile with child 7 at institution 3 and builds a BNetActivity host before each test.
 * Each test then registers its routes on a fresh stub, creates the fragment for child 7, switches
 * it into the host and waits until the adapter exists, which happens only after the thread has
 * been read. The send tests wait for a second GET of the thread, which shows the fragment reads
 * the thread again after sending.
 */
package dk.velberel.bnet.contactbook.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.testing.AppTestRunner;
import dk.velberel.bnet.testing.Backend;
import stubs.backend.BackendStub;

/** A child's contact-book thread, read and written to through ContactBookMessagesFragment. */
@RunWith(AppTestRunner.class)
public class ContactBookMessagesFragmentTest {
    /**
     * Route the fragment reads the thread from.
     */
    private static final String THREAD = "/ContactBook/GetContactBookByChildId";
    /**
     * Route a new message is posted to as a multipart form.
     */
    private static final String POST = "/ContactBook/MultiPartFormContactBookMessage";

    private BNetActivity host;

    @Before
    public void signIn() {
        // The user is Id 100, so in the thread below the post published by 100 is the user's own
        // and the one by 55 is from an employee.
        Profile.setSelf(new Gson().fromJson("{\"Id\":100,\"Children\":[{\"Id\":7,\"InstitutionId\":3,\"Institution\":{\"InstitutionId\":3},\"DisplayName\":\"Anna\",\"State\":\"CheckedIn\"}]}", Profile.class));
        host = Robolectric.setupActivity(BNetActivity.class);
    }

    @Test
    public void readsTheThreadOldestFirst() throws Exception {
        // Posts arrive newest first; the fragment is expected to put the earlier one first.
        BackendStub backend = Backend.fresh().on("GET", THREAD, 200, "{\"Posts\":["
                + "{\"PublishedById\":55,\"PublisherName\":\"Pia\",\"PublisherIsEmployee\":true,\"Message\":\"Later\",\"PublishDate\":\"2026-03-02T10:00:00\",\"Attachments\":[]},"
                + "{\"PublishedById\":100,\"PublisherName\":\"Me\",\"PublisherIsEmployee\":false,\"Message\":\"Earlier\",\"PublishDate\":\"2026-03-01T10:00:00\",\"Attachments\":[]}],"
                + "\"ViewsOfLatestComment\":[]}");
        ContactBookMessagesFragment thread = ContactBookMessagesFragment.newInstance(7);
        host.switchFragment(thread);
        Backend.await(() -> thread.mRecycleAdapter != null);

        // The request names the child and the institution taken from the profile.
        assertEquals("institutionId=3&childId=7", backend.last("GET", THREAD).query());
        assertEquals("Earlier", thread.mContactBookItem.getContactBookMessagePosts().get(0).getMessage());
        assertEquals(3, thread.mRecycleAdapter.getItemCount());
    }

    @Test
    public void postsATextMessageAsMultipartAndReadsTheThreadAgain() throws Exception {
        BackendStub backend = Backend.fresh().on("GET", THREAD, 200, "{\"Posts\":[],\"ViewsOfLatestComment\":[]}")
                .on("POST", POST, 200, "{\"ThreadCommentId\":\"c1\"}");
        ContactBookMessagesFragment thread = ContactBookMessagesFragment.newInstance(7);
        host.switchFragment(thread);
        Backend.await(() -> thread.mRecycleAdapter != null);

        thread.mMessageEditText.setText("Hello");
        thread.mSendMessageIcon.performClick();
        // The second GET is the reload after sending, and the POST precedes it, so the POST can be
        // read once this wait ends.
        Backend.await(() -> backend.requests().stream().filter(r -> r.method().equals("GET")).count() == 2);

        BackendStub.Recorded post = backend.last("POST", POST);
        assertTrue(post.header("Content-Type").startsWith("multipart/form-data"));
        // The message is sent as a form part named MessageObject holding JSON with the text, the
        // child and the institution.
        assertTrue(post.bodyText().contains("name=\"MessageObject\""));
        assertTrue(post.bodyText().contains("{\"Message\":\"Hello\",\"ChildId\":7,\"InstitutionId\":3}"));
    }

    @Test
    public void aFailedAttachmentUploadLeavesTheInputUsableAndReadsTheThreadAgain() throws Exception {
        BackendStub backend = Backend.fresh().on("GET", THREAD, 200, "{\"Posts\":[],\"ViewsOfLatestComment\":[]}")
                .on("POST", POST, 200, "{\"ThreadCommentId\":\"c1\"}")
                .on("PUT", "/ContactBook/AttachFileToContactBookMessage", 500, "");
        ContactBookMessagesFragment thread = ContactBookMessagesFragment.newInstance(7);
        host.switchFragment(thread);
        Backend.await(() -> thread.mRecycleAdapter != null);
        // A real 4 by 4 PNG is written to a temporary file so the fragment has an image it can
        // read through the file Uri.
        File picture = File.createTempFile("picture", ".png");
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", picture);
        // Calls onActivityResult directly, as the media picker would on returning, so the picture
        // is attached to the next message.
        thread.onActivityResult(ContactBookMessagesFragment.INTENT_REQUEST_CHOOSE_MEDIA, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        thread.mMessageEditText.setText("See the drawing");
        thread.mSendMessageIcon.performClick();
        // Even with the failed upload the thread is read a second time.
        Backend.await(() -> backend.requests().stream().filter(r -> r.method().equals("GET")).count() == 2);

        assertTrue(backend.last("PUT", "/ContactBook/AttachFileToContactBookMessage") != null);
        // After the failure the text field is enabled again, the send icon is back and the
        // progress bar is hidden.
        assertTrue(thread.mMessageEditText.isEnabled());
        assertEquals(View.VISIBLE, thread.mSendMessageIcon.getVisibility());
        assertEquals(View.GONE, thread.mSendMessageProgressBar.getVisibility());
    }
}
