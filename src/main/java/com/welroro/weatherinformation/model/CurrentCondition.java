/*
 * Holds the condition part of a Weather reading: a condition id, its main text, a description,
 * pressure and humidity. The setters store values unchanged.
 */
package com.welroro.weatherinformation.model;

public class CurrentCondition {
    private int weatherId;
    private String condition;
    private String description;
    /**
     * Shown in hPa. After a failed fetch it stays 0, with humidity 0 and condition null, since
     * nothing sets them.
     */
    private int pressure;
    private int humidity;

    public void setWeatherId(int weatherId) {
        this.weatherId = weatherId;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPressure() {
        return pressure;
    }

    public void setPressure(int pressure) {
        this.pressure = pressure;
    }

    public int getHumidity() {
        return humidity;
    }

    public void setHumidity(int humidity) {
        this.humidity = humidity;
    }
}
