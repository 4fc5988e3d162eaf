package dk.velberel.bnet.pincode;

/**
 * Asks for a pin code of the given type for a user.
 */
public class GeneratePinCodeRequest {
    public int ProxyObjectId;
    public UserPinCodeType PinCodeType;

    public GeneratePinCodeRequest(int proxyObjectId, UserPinCodeType pinCodeType) {
        ProxyObjectId = proxyObjectId;
        PinCodeType = pinCodeType;
    }
}
