package dk.velberel.bnet.models.settings;

/**
 * The user's own phone number and mail address.
 */
public class ContactInfo {
    /**
     * The user's own details; ContactInfoPermissions sets who sees them per child.
     */
    public String Phone;
    public String Mail;
}
