/*
 * Robolectric tests that hand RemoteMessage data to MyFirebaseMessagingService and check the
 * notifications it posts. receive creates the service, delivers the message and returns everything
 * the shadowed NotificationManager holds. One test also starts BNetActivity with the intent saved
 * in the bulletin notification's content intent, as a tap would, with a profile and feed routes
 * set up first, and checks that the bulletin is shown. Others check the sleep text built from the
 * message data and that the notification preference turned off leaves nothing posted.
 */
package dk.velberel.bnet.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.fragments.BulletinFragment;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Institution;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.testing.AppTestRunner;
import dk.velberel.bnet.testing.Backend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A push message as Firebase hands it to the service: its notification, and where a tap on it leads. */
@RunWith(AppTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    /**
     * The application context gives both the notification manager and the default preferences the
     * service uses.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Profile.setSelf(null);
    }

    private List<Notification> receive(RemoteMessage message) {
        // A new service is created for each message, and its onMessageReceived is called directly
        // as Firebase would.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message);
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void bulletinMessageIsShownAndItsTapOpensTheBulletin() throws Exception {
        // The CloudMessageType value chooses which notification the service builds.
        List<Notification> posted = receive(new RemoteMessage.Builder("x").addData("CloudMessageType", "Bulletin").build());
        assertEquals(1, posted.size());
        assertEquals("There is a new message on the bulletin board",
                posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // BNetActivity loads user 1's feed and bulletin when it starts, so both routes are
        // registered before the tap is replayed.
        Backend.fresh().on("GET", "/users/1/initfeed", 200, "{\"FeedItems\":[],\"StickyItems\":[],\"NotificationItems\":[],"
                + "\"UnreadMailCount\":0,\"FutureRegistrations\":[]}")
                .on("GET", "/users/1/bulletin", 200, "[]");
        // The profile is built field by field; id 1 matches the user in the routes above, and the
        // child has an institution and a state set.
        Profile profile = new Profile();
        profile.id = 1;
        Child child = new Child();
        child.id = 11;
        child.state = "CheckedIn";
        child.institution = new Institution();
        profile.childList = List.of(child);
        Profile.setSelf(profile);
        // Starting the activity with the content intent's saved intent plays the part of tapping
        // the notification.
        BNetActivity activity = Robolectric.buildActivity(BNetActivity.class,
                shadowOf(posted.get(0).contentIntent).getSavedIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder) instanceof BulletinFragment);
    }

    @Test
    public void sleepMessageNamesTheChildAndTime() {
        // The receiver is a JSON string in the data, and the time comes from EventTimeStart, shown
        // as 11:05.
        List<Notification> posted = receive(new RemoteMessage.Builder("x")
                .addData("CloudMessageType", "SleepRegistrationSleeping")
                .addData("CloudMessageReceiver", "{\"Id\":11,\"Name\":\"Ida\"}")
                .addData("EventTimeStart", "2026-05-01T11:05:00").build());
        assertEquals("Ida fell asleep at 11:05", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void nothingIsShownWithNotificationsTurnedOff() {
        // commit writes the setting before the message arrives, and with pref_notification false
        // the service posts nothing.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_notification", false).commit();
        assertEquals(0, receive(new RemoteMessage.Builder("x").addData("CloudMessageType", "Bulletin").build()).size());
    }
}
