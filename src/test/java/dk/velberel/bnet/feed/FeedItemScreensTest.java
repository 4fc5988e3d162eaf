/*
 * Checks feed rows inside a running BNetActivity and the screens they open. setUp serves an init
 * feed with an activity item and a conference item for child 11, then waits until the adapter
 * holds them. Each test binds a row through the adapter, taps it and builds the started Intent
 * into its own Activity. It fills and accepts that form, compares the exact JSON the backend
 * received, and passes the result back with receiveResult so the updated feed item can be read
 * from the adapter. Profile's self is static, so setUp sets it and tearDown clears it.
 */
package dk.velberel.bnet.feed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.AcceptActivityInvitationActivity;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.activities.ConferenceActivity;
import dk.velberel.bnet.feed.model.ActivityFeedItem;
import dk.velberel.bnet.feed.model.ConferenceFeedItem;
import dk.velberel.bnet.feed.views.ConferenceFeedView;
import dk.velberel.bnet.feed.views.FeedView;
import dk.velberel.bnet.feed.views.SubActivityView;
import dk.velberel.bnet.fragments.DetailsFragment;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.testing.AppTestRunner;
import dk.velberel.bnet.testing.Backend;
import dk.velberel.bnet.views.ChildSelectView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import stubs.backend.BackendStub;

/** Feed rows as BNetActivity shows them: a tap opens the details, the activity reply and conference booking screens. */
@RunWith(AppTestRunner.class)
public class FeedItemScreensTest {
    /**
     * Fields shared by both feed items; RecipientUserIds names child 11, the only child of the
     * profile set in setUp.
     */
    private static final String HEAD = "\"PublishDate\":\"2026-04-30T10:00:00\",\"RecipientUserIds\":[11],";
    /**
     * The activity has 3 of 10 spots left, and the reply test expects 2 afterwards. The
     * conference's second timeslot is occupied by child 99, so only the first slot should be
     * offered.
     */
    private static final String INIT_FEED = "{\"FeedItems\":["
            + "{\"Type\":\"Activity\"," + HEAD + "\"Title\":\"Trip\",\"Content\":\"<b>Bring</b> lunch\",\"ActivityId\":5,\"MediaItems\":[],\"Replies\":[],\"EnableComments\":true,"
            + "\"EnableParticipantCount\":true,\"MaxParticipantCount\":10,\"ParticipantSpotsLeft\":3,"
            + "\"StartTime\":\"2027-05-01T08:30:00\",\"EndTime\":\"2027-05-01T15:00:00\"},"
            + "{\"Type\":\"Conference\"," + HEAD + "\"Title\":\"Talk\",\"Id\":9,\"Timeslots\":["
            + "{\"SlotStart\":\"2027-05-10T10:00:00\",\"SlotEnd\":\"2027-05-10T10:15:00\"},"
            + "{\"SlotStart\":\"2027-05-10T10:15:00\",\"SlotEnd\":\"2027-05-10T10:30:00\",\"Occupied\":true,\"ChildId\":99}]}],"
            + "\"StickyItems\":[],\"NotificationItems\":[],\"UnreadMailCount\":0,\"FutureRegistrations\":[]}";

    private BackendStub backend;
    private BNetActivity activity;
    private FeedAdapter adapter;

    @Before
    public void setUp() throws Exception {
        // Serves the init feed for user 1, the Id given to the profile in the next statement.
        backend = Backend.fresh().on("GET", "/users/1/initfeed", 200, INIT_FEED);
        Profile.setSelf(new Gson().fromJson("{\"Id\":1,\"Children\":[{\"Id\":11,\"Name\":\"Ida\",\"State\":\"CheckedIn\","
                + "\"Institution\":{}}]}", Profile.class));
        activity = Robolectric.buildActivity(BNetActivity.class).setup().get();
        adapter = activity.feedFragment.feedAdapter;
        // Loading is asynchronous. The test waits for more than two items because the two feed
        // items sit at positions 1 and 2, with another row at 0.
        Backend.await(() -> adapter.getItemCount() > 2);
    }

    @After
    public void tearDown() {
        Profile.setSelf(null);
    }

    /**
     * Creates and binds a holder straight through the adapter, so a row can be clicked without
     * laying out the RecyclerView.
     */
    private FeedView bind(int position) {
        FeedView holder = (FeedView) adapter.createViewHolder(activity.feedFragment.mRecyclerView, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    /**
     * Skips started Intents that have no component, such as implicit ones started at launch, until
     * it reaches the first explicit one. If none is left, the returned value is null and reading
     * its intent throws.
     */
    private IntentForResult nextStarted() {
        IntentForResult started;
        do {
            started = shadowOf(activity).getNextStartedActivityForResult();
        } while (started.intent.getComponent() == null);
        return started;
    }

    @Test
    public void tappingAnActivityOpensItsDetailsWhereAReplyIsPutAndHandedBackToTheFeed() throws Exception {
        // Tapping the activity row should show DetailsFragment as the current fragment; the main
        // looper is idled so the fragment change has run before it is read.
        bind(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DetailsFragment details = (DetailsFragment) activity.currentFragment;
        assertEquals("Trip", details.detailsContentHeader.header.getText().toString());
        // The HTML in Content is shown as plain text: "<b>Bring</b> lunch" becomes "Bring lunch".
        assertEquals("Bring lunch", details.detailsContentHeader.content.getText().toString());
        // The reply control is in the last child of the details container.
        SubActivityView sub = (SubActivityView) details.detailsContainerLayout.getChildAt(details.detailsContainerLayout.getChildCount() - 1);
        sub.reply.performClick();
        IntentForResult started = nextStarted();
        // The activity reply is started with request code 200; the conference booking below uses
        // 201.
        assertEquals(200, started.requestCode);

        backend.on("PUT", "/activities/5/answers", 200, "{}");
        AcceptActivityInvitationActivity accept = Robolectric.buildActivity(AcceptActivityInvitationActivity.class, started.intent).setup().get();
        // One ChildSelectView per profile child; setUp's profile has only child 11.
        assertEquals(1, accept.container.getChildCount());
        ((ChildSelectView) accept.container.getChildAt(0)).childSwitch.setChecked(true);
        accept.comments.setText("We come");
        // The picker value 2 is sent as AdditionalAttendees 2 in the body checked below.
        accept.np.setValue(2);
        accept.topbar.accept.performClick();
        // Waits until the screen finishes, which follows the PUT.
        Backend.await(accept::isFinishing);
        assertEquals("{\"UserId\":11,\"Attending\":true,\"AdditionalAttendees\":2,\"Comment\":\"We come\"}",
                backend.last("PUT", "/activities/5/answers").bodyText());

        assertEquals(Activity.RESULT_OK, shadowOf(accept).getResultCode());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(accept).getResultIntent());
        ActivityFeedItem item = (ActivityFeedItem) adapter.getItem(1);
        // 3 spots less one for the attending child gives 2; the two additional attendees do not
        // lower the count further.
        assertEquals(2, item.participantSpotsLeft);
        // The result adds child 11's reply to the item's Replies.
        assertEquals(11, item.Replies[0].UserId);
    }

    /** A second child answering yes takes one more spot, beside the first child's earlier yes. */
    @Test
    public void aSecondChildAnsweringAttendingBesideAnEarlierReplyTakesOneMoreSpotInTheFeed() throws Exception {
        // Replaces setUp's profile with two children, 11 and 12, so the reply screen shows two
        // switches.
        Profile.setSelf(new Gson().fromJson("{\"Id\":1,\"Children\":[{\"Id\":11,\"Name\":\"Ida\",\"State\":\"CheckedIn\",\"Institution\":{}},"
                + "{\"Id\":12,\"Name\":\"Bo\",\"State\":\"CheckedIn\",\"Institution\":{}}]}", Profile.class));
        // Built by hand rather than taken from the feed: child 11 has already answered yes, and 3
        // spots are left.
        ActivityFeedItem trip = new Gson().fromJson("{\"Title\":\"Trip\",\"ActivityId\":5,\"RecipientUserIds\":[11,12],"
                + "\"Replies\":[{\"UserId\":11,\"Attending\":true}],\"MaxParticipantCount\":10,\"ParticipantSpotsLeft\":3}", ActivityFeedItem.class);
        Intent reply = new Intent(activity, AcceptActivityInvitationActivity.class).putExtra("activity", trip);
        // Registers the start with BNetActivity so that receiveResult below can match this Intent
        // to its request code.
        activity.startActivityForResult(reply, BNetActivity.ACTIVITY_RESULT);

        backend.on("PUT", "/activities/5/answers", 200, "{}");
        AcceptActivityInvitationActivity accept = Robolectric.buildActivity(AcceptActivityInvitationActivity.class, reply).setup().get();
        assertEquals(2, accept.container.getChildCount());
        ((ChildSelectView) accept.container.getChildAt(1)).childSwitch.setChecked(true);
        accept.topbar.accept.performClick();
        Backend.await(accept::isFinishing);

        shadowOf(activity).receiveResult(reply, Activity.RESULT_OK, shadowOf(accept).getResultIntent());
        // 3 becomes 2: only child 12's new yes takes a spot, and child 11's earlier yes is not
        // counted again.
        assertEquals(2, ((ActivityFeedItem) adapter.getItem(1)).participantSpotsLeft);
    }

    @Test
    public void aConferenceRowOffersTheFreeTimesAndPutsTheBookingBackToTheFeed() throws Exception {
        // Position 2 holds the conference item.
        ConferenceFeedView row = (ConferenceFeedView) bind(2);
        row.buttonParticipate.performClick();
        IntentForResult started = nextStarted();
        assertEquals(201, started.requestCode);

        backend.on("PUT", "/conferences/9/answers", 200, "{}");
        ConferenceActivity conference = Robolectric.buildActivity(ConferenceActivity.class, started.intent).setup().get();
        RadioGroup times = conference.groups.get(0);
        // Of the two timeslots only the free one is offered; the slot occupied by child 99 gets no
        // button.
        assertEquals(1, times.getChildCount());
        ((RadioButton) times.getChildAt(0)).performClick();
        conference.findViewById(R.id.menu_topbar_accept).performClick();
        Backend.await(conference::isFinishing);
        assertEquals("{\"ChildId\":11,\"CancelBooking\":false,\"TimeslotStart\":\"2027-05-10T10:00:00\"}",
                backend.last("PUT", "/conferences/9/answers").bodyText());

        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(conference).getResultIntent());
        // After the result, the first of the item's own slots belongs to child 11.
        assertEquals(11, ((ConferenceFeedItem) adapter.getItem(2)).getMyTimeSlots().get(0).ChildId);
    }
}
