/*
 * Robolectric tests of the feed's first page. setUp stubs the init-feed response, installs a
 * profile with two children and builds BNetActivity; the tests then inspect its feedFragment and
 * adapter once more than one item has loaded. The tests check how the response's feed, sticky and
 * notification lists become item classes in adapter order, and which view holder each item gets.
 * They also cover meal plan binding, the meta row's per-child camera buttons and tile layout,
 * listener cleanup on recreation, and the check-in row's checkout request.
 */
package dk.velberel.bnet.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.feed.FeedAdapter;
import dk.velberel.bnet.feed.FeedMetaPagerAdapter;
import dk.velberel.bnet.feed.model.ActivityFeedItem;
import dk.velberel.bnet.feed.model.CheckInFeedItem;
import dk.velberel.bnet.feed.model.ConferenceFeedItem;
import dk.velberel.bnet.feed.model.DiaryFeedItem;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.model.MealPlanFeedItem;
import dk.velberel.bnet.feed.model.MediaAlbumFeedItem;
import dk.velberel.bnet.feed.model.MetaFeedItem;
import dk.velberel.bnet.feed.model.NewsFeedItem;
import dk.velberel.bnet.feed.model.NotificationFeedItem;
import dk.velberel.bnet.feed.model.OverviewFeedItem;
import dk.velberel.bnet.feed.model.overview.HealthStatusModel;
import dk.velberel.bnet.feed.model.overview.NemTjekIndEntry;
import dk.velberel.bnet.feed.model.overview.SleepRegistration;
import dk.velberel.bnet.feed.model.stickies.StickyContractSigning;
import dk.velberel.bnet.feed.model.stickies.StickySurvey;
import dk.velberel.bnet.feed.views.ActivityFeedView;
import dk.velberel.bnet.feed.views.CheckInFeedView;
import dk.velberel.bnet.feed.views.ConferenceFeedView;
import dk.velberel.bnet.feed.views.DiaryFeedView;
import dk.velberel.bnet.feed.views.FeedView;
import dk.velberel.bnet.feed.views.MealPlanFeedView;
import dk.velberel.bnet.feed.views.MediaAlbumFeedView;
import dk.velberel.bnet.feed.views.MetaFeedView;
import dk.velberel.bnet.feed.views.NewsFeedView;
import dk.velberel.bnet.feed.views.NotificationFeedView;
import dk.velberel.bnet.feed.views.OverviewFeedView;
import dk.velberel.bnet.feed.views.StickyFeedView;
import dk.velberel.bnet.models.Status;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Institution;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.testing.AppTestRunner;
import dk.velberel.bnet.testing.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.backend.BackendStub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The feed's first page, as BNetActivity's start screen loads it through getInitFeedItems. */
@RunWith(AppTestRunner.class)
public class FeedFragmentTest {
    /**
     * Shared head of every feed item: a publish time and recipient user 11.
     */
    private static final String HEAD = "\"PublishDate\":\"2026-04-30T10:00:00\",\"RecipientUserIds\":[11],";
    /**
     * The feed list has nine entries: every known type, plus a Poll of unknown type and a second
     * Overview with no items. The adapter drops those two, keeping seven. Together with the meta
     * row, the two stickies and one notification, that gives the eleven entries the first test
     * expects.
     */
    private static final String INIT_FEED = "{\"FeedItems\":["
            + "{\"Type\":\"Activity\"," + HEAD + "\"ActivityId\":5,"
            + "\"StartTime\":\"2026-05-01T08:30:00\",\"EndTime\":\"2026-05-01T15:00:00\"},"
            + "{\"Type\":\"News\"," + HEAD + "\"Title\":\"News\"},"
            + "{\"Type\":\"Poll\"," + HEAD + "\"Title\":\"unknown type\"},"
            + "{\"Type\":\"Diary\"," + HEAD + "\"Title\":\"Diary\"},"
            + "{\"Type\":\"MediaAlbum\"," + HEAD + "\"MediaItems\":[]},"
            + "{\"Type\":\"MealPlan\"," + HEAD + "\"Title\":\"Menu\",\"Teaser\":\"This week\",\"MondayLunch\":\"Fish\"},"
            + "{\"Type\":\"Conference\"," + HEAD + "\"Id\":9,\"Timeslots\":[]},"
            + "{\"Type\":\"Overview\"," + HEAD + "\"ChildId\":11,\"Items\":["
            + "{\"Type\":\"SleepRegistration\",\"Timestamp\":\"11:00:00\",\"RegistrationType\":\"Sleep\"},"
            + "{\"Type\":\"NemTjekIndEntry\",\"Timestamp\":\"11:00:00\",\"Event\":\"CheckedIn\"},"
            + "{\"Type\":\"HealthStatus\",\"Timestamp\":\"11:00:00\",\"ChildId\":11,\"StatusType\":\"MealTime\",\"Quality\":\"Good\","
            + "\"TypeSpecificInformation\":\"Lunch\",\"TimeOfStatus\":\"2026-05-01T11:00:00\"}]},"
            + "{\"Type\":\"Overview\"," + HEAD + "\"ChildId\":11,\"Items\":[]}],"
            + "\"StickyItems\":[{\"StickyType\":\"Survey\",\"SurveyId\":\"s-1\",\"ChildId\":11},"
            + "{\"StickyType\":\"ContractToSign\",\"Title\":\"Contract\"}],"
            + "\"NotificationItems\":[{\"NotificationType\":\"Playdate\",\"HostChildName\":\"Bo Berg\","
            + "\"InviteeChildName\":\"Ida Lund\",\"DateFrom\":\"2026-05-02T14:00:00\",\"DateTo\":\"2026-05-02T16:00:00\"}],"
            + "\"UnreadMailCount\":0,\"FutureRegistrations\":[]}";

    private ActivityController<BNetActivity> screen;
    private FeedFragment feed;
    private FeedAdapter adapter;

    @Before
    public void setUp() throws Exception {
        Backend.fresh().on("GET", "/users/1/initfeed", 200, INIT_FEED);
        Profile profile = new Profile();
        profile.id = 1;
        profile.childList = List.of(child(11, "Ida"), child(12, "Viggo"));
        Profile.setSelf(profile);
        screen = Robolectric.buildActivity(BNetActivity.class).setup();
        // The activity's setup creates feedFragment, and the tests read it and its adapter
        // directly.
        feed = screen.get().feedFragment;
        adapter = feed.feedAdapter;
        // The feed loads asynchronously; the wait ends once the adapter holds more than one item.
        Backend.await(() -> adapter.getItemCount() > 1);
    }

    /**
     * The institution is an empty object, and the checkout request later carries institutionid=0.
     */
    private static Child child(int id, String name) {
        Child child = new Child();
        child.id = id;
        child.name = name;
        child.state = "CheckedIn";
        child.institution = new Institution();
        child.appConfigurationSettings = Map.of("customer_has_profile_image", "true");
        return child;
    }

    @After
    public void tearDown() {
        Profile.setSelf(null);
    }

    @Test
    public void readsEachFeedTypeIntoItsClassAndDropsUnknownAndEmptyOnes() {
        // The order is the meta row, then the stickies in the reverse of their response order
        // (contract, then survey), then the notification, then the feed items in response order.
        assertEquals(List.of(MetaFeedItem.class, StickyContractSigning.class, StickySurvey.class,
                NotificationFeedItem.class, ActivityFeedItem.class, NewsFeedItem.class, DiaryFeedItem.class,
                MediaAlbumFeedItem.class, MealPlanFeedItem.class, ConferenceFeedItem.class, OverviewFeedItem.class),
                classes(adapter.mDataset));
        // Index 4 is the first feed item, after the meta row, two stickies and the notification.
        assertEquals(5, ((ActivityFeedItem) adapter.getItem(4)).ActivityId);
        assertEquals("s-1", ((StickySurvey) adapter.getItem(2)).SurveyId);
    }

    @Test
    public void readsEachOverviewEntryIntoItsClass() {
        // Index 10 is the last entry, the Overview with three entries.
        OverviewFeedItem overview = (OverviewFeedItem) adapter.getItem(10);
        assertEquals(List.of(SleepRegistration.class, NemTjekIndEntry.class, HealthStatusModel.class),
                classes(overview.getItems()));
        assertEquals(SleepRegistration.RegType.Sleep, ((SleepRegistration) overview.getItems().get(0)).RegistrationType);
        assertEquals(NemTjekIndEntry.EventType.CheckedIn, ((NemTjekIndEntry) overview.getItems().get(1)).Event);
        // The health status's ChildId 11 is read into UserId.
        assertEquals(11, overview.getItems().get(2).UserId);
    }

    @Test
    public void givesEachFeedTypeItsView() {
        List<Class<?>> views = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Creating and binding a holder for every position covers rows the RecyclerView has
            // not laid out on screen.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(feed.mRecyclerView, adapter.getItemViewType(i));
            adapter.bindViewHolder((FeedView) holder, i);
            views.add(holder.getClass());
        }
        assertEquals(List.of(MetaFeedView.class, StickyFeedView.class, StickyFeedView.class,
                NotificationFeedView.class, ActivityFeedView.class, NewsFeedView.class, DiaryFeedView.class,
                MediaAlbumFeedView.class, MealPlanFeedView.class, ConferenceFeedView.class, OverviewFeedView.class),
                views);
    }

    @Test
    public void theMealPlanRowShowsTheWeeksMealsOnItsFirstBind() {
        // Index 8 is the meal plan. Its Monday lunch has to appear in the content text on the very
        // first bind.
        MealPlanFeedView row = (MealPlanFeedView) adapter.createViewHolder(feed.mRecyclerView, adapter.getItemViewType(8));
        adapter.bindViewHolder(row, 8);
        assertTrue(row.hcv.content.getText().toString().contains("Fish"));
    }

    @Test
    public void eachChildsCameraButtonOnTheOverviewStartsThePictureForThatChild() throws Exception {
        // The meta row has a view holder only after the RecyclerView lays out position 0.
        Backend.await(() -> feed.mRecyclerView.findViewHolderForAdapterPosition(0) != null);
        MetaFeedView meta = (MetaFeedView) feed.mRecyclerView.findViewHolderForAdapterPosition(0);
        // There is one tile per child. Clicking a tile's camera button records that tile's child
        // in cameraClickOnChild.
        for (int i = 0; i < 2; i++) {
            FeedMetaPagerAdapter.ChildPictureConnection tile = meta.feedPagerAdapter.pictures.get(i);
            tile.picture.findViewById(R.id.feed_meta_make_profile_image).performClick();
            assertEquals(tile.child, feed.cameraClickOnChild);
        }
    }

    /** On this 720px screen two 160dp tiles fit, so the adapter keeps their own size rather than shrinking them. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theOverviewShowsEachChildsTileBesideTheFirst() throws Exception {
        Backend.await(() -> feed.mRecyclerView.findViewHolderForAdapterPosition(0) != null);
        MetaFeedView meta = (MetaFeedView) feed.mRecyclerView.findViewHolderForAdapterPosition(0);
        View first = meta.feedPagerAdapter.pictures.get(0).picture;
        View second = meta.feedPagerAdapter.pictures.get(1).picture;
        // A width of zero means the tiles are not laid out yet, so the test waits for the first
        // one.
        Backend.await(() -> first.getWidth() > 0);
        // The second tile starts at or after the first tile's right edge, so the two sit side by
        // side.
        assertTrue(second.getWidth() > 0 && second.getLeft() >= first.getRight());
    }

    /** The children outlive the screen: a recreated feed leaves on them its own status listener only, none of the old screen's. */
    @Test
    public void aRecreatedFeedLeavesEachChildOnlyItsOwnStatusListener() throws Exception {
        // The old screen must have bound its meta row, and so attached its listeners, before
        // recreation.
        Backend.await(() -> feed.mRecyclerView.findViewHolderForAdapterPosition(0) != null);
        screen.recreate();
        FeedFragment again = screen.get().feedFragment;
        Backend.await(() -> again.mRecyclerView.findViewHolderForAdapterPosition(0) != null);
        MetaFeedView meta = (MetaFeedView) again.mRecyclerView.findViewHolderForAdapterPosition(0);
        for (Child child : Profile.getInstance().getChildList()) {
            // Each child's listeners must be exactly the new adapter's one listener, so the old
            // screen's listeners are gone.
            assertEquals(List.of(meta.feedPagerAdapter.listener), child.listeners);
        }
    }

    /** A sleeping child counts as checked in: its check-in row offers check-out, and a tap checks it out. */
    @Test
    public void tappingTheCheckInRowOfASleepingChildChecksItOut() throws Exception {
        // The fresh backend replaces the init-feed stub; only the checkout route answers.
        BackendStub backend = Backend.fresh().on("POST", "/users/11/nemtjekind/checkout", 200, "\"\"");
        Child ida = Profile.getInstance().getChildById(11);
        Status sleeping = new Status();
        sleeping.setStatus(Status.StatusType.Sleeping);
        ida.setStatus(sleeping);
        // Inserts a check-in row for the sleeping child at index 1, just after the meta row.
        feed.insertCheckInItem(ida, true, false);
        assertEquals(CheckInFeedItem.class, adapter.getItem(1).getClass());
        CheckInFeedView row = (CheckInFeedView) adapter.createViewHolder(feed.mRecyclerView, adapter.getItemViewType(1));
        adapter.bindViewHolder(row, 1);
        // A sleeping child counts as checked in, so the label offers check-out.
        assertEquals("Check Ida out", row.checkInTV.getText().toString());

        row.itemView.performClick();
        Backend.await(() -> backend.last("POST", "/users/11/nemtjekind/") != null);
        // uri includes the query string, and institutionid=0 comes from the child's empty
        // institution.
        assertEquals("/users/11/nemtjekind/checkout?institutionid=0", backend.last("POST", "/users/11/nemtjekind/").uri());
        // The tap sent no check-in request.
        assertNull(backend.last("POST", "/users/11/nemtjekind/checkin"));
    }

    /**
     * Maps each item to its runtime class, so whole lists can be compared in order.
     */
    private static List<Class<?>> classes(List<?> items) {
        List<Class<?>> classes = new ArrayList<>();
        for (Object item : items) {
            classes.add(item.getClass());
        }
        return classes;
    }
}
