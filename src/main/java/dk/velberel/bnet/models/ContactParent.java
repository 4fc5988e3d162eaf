/*
 * Contact fields of one parent; Contact.containsString searches each of them and counts a null
 * field as no match.
 */
package dk.velberel.bnet.models;

import java.io.Serializable;

/**
 * A parent who shares contact information.
 */
public class ContactParent implements Serializable {
    public String Name;
    public String Address;
    public String Phone;
    public String Phone2;
    public String Mobile;
    public String Email;
    public String Email2;
}
