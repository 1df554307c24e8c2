package com.welroro.weatherinformation;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The README's start, not run by the tests: starts the weather stand-in from stubs/, runs
 * MainActivity under Robolectric and plays the device from its arguments only,
 * LATITUDE LONGITUDE LOCALITY COUNTRY_CODE METRIC_SYSTEM: it grants the location permission when
 * asked, gives one network location fix, has the geocoder find the locality there, and prints the
 * text of the screen's fields.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartApp.DeviceGeocoder.class)
public class StartApp {

    public static void main(String[] args) {
        System.setProperty("start.args", String.join("\n", args));
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The device's geocoder: finds the address that the host put here. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        static List<Address> addresses = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return addresses;
        }
    }

    /** Starts java stubs/WeatherServer.java on a free port and returns it; its first line is its address. */
    static Process startStub(Context context) throws IOException {
        Process stub = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/WeatherServer.java", "0").redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String url = new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("weather_url", url).commit();
        return stub;
    }

    /** Gives one location fix from the provider; the weather task runs at once, on this thread. */
    static void giveFix(Context context, String provider, double latitude, double longitude) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Location fix = new Location(provider);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Address address(String locality, String countryCode) {
        Address address = new Address(Locale.getDefault());
        address.setLocality(locality);
        address.setCountryCode(countryCode);
        return address;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void start() throws Exception {
        String[] args = System.getProperty("start.args").split("\n");
        Context context = RuntimeEnvironment.getApplication();
        Process stub = startStub(context);
        try {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("metric_system", args[4]).commit();
            shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                    .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
            DeviceGeocoder.addresses.add(address(args[2], args[3]));
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
            giveFix(context, LocationManager.NETWORK_PROVIDER, Double.parseDouble(args[0]), Double.parseDouble(args[1]));
            for (int id : new int[]{R.id.tv_city_name, R.id.tv_temperature, R.id.tv_pressure, R.id.tv_humidity,
                    R.id.tv_textual_weather, R.id.tv_windspeed, R.id.tv_sunrise, R.id.tv_sunset}) {
                System.out.println(text(activity, id));
            }
        } finally {
            stub.destroy();
        }
    }
}
