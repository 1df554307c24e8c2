/*
 * Holds the current, minimum and maximum temperature in the unit the request asked for. Only the
 * current value can be read back.
 */
package com.welroro.weatherinformation.model;

public class Temperature {
    private float temp;
    private float min_temp;
    private float max_temp;

    public float getTemp() {
        return temp;
    }

    public void setTemp(float temp) {
        this.temp = temp;
    }

    public void setMin_temp(float min_temp) {
        this.min_temp = min_temp;
    }

    public void setMax_temp(float max_temp) {
        this.max_temp = max_temp;
    }
}
