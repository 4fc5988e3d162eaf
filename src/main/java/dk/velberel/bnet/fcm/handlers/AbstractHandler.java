/*
 * Base for the push handlers: each subclass turns a CloudMessage into a Notification, and
 * subclasses pass their text to buildTypeNotification. That method sets a tap intent that carries
 * the message type, plus a title naming the app. BuildNotification applies the shared builder
 * settings and picks the channel-aware constructor on Android O and later.
 */
package dk.velberel.bnet.fcm.handlers;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.models.cloudmessaging.CloudMessage;

/**
 * Builds the notification of one push message type; a tap opens BNetActivity on the screen the type
 * names (extra followUpClass).
 */
public abstract class AbstractHandler {

    public abstract Notification getNotification(CloudMessage cloudMessage, Service context);

    /**
     * The notification most types show: "New from ..." and the given text.
     */
    protected Notification buildTypeNotification(CloudMessage cloudMessage, Service context, String text) {
        Intent intent = new Intent(context, BNetActivity.class);
        intent.putExtra("followUpClass", cloudMessage.CloudMessageType);
        // The current time cast to int is the request code, so each notification gets its own
        // PendingIntent and does not reuse an earlier one with older extras. Android 12 and later
        // require FLAG_IMMUTABLE or FLAG_MUTABLE.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_IMMUTABLE);
        // The app name string fills the format placeholder of the title resource.
        String title = String.format(context.getString(R.string.notification_handler_new_from_app), context.getString(R.string.solution_name));
        Notification.BigTextStyle style = new Notification.BigTextStyle().bigText(text).setBigContentTitle(title);
        return BuildNotification(context, title, text, R.drawable.ic_app_notification, null, pendingIntent, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), style, true);
    }

    protected Notification BuildNotification(Service context, String title, String text, int icon, Bitmap largeIcon, PendingIntent pendingIntent, Uri sound, Notification.Style style, boolean autoCancel) {
        // From Android O a notification needs a channel, here the one with id firebase; older
        // versions use the channel-less constructor.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, "firebase") : new Notification.Builder(context);
        // With autoCancel true, the notification is removed once it is tapped.
        builder.setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(icon)
                .setLargeIcon(largeIcon)
                .setContentIntent(pendingIntent)
                .setSound(sound)
                .setStyle(style)
                .setAutoCancel(autoCancel);
        return builder.build();
    }
}
