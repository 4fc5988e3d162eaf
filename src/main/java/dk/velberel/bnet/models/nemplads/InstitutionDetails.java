/*
 * Day-care details as Gson reads them: each field takes its value from the capitalised JSON key
 * named in its annotation, and the address comes as a nested object.
 */
package dk.velberel.bnet.models.nemplads;

import com.google.gson.annotations.SerializedName;

/**
 * Details of a day care, with its address.
 */
public class InstitutionDetails {
    @SerializedName(value = "Name")
    public String name;
    @SerializedName(value = "ObjectId")
    public int objectId;
    @SerializedName(value = "AddressInfo")
    public AddressInfo addressInfo;
    @SerializedName(value = "AddressStreetViewHref")
    public String addressStreetViewHref;

    /**
     * Address parts kept as separate strings, so house number and zip are text rather than
     * numbers.
     */
    public static class AddressInfo {
        @SerializedName(value = "Street")
        public String street;
        @SerializedName(value = "HouseNumber")
        public String houseNumber;
        @SerializedName(value = "Zip")
        public String zip;
        @SerializedName(value = "City")
        public String city;
    }
}
