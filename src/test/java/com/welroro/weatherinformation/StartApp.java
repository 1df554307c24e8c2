package com.welroro.weatherinformation;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The README's start, which the test command leaves out: the stand-in, MainActivity, and the device
 * played from -Dstart=LATITUDE,LONGITUDE,LOCALITY,COUNTRY_CODE,METRIC_SYSTEM (permission granted
 * when asked, one network fix, geocoded to the locality). It prints the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartApp.DeviceGeocoder.class)
public class StartApp {
    static String url;

    /** The device's geocoder: it finds the addresses put here. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        static List<Address> addresses;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return addresses;
        }

        static void finds(String locality, String countryCode) {
            Address address = new Address(Locale.getDefault());
            address.setLocality(locality);
            address.setCountryCode(countryCode);
            addresses = List.of(address);
        }
    }

    /** Starts java stubs/WeatherServer.java on a free port, till this JVM ends; it prints its address. */
    static void startStub() throws IOException {
        Process stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/WeatherServer.java", "0").redirectError(ProcessBuilder.Redirect.INHERIT).start();
        Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
        url = new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
    }

    /** Sets weather_url and metric_system (null leaves it unset). */
    static void settings(String weatherUrl, String metricSystem) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("weather_url", weatherUrl).putString("metric_system", metricSystem).commit();
    }

    static LocationManager locationManager() {
        return RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
    }

    /** One location fix from the provider; the weather task then runs at once, on this thread. */
    static void giveFix(String provider, double latitude, double longitude) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Location fix = new Location(provider);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf(locationManager()).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of every field on the screen, one a line. */
    static String screen(Activity activity) {
        ViewGroup fields = (ViewGroup) activity.findViewById(R.id.tv_refresh).getParent();
        StringBuilder screen = new StringBuilder();
        for (int i = 0; i < fields.getChildCount(); i++) {
            screen.append(((TextView) fields.getChildAt(i)).getText()).append('\n');
        }
        return screen.toString();
    }

    @Test
    public void start() throws Exception {
        String[] args = System.getProperty("start").split(",");
        startStub();
        settings(url, args[4]);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        DeviceGeocoder.finds(args[2], args[3]);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        giveFix(LocationManager.NETWORK_PROVIDER, Double.parseDouble(args[0]), Double.parseDouble(args[1]));
        System.out.print(screen(activity));
    }
}
