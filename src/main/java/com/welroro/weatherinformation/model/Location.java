/*
 * Holds where a reading applies: latitude, longitude, country, city, and the day's sunrise and
 * sunset. Of these, only the two sun times have getters.
 */
package com.welroro.weatherinformation.model;

public class Location {
    private float lattitude;
    private float longitude;
    private String country;
    private String city;
    // Unix times in seconds
    private long sunrise;
    private long sunset;

    /**
     * Stored as given, with no range check, so any float is accepted.
     */
    public void setLattitude(float lattitude) {
        this.lattitude = lattitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public long getSunrise() {
        return sunrise;
    }

    public void setSunrise(long sunrise) {
        this.sunrise = sunrise;
    }

    public long getSunset() {
        return sunset;
    }

    public void setSunset(long sunset) {
        this.sunset = sunset;
    }
}
