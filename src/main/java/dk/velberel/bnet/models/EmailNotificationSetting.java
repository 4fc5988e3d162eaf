package dk.velberel.bnet.models;

/**
 * Which news the user is told about by email, and at which address.
 */
public class EmailNotificationSetting {
    public String NotificationEmail;
    /**
     * Each flag turns emails for one kind of content on or off.
     */
    public boolean ReceiveNewsNotifications;
    public boolean ReceiveDairiesNotifications;
    public boolean ReceiveBulletinNotifications;
    public boolean ReceiveMediaNotifications;
}
