/*
 * Holds the wind speed, in miles/hour or meter/sec by the requested units.
 */
package com.welroro.weatherinformation.model;

public class Wind {
    private float speed;

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }
}
