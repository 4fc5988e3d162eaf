/*
 * Builds the bus check-in, check-out and taken-back check-in notifications, formatting the
 * receiver's name into the chosen text.
 */
package dk.velberel.bnet.fcm.handlers;

import android.app.Notification;
import android.app.Service;

import dk.velberel.bnet.R;
import dk.velberel.bnet.models.cloudmessaging.CloudMessage;
import dk.velberel.bnet.models.cloudmessaging.CloudMessageType;

/**
 * The bus check-in messages: checked in, checked out, check-in taken back.
 */
public class CheckInStatusHanlder extends AbstractHandler {
    @Override
    public Notification getNotification(CloudMessage cloudMessage, Service context) {
        // Any type other than BusCheckin or BusCheckout gets the regret text.
        int text = cloudMessage.CloudMessageType == CloudMessageType.BusCheckin ? R.string.notification_handler_bus_checkin
                : cloudMessage.CloudMessageType == CloudMessageType.BusCheckout ? R.string.notification_handler_bus_checkout
                : R.string.notification_handler_bus_regret_checkin;
        // A null receiver falls back to an empty name instead of throwing.
        String name = cloudMessage.CloudMessageReceiver != null ? cloudMessage.CloudMessageReceiver.Name : "";
        return buildTypeNotification(cloudMessage, context, String.format(context.getString(text), name));
    }
}
