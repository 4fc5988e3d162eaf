/*
 * Holds an institution's id, name, availability dates, coordinates, distance, address and street
 * view strings, and can be built or moved in three ways. Gson fills the annotated fields from
 * JSON. The JSONObject constructor reads the same keys by hand through org.json. writeToParcel
 * together with the Parcel constructor round-trips an instance through Android parcels. The class
 * is also Serializable, so a Bundle or Intent can carry it either way. A new field must be added
 * to all of these paths, and the parcel write and read sequences must stay in the same order.
 */
package dk.velberel.bnet.models.nemplads;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.fragments.nemplads.Utils;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;

import org.json.JSONObject;

public class Offer implements Serializable, Parcelable {
    @SerializedName(value = "InstitutionObjectid")
    public int institutionObjectId;
    @SerializedName(value = "InstitutionName")
    public String institutionName;
    @SerializedName(value = "AvailableFromDate")
    public Date availableFromDate;
    @SerializedName(value = "AvailableToDate")
    public Date availableToDate;
    /**
     * The JSON key leaves out Home although the field name has it; the annotation and the
     * JSONObject constructor both use the key as written.
     */
    @SerializedName(value = "DistanceFromChildInKilometers")
    public double distanceFromChildHomeInKilometers;
    /**
     * Coordinates are kept as strings, so any numeric use must parse them first.
     */
    @SerializedName(value = "Latitude")
    public String latitude;
    @SerializedName(value = "Longitude")
    public String longitude;
    @SerializedName(value = "DistanceCalculated")
    public boolean distanceCalculated;
    @SerializedName(value = "Address")
    public String address;
    @SerializedName(value = "StreetViewImageSource")
    public String streetViewImageSource;
    @SerializedName(value = "StreetViewLink")
    public String streetViewLink;

    public Offer (int institutionObjectId, String institutionName, Date availableFromDate, Date availableToDate, double distanceFromChildHomeInKilometers, String latitude, String longitude, boolean distanceCalculated, String address, String streetViewImageSource, String streetViewLink){
        this.institutionObjectId = institutionObjectId;
        this.institutionName = institutionName;
        this.availableFromDate = availableFromDate;
        this.availableToDate = availableToDate;
        this.distanceFromChildHomeInKilometers = distanceFromChildHomeInKilometers;
        this.latitude = latitude;
        this.longitude = longitude;
        this.distanceCalculated = distanceCalculated;
        this.address = address;
        this.streetViewImageSource = streetViewImageSource;
        this.streetViewLink = streetViewLink;
    }

    public String getAddress() {
        return address;
    }

    public Date getAvailableFromDate() {
        return availableFromDate;
    }

    public Date getAvailableToDate() {
        return availableToDate;
    }

    public double getDistanceFromChildHomeInKilometers() {
        return distanceFromChildHomeInKilometers;
    }

    public String getInstitutionName() {
        return institutionName;
    }

    public int getInstitutionObjectId() {
        return institutionObjectId;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getStreetViewImageSource() {
        return streetViewImageSource;
    }

    public String getStreetViewLink() {
        return streetViewLink;
    }

    public boolean isDistanceCalculated() {
        return distanceCalculated;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAvailableFromDate(Date availableFromDate) {
        this.availableFromDate = availableFromDate;
    }

    public void setAvailableToDate(Date availableToDate) {
        this.availableToDate = availableToDate;
    }

    public void setDistanceCalculated(boolean distanceCalculated) {
        this.distanceCalculated = distanceCalculated;
    }

    public void setDistanceFromChildHomeInKilometers(double distanceFromChildHomeInKilometers) {
        this.distanceFromChildHomeInKilometers = distanceFromChildHomeInKilometers;
    }

    public void setInstitutionName(String institutionName) {
        this.institutionName = institutionName;
    }

    public void setInstitutionObjectId(int institutionObjectId) {
        this.institutionObjectId = institutionObjectId;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setStreetViewImageSource(String streetViewImageSource) {
        this.streetViewImageSource = streetViewImageSource;
    }

    public void setStreetViewLink(String streetViewLink) {
        this.streetViewLink = streetViewLink;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in a fixed order that Offer(Parcel) reads back in exactly the same sequence; a
     * field reordered or inserted here must be matched there, or every later field is read as the
     * wrong value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.institutionObjectId);
        dest.writeString(this.institutionName);
        // Dates go through Java serialization, which also carries a null Date through to the
        // reader.
        dest.writeSerializable(this.availableFromDate);
        dest.writeSerializable(this.availableToDate);
        dest.writeDouble(this.distanceFromChildHomeInKilometers);
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
        // Boxed through writeValue, so the reader receives an Object and must cast it back to
        // Boolean.
        dest.writeValue(this.distanceCalculated);
        dest.writeString(this.address);
        dest.writeString(this.streetViewImageSource);
        dest.writeString(this.streetViewLink);
    }

    /**
     * Each key is read with an opt method, which never throws on a missing key: a missing int
     * gives 0, a string gives an empty string, a double gives NaN and a boolean gives false. The
     * declared ParseException can come only from the two date-parsing calls, since the opt methods
     * throw no checked exception.
     */
    public Offer(JSONObject jsonObject) throws ParseException {
        this.institutionObjectId = jsonObject.optInt("InstitutionObjectid");
        this.institutionName = jsonObject.optString("InstitutionName");
        this.availableFromDate = Utils.ParseJSONDate(jsonObject.optString("AvailableFromDate"));
        this.availableToDate = Utils.ParseJSONDate(jsonObject.optString("AvailableToDate"));
        // A missing or non-numeric value yields NaN, not 0, so every comparison against this
        // distance is false.
        this.distanceFromChildHomeInKilometers = jsonObject.optDouble("DistanceFromChildInKilometers");
        this.latitude = jsonObject.optString("Latitude");
        this.longitude = jsonObject.optString("Longitude");
        this.distanceCalculated = jsonObject.optBoolean("DistanceCalculated");
        this.address = jsonObject.optString("Address");
        this.streetViewImageSource = jsonObject.optString("StreetViewImageSource");
        this.streetViewLink = jsonObject.optString("StreetViewLink");
    }

    /**
     * Reads in the order writeToParcel wrote: an int, a string, two serialized dates, a double,
     * two strings, a boxed boolean, then three strings.
     */
    public Offer(Parcel in) {
        this.institutionObjectId = in.readInt();
        this.institutionName = in.readString();
        this.availableFromDate = (Date) in.readSerializable();
        this.availableToDate = (Date) in.readSerializable();
        this.distanceFromChildHomeInKilometers = in.readDouble();
        this.latitude = in.readString();
        this.longitude = in.readString();
        // The cast and unboxing rely on writeToParcel boxing a primitive boolean, so the value
        // read here is never null.
        this.distanceCalculated = (Boolean) in.readValue(null);
        this.address = in.readString();
        this.streetViewImageSource = in.readString();
        this.streetViewLink = in.readString();
    }

    /**
     * Static, as the Android Parcelable lookup expects, so lists of offers can be read back.
     */
    public static final Parcelable.Creator<Offer> CREATOR = new Parcelable.Creator<Offer>() {
        // Delegates to the Parcel constructor, so the read order there governs reconstruction.
        @Override
        public Offer createFromParcel(Parcel source) {
            return new Offer(source);
        }

        // Returns an array of nulls of the requested size for the framework to fill.
        @Override
        public Offer[] newArray(int size) {
            return new Offer[size];
        }
    };
}
