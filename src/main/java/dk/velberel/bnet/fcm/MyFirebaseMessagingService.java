/*
 * Turns incoming Firebase data messages into system notifications. onMessageReceived uses Jackson
 * to convert the message's data map into a CloudMessage, with the time zone from
 * getTimeZoneByLocale. getHandler then picks a handler by message type, and that handler builds
 * the Notification. On Android O and later, the "firebase" channel is created before anything is
 * posted. No notification appears if conversion fails, if the "pref_notification" preference is
 * false, if the type has no handler, or if the handler returns null.
 */
package dk.velberel.bnet.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.fcm.handlers.AbstractHandler;
import dk.velberel.bnet.fcm.handlers.ActivityHandler;
import dk.velberel.bnet.fcm.handlers.BulletinHandler;
import dk.velberel.bnet.fcm.handlers.CheckInStatusHanlder;
import dk.velberel.bnet.fcm.handlers.ContactBookHandler;
import dk.velberel.bnet.fcm.handlers.DiaryHandler;
import dk.velberel.bnet.fcm.handlers.HolidayPeriodHandler;
import dk.velberel.bnet.fcm.handlers.InvitationHandler;
import dk.velberel.bnet.fcm.handlers.NewNemPostHandler;
import dk.velberel.bnet.fcm.handlers.NewsHandler;
import dk.velberel.bnet.fcm.handlers.PermissionHandler;
import dk.velberel.bnet.fcm.handlers.PhotosUploadedHandler;
import dk.velberel.bnet.fcm.handlers.PlaydateHandler;
import dk.velberel.bnet.fcm.handlers.PlaydateReplyHandler;
import dk.velberel.bnet.fcm.handlers.SleepRegistrationAwakeHandler;
import dk.velberel.bnet.fcm.handlers.SleepRegistrationSleepingHandler;
import dk.velberel.bnet.models.cloudmessaging.CloudMessage;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public String TAG = "bnetmsg";

    /**
     * Returns a new handler instance on every call. BusCheckin, BusCheckout and BusRegretCheckIn
     * all share CheckInStatusHanlder. Any type not listed falls through to null, which the caller
     * reads as "show nothing".
     */
    private AbstractHandler getHandler(CloudMessage cm) {
        switch (cm.CloudMessageType) {
            case PlaydateInvitation:
                return new PlaydateHandler();
            case PlaydateReply:
                return new PlaydateReplyHandler();
            case Diary:
                return new DiaryHandler();
            case News:
                return new NewsHandler();
            case Bulletin:
                return new BulletinHandler();
            case Activity:
                return new ActivityHandler();
            case Invitation:
                return new InvitationHandler();
            case HolidayPeriod:
                return new HolidayPeriodHandler();
            case NewNemPost:
                return new NewNemPostHandler();
            case PhotosUploaded:
                return new PhotosUploadedHandler();
            case ContactBook:
                return new ContactBookHandler();
            case BusCheckin:
            case BusCheckout:
            case BusRegretCheckIn:
                return new CheckInStatusHanlder();
            case SleepRegistrationSleeping:
                return new SleepRegistrationSleepingHandler();
            case SleepRegistrationAwake:
                return new SleepRegistrationAwakeHandler();
            case Permission:
                return new PermissionHandler();
        }
        return null;
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {

        String from = message.getFrom();
        String fromMessage = "From: " + from;

        StringBuilder revLog = new StringBuilder();

        // Stays null if conversion throws, and that null alone suppresses the notification further
        // down.
        CloudMessage cm = null;
        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.setTimeZone(TimeZone.getTimeZone(getTimeZoneByLocale(Config.locale)));
            // Jackson maps the data map's string values onto CloudMessage's fields, including the
            // enum CloudMessageType. Any mismatch throws and is only printed.
            cm = mapper.convertValue(message.getData(), CloudMessage.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Appends each data entry to revLog as "key - value", each on its own line.
        for (String key : message.getData().keySet()) {
            String keyMessage = "Notification key: " + key + " - " + message.getData().get(key);
            revLog.append("\n");
            revLog.append(key + " - " + message.getData().get(key));
        }
        // Defaults to true, so notifications are shown until the user turns the preference off.
        boolean notificationsEnabled = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_notification", true);
        if (cm != null && notificationsEnabled && getHandler(cm) != null) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification channels exist only from API 26. Calling createNotificationChannel
            // again with the same ID does not create a duplicate, so repeating it for every
            // message is harmless.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("firebase", "Channel Firebase", NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription("Channel used for Firebase notifications");
                channel.setShowBadge(true);
                if (null != nm) {
                    nm.createNotificationChannel(channel);
                }
            }

            // getHandler is called a second time here, which creates a second handler instance for
            // the same message.
            android.app.Notification not = getHandler(cm).getNotification(cm, this);
            if (not != null) {
                // The millisecond clock is cast to int, which keeps its low 32 bits. Messages
                // arriving at different milliseconds get different IDs, so they don't replace each
                // other.
                nm.notify((int) System.currentTimeMillis(), not);
            }
        }
    }

    /**
     * Calendar.getInstance(locale) always uses the default time zone, so this returns the device's
     * default zone ID whatever the locale is.
     */
    private String getTimeZoneByLocale(Locale locale) {

        final Calendar calendar = Calendar.getInstance(locale);
        final TimeZone timeZone = calendar.getTimeZone();

        return timeZone.getID();
    }
}
