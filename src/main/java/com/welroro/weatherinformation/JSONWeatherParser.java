package com.welroro.weatherinformation;

import com.welroro.weatherinformation.model.Location;
import com.welroro.weatherinformation.model.Weather;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONWeatherParser {
    /**
     * Reads a current-weather JSON response into a Weather. The keys coord, sys, name, weather,
     * main and wind must all be present, or a JSONException is thrown with nothing returned.
     */
    public static Weather getWeather(String data) throws JSONException {
        //create the weather object
        Weather weather = new Weather();
        //create json object from raw data
        JSONObject jsonObject = new JSONObject(data);
        //parse necessary weather and location details from above JSONObject
        //create location object
        Location location = new Location();
        //Get JSONObject of coordinates
        JSONObject coordObj = jsonObject.getJSONObject("coord");
        // Coordinates arrive as doubles and are narrowed to float.
        location.setLattitude((float) coordObj.getDouble("lat"));
        location.setLongitude((float)coordObj.getDouble("lon"));
        //Get JSONObject of sys
        JSONObject sysObj = jsonObject.getJSONObject("sys");
        location.setCountry(sysObj.getString("country"));
        // Sunrise and sunset are Unix times in seconds; the caller multiplies by 1000 before
        // formatting.
        location.setSunrise(sysObj.getInt("sunrise"));
        location.setSunset(sysObj.getInt("sunset"));
        location.setCity(jsonObject.getString("name"));
        location.setCountry(sysObj.getString("country"));
        //set weather object's location
        weather.location = location;
        //get current condition of weather using weather array
        JSONObject weatherObj = jsonObject.getJSONArray("weather").getJSONObject(0);
        //obtain different conditions of weather and set it to current condition object
        weather.currentCondition.setWeatherId(weatherObj.getInt("id"));
        // Only the first entry of the weather array is read; an empty array throws.
        weather.currentCondition.setCondition(weatherObj.getString("main"));
        weather.currentCondition.setDescription(weatherObj.getString("description"));
        //get main data from above json object
        JSONObject mainObj = jsonObject.getJSONObject("main");
        //set different weather details to our weather object
        weather.currentCondition.setHumidity(mainObj.getInt("humidity"));
        weather.currentCondition.setPressure(mainObj.getInt("pressure"));
        // Temperatures are stored in whatever unit the response uses; no conversion happens here.
        weather.temperature.setMax_temp((float)mainObj.getDouble("temp_max"));
        weather.temperature.setMin_temp((float)mainObj.getDouble("temp_min"));
        weather.temperature.setTemp((float)mainObj.getDouble("temp"));
        //get wind details from JSON object
        JSONObject windObj = jsonObject.getJSONObject("wind");
        //set wind details to our weather object
        weather.wind.setSpeed((float) windObj.getDouble("speed"));
        //Return weather after all the setting
        return weather;
    }
}
