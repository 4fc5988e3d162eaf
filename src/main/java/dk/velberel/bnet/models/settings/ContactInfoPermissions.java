package dk.velberel.bnet.models.settings;

/**
 * With whom the user shares each piece of contact information, for one child.
 */
public class ContactInfoPermissions {
    /**
     * The child these permissions are for.
     */
    public int Id;
    public AccessLevel Adresse;
    public AccessLevel Email;
    public AccessLevel Email2;
    public AccessLevel Phone;
    public AccessLevel Phone2;
    public AccessLevel PhoneMobile;
}
