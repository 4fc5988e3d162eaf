/*
 * Builds the system notification for a cloud message reporting that a child was put to sleep. It
 * wraps an intent that opens BNetActivity with the message type as the "followUpClass" extra. It
 * fills the body from the receiver's name and the start time, then passes title, text, icons,
 * sound and big-text style to the inherited BuildNotification.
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

public class SleepRegistrationSleepingHandler extends AbstractHandler {
    @Override
    public Notification getNotification(CloudMessage cloudMessage, Service context) {
        Intent intent = new Intent(context, BNetActivity.class);
        intent.putExtra("followUpClass", cloudMessage.CloudMessageType);

        // The current time, truncated to an int, is the PendingIntent request code, so each
        // notification keeps its own PendingIntent and extras instead of matching an earlier one.
        int notificationId = (int) System.currentTimeMillis();
        String debugMessage = "sending notification with id: " + notificationId;

        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        String notificationText = "";
        // Only the start time is needed here; if it is missing, the notification is still built
        // with an empty body. The time is shown as 24-hour HH:mm, e.g. 13:30.
        if (cloudMessage.EventTimeStart != null) {
	        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
	        notificationText = String.format(context.getString(R.string.notification_handler_sleep_registration_sleeping_child_put_to_sleep_time), cloudMessage.CloudMessageReceiver.Name, sdf.format(cloudMessage.EventTimeStart));
        }

        Notification.BigTextStyle style = new Notification.BigTextStyle();
        style.bigText(notificationText);
        String title = String.format(context.getString(R.string.notification_handler_new_from_app), context.getString(R.string.solution_name));
        style.setBigContentTitle(title);

        return BuildNotification(context, title, notificationText, R.drawable.ic_app_notification, BitmapFactory.decodeResource(context.getResources(), R.drawable.status_sleeping), pendingIntent, defaultSoundUri, style, true);
    }
}
