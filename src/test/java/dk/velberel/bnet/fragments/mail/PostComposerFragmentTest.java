/*
 * Tests the JSON body and query that PostComposerFragment posts to /mails for a new mail, a reply
 * and a forward, plus a reply sent while the address book fails to load. signIn stubs an address
 * book with one entry and the POST, signs in a profile and builds a received mail with id 11;
 * send() shows a composer, fills the given fields, taps send and returns the posted body once the
 * composer has closed.
 */
package dk.velberel.bnet.fragments.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.models.PostMessage;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.testing.AppTestRunner;
import dk.velberel.bnet.testing.Backend;
import dk.velberel.bnet.utils.AppCacheUtils;
import stubs.backend.BackendStub;

/** Mails written in PostComposerFragment: the body the backend gets for each kind of mail. */
@RunWith(AppTestRunner.class)
public class PostComposerFragmentTest {
    private BackendStub backend;
    private BNetActivity host;
    /**
     * The received mail, id 11, whose sender's address matches the address book entry; replies and
     * forwards send its id as the query.
     */
    private PostMessage received;

    @Before
    public void signIn() throws Exception {
        backend = Backend.fresh().on("GET", "/addressbook", 200, "[{\"Email\":\"pia@school.example\",\"EmailName\":\"Pia\"}]")
                .on("POST", "/mails", 200, "");
        Profile.setSelf(new Gson().fromJson("{\"Id\":100,\"Children\":[]}", Profile.class));
        host = Robolectric.setupActivity(BNetActivity.class);
        received = new Gson().fromJson("{\"MailId\":11,\"Subject\":\"Trip\",\"Body\":\"Bring boots\",\"FromName\":\"Pia\",\"FromEmail\":\"pia@school.example\"}", PostMessage.class);
    }

    /** Opens the composer as the mailbox and mail details do, fills it in, taps send; the composer closes on success. */
    private JSONObject send(PostComposerFragment composer, String receiver, String subject, String body) throws Exception {
        host.switchFragment(composer);
        // The composer's adapter must exist before its fields are filled.
        Backend.await(() -> composer.adapter != null);
        // Null leaves a field as the composer set it, such as a reply's receiver.
        if (receiver != null) composer.receiver.setText(receiver);
        if (subject != null) composer.subject.setText(subject);
        if (body != null) composer.body.setText(body);
        composer.sendButton.performClick();
        Backend.await(() -> host.getCurrentFragment() != composer);
        return new JSONObject(backend.last("POST", "/mails").bodyText());
    }

    @Test
    public void sendsANewMailToTheChosenAddress() throws Exception {
        // The typed name "Pia" goes out as her address from the address book in toEmail; operation
        // 0 and no query mark a new mail.
        JSONObject sent = send(PostComposerFragment.newInstance(null, PostComposerFragment.messageType.NEW), "Pia", "Lunch", "Soup?");
        assertEquals("{\"operation\":0,\"message\":{\"toEmail\":\"pia@school.example\",\"subject\":\"Lunch\",\"body\":\"Soup?\",\"attachments\":[]}}", sent.toString());
        assertNull(backend.last("POST", "/mails").query());
    }

    @Test
    public void repliesWithTheBodyOnly() throws Exception {
        // A reply sends only the typed body, as operation 3, with the original's id as the query.
        JSONObject sent = send(PostComposerFragment.newInstance(received, PostComposerFragment.messageType.REPLY), null, null, "Yes");
        assertEquals("{\"operation\":3,\"message\":{\"body\":\"Yes\",\"attachments\":[]}}", sent.toString());
        assertEquals("id=11", backend.last("POST", "/mails").query());
    }

    @Test
    public void repliesWhenTheAddressBookCouldNotBeLoaded() throws Exception {
        // The address book now answers 500 and its cache is emptied, so the composer has no
        // addresses; the reply must still post.
        backend.on("GET", "/addressbook", 500, "");
        AppCacheUtils.getInstance(host).setPostAddresses(null);
        PostComposerFragment composer = PostComposerFragment.newInstance(received, PostComposerFragment.messageType.REPLY);
        host.switchFragment(composer);
        Backend.await(() -> backend.last("GET", "/addressbook") != null);
        composer.body.setText("Yes");
        composer.sendButton.performClick();
        Backend.await(() -> host.getCurrentFragment() != composer);
        assertEquals("id=11", backend.last("POST", "/mails").query());
    }

    @Test
    public void forwardsTheOriginalBodyToTheChosenAddress() throws Exception {
        // A forward with no body typed carries the original body, as operation 2, to the chosen
        // address with the original's id.
        JSONObject sent = send(PostComposerFragment.newInstance(received, PostComposerFragment.messageType.FORWARD), "Pia", null, null);
        assertEquals("{\"operation\":2,\"message\":{\"toEmail\":\"pia@school.example\",\"body\":\"Bring boots\",\"attachments\":[]}}", sent.toString());
        assertEquals("id=11", backend.last("POST", "/mails").query());
    }
}
