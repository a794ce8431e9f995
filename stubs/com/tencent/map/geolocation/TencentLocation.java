/*
 * Stand-in for the location SDK's TencentLocation (com.tencent.map.geolocation): one fix from the
 * platform's LocationManager, with the address the platform's Geocoder gives for it (empty
 * strings where it gives none).
 */
package com.tencent.map.geolocation;

import android.location.Address;
import android.location.Location;

public class TencentLocation {

    private final double latitude;
    private final double longitude;
    private String nation = "";
    private String province = "";
    private String city = "";
    private String district = "";
    private String town = "";
    private String village = "";
    private String street = "";
    private String streetNo = "";
    private String name = "";
    private String address = "";

    TencentLocation(Location location, Address place) {
        latitude = location == null ? 0 : location.getLatitude();
        longitude = location == null ? 0 : location.getLongitude();
        if (place != null) {
            nation = text(place.getCountryName());
            province = text(place.getAdminArea());
            city = text(place.getLocality() != null ? place.getLocality() : place.getSubAdminArea());
            district = text(place.getSubLocality());
            street = text(place.getThoroughfare());
            streetNo = text(place.getSubThoroughfare());
            name = text(place.getFeatureName());
            address = place.getMaxAddressLineIndex() >= 0 ? text(place.getAddressLine(0)) : "";
        }
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getNation() {
        return nation;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getTown() {
        return town;
    }

    public String getVillage() {
        return village;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNo() {
        return streetNo;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
