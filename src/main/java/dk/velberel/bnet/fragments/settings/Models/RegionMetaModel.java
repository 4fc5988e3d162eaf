/*
 * Carries the display data for one monitored region, either a beacon or a geofence: its name, an
 * identifier, its coordinates and its last enter, exit and notification times. The constructor
 * sets only the kind, the name and the identifier. Dates and coordinates are filled in afterwards
 * through the setters.
 */
package dk.velberel.bnet.fragments.settings.Models;

import java.util.Date;

public class RegionMetaModel {

    public String customIdentifier;
    public String regionName;
    /**
     * The three dates stay null until set; the list adapter shows its no-information text for any
     * null date.
     */
    public Date dateEnterRegion;
    public Date dateExitRegion;
    public Date dateLastNotification;
    /**
     * Coordinates default to 0.0 and are only read by the adapter for non-beacon regions, to build
     * a map link.
     */
    public double latitude;
    public double longitude;
    public boolean isBeacon;

    public RegionMetaModel(boolean isBeacon, final String regionName, String identifier) {
        this.isBeacon = isBeacon;
        this.regionName = regionName;
        this.customIdentifier = identifier;
    }

    public String getCustomIdentifier() {
        return customIdentifier;
    }

    public Date getDateEnterRegion() {
        return dateEnterRegion;
    }

    public Date getDateExitRegion() {
        return dateExitRegion;
    }

    public Date getDateLastNotification() {
        return dateLastNotification;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getRegionName() {
        return regionName;
    }

    public boolean isBeacon() {
        return isBeacon;
    }

    public void setBeacon(boolean beacon) {
        isBeacon = beacon;
    }

    public void setCustomIdentifier(String customIdentifier) {
        this.customIdentifier = customIdentifier;
    }

    public void setDateEnterRegion(Date dateEnterRegion) {
        this.dateEnterRegion = dateEnterRegion;
    }

    public void setDateExitRegion(Date dateExitRegion) {
        this.dateExitRegion = dateExitRegion;
    }

    public void setDateLastNotification(Date dateLastNotification) {
        this.dateLastNotification = dateLastNotification;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }
}
