package com.welroro.weatherinformation;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Fetches the current weather from the service at the "weather_url" setting, in the units chosen
 * under "metric_system".
 */
public class WeatherHttpClient {

    /** Returns the reply, the error text on an error status, or "" when the service can't be reached. */
    public String getWeatherData(String query, Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String base_url = sp.getString("weather_url", context.getString(R.string.weather_url));
        String units = sp.getString("metric_system", "0").equalsIgnoreCase("0") ? "imperial" : "metric";
        HttpURLConnection connection = null;
        try {
            URL url = new URL(base_url + "?q=" + URLEncoder.encode(query, "UTF-8") + "&units=" + units);
            connection = (HttpURLConnection) url.openConnection();
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; in != null && (n = in.read(chunk)) != -1; ) {
                buffer.write(chunk, 0, n);
            }
            return buffer.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}
