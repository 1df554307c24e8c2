package com.welroro.weatherinformation.model;

/**
 * The weather of one place. Every part is created up front, so a fresh Weather can be shown as it
 * is.
 */
public class Weather {
    public Location location = new Location();
    public CurrentCondition currentCondition = new CurrentCondition();
    public Temperature temperature = new Temperature();
    public Wind wind = new Wind();
}
