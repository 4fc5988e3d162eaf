/*
 * Kinds of user pin code: Unknown and PickUpPerson.
 */
package dk.velberel.bnet.pincode;

public enum UserPinCodeType {

    Unknown,
    PickUpPerson
}
