/*
 * Shows the permission notification by passing the notification_handler_permission text to
 * buildTypeNotification, so a tap opens BNetActivity for this message type.
 */
package dk.velberel.bnet.fcm.handlers;

import android.app.Notification;
import android.app.Service;

import dk.velberel.bnet.R;
import dk.velberel.bnet.models.cloudmessaging.CloudMessage;

public class PermissionHandler extends AbstractHandler {
    @Override
    public Notification getNotification(CloudMessage cloudMessage, Service context) {
        return buildTypeNotification(cloudMessage, context, context.getString(R.string.notification_handler_permission));
    }
}
