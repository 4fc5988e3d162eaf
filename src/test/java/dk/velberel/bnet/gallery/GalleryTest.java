/*
 * Robolectric tests for the gallery: the child's media grid opened from the drawer, the mini
 * gallery it launches, a feed album opening the same mini gallery, and the video player with its
 * fallback. start seeds the Backend routes and the signed-in Profile before building BNetActivity,
 * and it must run first because the activity reads both as it starts. openGallery then drives the
 * drawer and the child picker. Each test checks the adapters and the intents the screens start.
 * Started activities are not launched, so tests build them from the captured intent.
 */
package dk.velberel.bnet.gallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.activities.MiniGalleryActivity;
import dk.velberel.bnet.activities.OldVideoActivity;
import dk.velberel.bnet.activities.VideoActivity;
import dk.velberel.bnet.feed.model.MediaItem;
import dk.velberel.bnet.feed.views.MediaAlbumFeedView;
import dk.velberel.bnet.fragments.NewGalleryFragment;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.reuseable.ChildPickerListFragment;
import dk.velberel.bnet.testing.AppTestRunner;
import dk.velberel.bnet.testing.Backend;

/** The gallery from the drawer (child picker, then the child's media), the mini gallery it opens, and the video player. */
@RunWith(AppTestRunner.class)
public class GalleryTest {
    /**
     * JSON members spliced into both child objects, so both children are checked in and have
     * customer_has_gallery set to "true".
     */
    private static final String CHILD = "\"State\":\"CheckedIn\",\"Institution\":{},\"AppConfigurationSettings\":{\"customer_has_gallery\":\"true\"}";
    /**
     * Kept so the recreate test can rebuild the same activity that start created.
     */
    private ActivityController<BNetActivity> controller;

    @After
    public void tearDown() {
        // Profile.setSelf is static, so clearing it stops one test's profile from leaking into the
        // next.
        Profile.setSelf(null);
    }

    private BNetActivity start(String initFeed) throws Exception {
        // Only child 12 gets a gallery route, matching the second picker row. The JSON lists a
        // video (MediaType 1) before an image (MediaType 0). "a\\\\b\\\\sand.jpg" reaches the
        // parser as a\b\sand.jpg, and the test expects the title sand.jpg, the last segment.
        Backend.fresh().on("GET", "/users/1/initfeed", 200, initFeed).on("GET", "/users/12/gallery", 200,
                "[{\"Id\":5,\"MediaType\":1,\"FileName\":\"clips\\\\trip.mp4\"},{\"Id\":42,\"MediaType\":0,\"FileName\":\"a\\\\b\\\\sand.jpg\",\"PhotoDescription\":\"Sandkassen\"}]");
        // Profile Id 1 matches the /users/1/initfeed route, and the children are 11 and 12 in
        // picker order.
        Profile.setSelf(new Gson().fromJson("{\"Id\":1,\"Children\":[{\"Id\":11,\"Name\":\"Ida Lund\"," + CHILD + "},"
                + "{\"Id\":12,\"Name\":\"Bo Lund\"," + CHILD + "}]}", Profile.class));
        // setup() drives the activity through create, start and resume, so it is on screen before
        // any test step.
        controller = Robolectric.buildActivity(BNetActivity.class).setup();
        return controller.get();
    }

    private static Intent nextWithComponent(BNetActivity activity) {
        Intent intent;
        // Skips intents without a component, such as implicit ones, and needs at least one
        // explicit intent to have been started.
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent.getComponent() == null);
        return intent;
    }

    /** Opens the gallery from the drawer and picks the second child. */
    private static NewGalleryFragment openGallery(BNetActivity activity) {
        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(R.id.nav_gallery));
        // Runs the posted fragment transaction so the picker is in fragmentHolder before the
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();
        ChildPickerListFragment picker = (ChildPickerListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder);
        // Position 1 is the second child, Id 12, whose gallery route is seeded.
        picker.mRecycleView.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (NewGalleryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder);
    }

    @Test
    public void galleryShowsThePickedChildsMediaAndOpensTheViewers() throws Exception {
        BNetActivity activity = start("{}");
        NewGalleryFragment gallery = openGallery(activity);
        // The gallery loads in the background, so this waits until both seeded entries reach the
        // grid adapter.
        Backend.await(() -> gallery.grid.getAdapter().getCount() == 2);
        MediaItem video = (MediaItem) gallery.grid.getAdapter().getItem(0);
        MediaItem image = (MediaItem) gallery.grid.getAdapter().getItem(1);
        // The video's URL is built from its Id 5. The image's is built from Id 42, with its title
        // and description from FileName and PhotoDescription.
        assertEquals("https://media-api.example/videos/5", video.getImageUrl());
        assertEquals("https://media-api.example/images/42 sand.jpg Sandkassen",
                image.getImageUrl() + " " + image.getTitle() + " " + image.getDescription());

        // Position 1 is the image, so the mini gallery should hold both items and open at index 1.
        gallery.grid.performItemClick(null, 1, 1);
        Intent mini = nextWithComponent(activity);
        assertEquals(MiniGalleryActivity.class.getName(), mini.getComponent().getClassName());
        MiniGalleryActivity miniGallery = Robolectric.buildActivity(MiniGalleryActivity.class, mini).setup().get();
        assertEquals(2, miniGallery.pager.getAdapter().getCount());
        assertEquals(1, miniGallery.pager.getCurrentItem());

        // Position 0 is the video, which should open VideoActivity with the MediaItem as the
        // "item" extra.
        gallery.grid.performItemClick(null, 0, 0);
        Intent player = nextWithComponent(activity);
        assertEquals(VideoActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(video.getImageUrl(), ((MediaItem) player.getSerializableExtra("item")).getImageUrl());
    }

    @Test
    public void theGallerySurvivesTheActivityBeingRecreated() throws Exception {
        BNetActivity activity = start("{}");
        openGallery(activity);

        // recreate() destroys and rebuilds the activity, and controller.get() then returns the new
        // instance with the gallery fragment restored.
        controller.recreate();
        assertEquals(Lifecycle.State.RESUMED, controller.get().getLifecycle().getCurrentState());
    }

    @Test
    public void aFeedAlbumsPhotoOpensTheMiniGalleryOverTheAlbum() throws Exception {
        // One MediaAlbum with two images, addressed to child 11. The test expects it at feed
        // adapter position 1.
        BNetActivity activity = start("{\"FeedItems\":[{\"Type\":\"MediaAlbum\",\"PublishDate\":\"2026-04-30T10:00:00\",\"RecipientUserIds\":[11],"
                + "\"MediaItems\":[{\"Type\":\"Image\",\"ImageUrl\":\"https://media-api.example/images/1\"},"
                + "{\"Type\":\"Image\",\"ImageUrl\":\"https://media-api.example/images/2\"}]}],\"StickyItems\":[],\"NotificationItems\":[],\"FutureRegistrations\":[]}");
        Backend.await(() -> activity.feedFragment.feedAdapter.getItemCount() > 1);
        // Lets the RecyclerView lay out so the view holder at position 1 exists.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.feedFragment.mRecyclerView;
        ((MediaAlbumFeedView) list.findViewHolderForAdapterPosition(1)).cv.main.performClick();
        Intent mini = nextWithComponent(activity);
        MiniGalleryActivity miniGallery = Robolectric.buildActivity(MiniGalleryActivity.class, mini).setup().get();
        ImagePager pager = (ImagePager) miniGallery.pager.getAdapter();
        assertEquals(2, pager.getCount());
        // Index 1 must be the album's second image, in album order.
        assertEquals("https://media-api.example/images/2", pager.imageItems.get(1).getImageUrl());
    }

    @Test
    public void videoPlaysTheItemsUrlAndFallsBackToTheOldPlayerOnError() throws Exception {
        Backend.fresh();
        // A profile with no children is enough, since VideoActivity is built directly from an
        // intent.
        Profile.setSelf(new Gson().fromJson("{\"Id\":1,\"Children\":[]}", Profile.class));
        MediaItem item = new MediaItem();
        item.setImageUrl("https://media-api.example/videos/5");
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, new Intent().putExtra("item", item)).setup().get();
        // the stand-in calls VideoView.setVideoURI(uri, headers), which Robolectric's shadow does not record
        assertEquals(item.getImageUrl(), ReflectionHelpers.getField(activity.emVideoView, "mUri").toString());

        // Fires the error listener the activity registered on the view, as a playback failure
        // would.
        shadowOf(activity.emVideoView).getOnErrorListener().onError(null, 1, 0);
        Intent fallback = shadowOf(activity).getNextStartedActivity();
        assertEquals(OldVideoActivity.class.getName(), fallback.getComponent().getClassName());
        assertEquals(item.getImageUrl(), ((MediaItem) fallback.getSerializableExtra("item")).getImageUrl());
        // On error the activity hands the same item to OldVideoActivity and finishes itself.
        assertEquals(true, activity.isFinishing());
    }
}
