/*
 * Builds the system notification for a cloud message reporting that a child has woken. It wraps an
 * intent that opens BNetActivity with the message type as the "followUpClass" extra. It fills the
 * body from the receiver's name and the end time, then passes the title, text, icons, sound and
 * big-text style to the inherited BuildNotification.
 */
package dk.velberel.bnet.fcm.handlers;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.models.cloudmessaging.CloudMessage;

import java.text.SimpleDateFormat;

public class SleepRegistrationAwakeHandler extends AbstractHandler {
    /**
     * Zero-pads a number to two digits, e.g. 7 gives "07" and 12 gives "12".
     */
    private String pad(long numberToPad){
        return ((numberToPad < 10) ? "0" + numberToPad : "" + numberToPad);
    }

    @Override
    public Notification getNotification(CloudMessage cloudMessage, Service context) {
        Intent intent = new Intent(context, BNetActivity.class);
        intent.putExtra("followUpClass", cloudMessage.CloudMessageType);

        // The current time, narrowed to its low 32 bits, becomes the PendingIntent request code.
        // Notifications created at different moments then get separate PendingIntents, each with
        // its own extras, rather than reusing a matching one.
        int notificationId = (int) System.currentTimeMillis();
        String debugMessage = "sending notification with id: " + notificationId;

        // FLAG_IMMUTABLE stops whoever fires the PendingIntent from altering the wrapped intent;
        // newer Android API levels require a mutability flag here.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        String notificationText = "";
        // The body stays empty unless both times are set. Only the end time is shown, formatted as
        // 24-hour HH:mm in the default time zone, e.g. an end at 14:05 fills the string resource
        // with the name and "14:05".
        if (cloudMessage.EventTimeStart != null && cloudMessage.EventTimeEnd != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            notificationText = String.format(context.getString(R.string.notification_handler_sleep_registration_awake_child_slept_time), cloudMessage.CloudMessageReceiver.Name, sdf.format(cloudMessage.EventTimeEnd));
        }

        Notification.BigTextStyle style = new Notification.BigTextStyle();
        style.bigText(notificationText);
        String title = String.format(context.getString(R.string.notification_handler_new_from_app), context.getString(R.string.solution_name));
        style.setBigContentTitle(title);

        return BuildNotification(context, title, notificationText, R.drawable.ic_app_notification, BitmapFactory.decodeResource(context.getResources(), R.drawable.status_sleeping), pendingIntent, defaultSoundUri, style, true);
    }
}
