/*
 * Holds the two-factor method read from the JSON key ActivationType; the nested enum lists Email,
 * Sms, None and Unknown.
 */
package dk.velberel.bnet.models.login;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ActivationType implements Serializable {
    public enum TwoFactorType {
        Email,
        Sms,
        None,
        Unknown
    }

    @SerializedName(value = "ActivationType")
    public TwoFactorType twoFactorType;
}
