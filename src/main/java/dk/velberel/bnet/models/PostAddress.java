package dk.velberel.bnet.models;

/**
 * An entry of the mail address book.
 */
public class PostAddress {
    public String Email;
    /**
     * The display name that goes with Email.
     */
    public String EmailName;
}
