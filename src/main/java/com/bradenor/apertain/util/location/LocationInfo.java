/*
 * Holds five text parts of a place (locality, city, state, country and zip code) as a plain
 * mutable value: the constructor sets all five at once, and each getter or setter reads or
 * replaces one field with no checks or conversion.
 */
package com.bradenor.apertain.util.location;

public class LocationInfo {

    /**
     * The empty-string defaults are overwritten by the only constructor, so any field is null
     * whenever null is passed in or set later.
     */
    private String localeLocality = "";

    private String localeCity = "";

    private String localeState = "";

    private String localeCountry = "";

    private String zipCode = "";

    public LocationInfo(String localeLocality, String localeCity, String localeState,
            String localeCountry, String zipCode) {
        this.localeLocality = localeLocality;
        this.localeCity = localeCity;
        this.localeState = localeState;
        this.localeCountry = localeCountry;
        this.zipCode = zipCode;
    }

    public String getLocaleLocality() {
        return localeLocality;
    }

    public String getLocaleCity() {
        return localeCity;
    }

    public String getLocaleState() {
        return localeState;
    }

    public String getLocaleCountry() {
        return localeCountry;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setLocaleLocality(String localeLocality) {
        this.localeLocality = localeLocality;
    }

    public void setLocaleCity(String localeCity) {
        this.localeCity = localeCity;
    }

    public void setLocaleState(String localeState) {
        this.localeState = localeState;
    }

    public void setLocaleCountry(String localeCountry) {
        this.localeCountry = localeCountry;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }
}
