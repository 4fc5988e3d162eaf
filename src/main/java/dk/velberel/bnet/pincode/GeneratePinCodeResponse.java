/*
 * Holds a generated pin code together with its type and creation time. The constructor sets all
 * three values, and each one is a public field that also has a getter and a setter.
 */
package dk.velberel.bnet.pincode;

import java.util.Date;

public class GeneratePinCodeResponse {

    public Integer PinCode;

    public UserPinCodeType PinCodeType;

    public Date Created;

    /**
     * Stores the arguments as given, so any of them may be null.
     */
    public GeneratePinCodeResponse(Integer pinCode, UserPinCodeType pinCodeType, Date created) {
        PinCode = pinCode;
        PinCodeType = pinCodeType;
        Created = created;
    }

    public Date getCreated() {
        return Created;
    }

    public Integer getPinCode() {
        return PinCode;
    }

    public UserPinCodeType getPinCodeType() {
        return PinCodeType;
    }

    public void setCreated(Date created) {
        Created = created;
    }

    public void setPinCode(Integer pinCode) {
        PinCode = pinCode;
    }

    public void setPinCodeType(UserPinCodeType pinCodeType) {
        PinCodeType = pinCodeType;
    }
}
