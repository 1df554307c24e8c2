/*
 * Drives MainActivity under Robolectric against the stub weather server. Each test opens the
 * activity through start(), feeds fixes with giveFix, which runs the weather task at once, and
 * reads every field with screen(). Before each test, setUp points weather_url at the stub, leaves
 * units unset and makes the geocoder find Paris, FR, so every test begins from the same state.
 */
package com.welroro.weatherinformation;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static com.welroro.weatherinformation.StartApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.ListPreference;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartApp.DeviceGeocoder.class)
public class MainActivityTest {
    private static final String[] FINE = {Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * The screen before any weather arrives: the Refresh and Settings fields, then eight empty
     * fields.
     */
    private static final String BLANK = "Refresh\nSettings\n\n\n\n\n\n\n\n\n";
    /**
     * Sun times change daily, so only the hh:mm shape is checked, and sunrise must fall in the
     * morning.
     */
    private static final String SUN = "sunrise: \\d\\d:\\d\\d AM\nsunset: \\d\\d:\\d\\d [AP]M\n";

    @BeforeClass
    public static void startStandIn() throws Exception {
        startStub();
    }

    @Before
    public void setUp() {
        // Null leaves metric_system unset, so WeatherHttpClient falls back to "0" and asks for
        // imperial units.
        settings(url, null);
        DeviceGeocoder.finds("Paris", "FR");
    }

    /**
     * Providers and the permission are set before setupActivity because the activity checks them
     * while starting. Without the permission it asks at once, and with every provider off it shows
     * the location dialog.
     */
    private MainActivity start(boolean permission, boolean network, boolean gps) {
        shadowOf(locationManager()).setProviderEnabled(NETWORK_PROVIDER, network);
        shadowOf(locationManager()).setProviderEnabled(GPS_PROVIDER, gps);
        if (permission)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FINE);
        return Robolectric.setupActivity(MainActivity.class);
    }

    @Test
    public void startShowsTheScreenAndAsksForThePermission() {
        MainActivity activity = start(false, true, true);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(731, request.requestCode);
        assertArrayEquals(FINE, request.requestedPermissions);
        assertTrue(activity.getSupportActionBar().isShowing());
        // Without the permission, a fix leaves every field empty.
        giveFix(NETWORK_PROVIDER, 48.85, 2.35);
        assertEquals(BLANK, screen(activity));
    }

    @Test
    public void permissionAnswers() {
        MainActivity activity = start(false, false, false);
        String toast = "Location permissions are required to get the accurate weather information";
        activity.onRequestPermissionsResult(731, FINE, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // Cleared so the next assertion proves that the empty result toasts too.
        ShadowToast.reset();
        activity.onRequestPermissionsResult(731, new String[0], new int[0]);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // Every provider is off here, so granting leads straight to the dialog asking to turn
        // location on.
        activity.onRequestPermissionsResult(731, FINE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void startWithThePermissionShowsTheWeatherOfTheNetworkFixOrElseGps() {
        MainActivity activity = start(true, true, true);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // A GPS fix changes nothing while the network provider is enabled; only the network fix
        // fills the screen.
        giveFix(GPS_PROVIDER, 48.85, 2.35);
        assertEquals(BLANK, screen(activity));
        giveFix(NETWORK_PROVIDER, 48.85, 2.35);
        String paris = screen(activity);
        // Units are imperial here: 15 ℃ shows as 59 ℉, and 4.12 m/s × 3600 / 1609.344 ≈ 9.22
        // miles/hour, matching the metric test's values.
        assertTrue(paris.matches("Refresh\nSettings\nParis\n59 ℉\npressure: 1016 hPa\nhumidity: 72 %\n"
                + "condition: Clouds\nwind speed: 9.22 miles/hour\n" + SUN));
        // With the network off, the refresh falls back to GPS, and because the geocoder finds no
        // address, that fix leaves the Paris screen as it was.
        shadowOf(locationManager()).setProviderEnabled(NETWORK_PROVIDER, false);
        DeviceGeocoder.addresses = List.of();
        activity.findViewById(R.id.tv_refresh).performClick();
        giveFix(GPS_PROVIDER, 51.5, -0.12);
        assertEquals(paris, screen(activity));
        DeviceGeocoder.finds("London", "GB");
        activity.findViewById(R.id.tv_refresh).performClick();
        giveFix(GPS_PROVIDER, 51.5, -0.12);
        assertTrue(screen(activity).startsWith("Refresh\nSettings\nLondon\n52 ℉\npressure: 1011 hPa\n"));
    }

    @Test
    public void locationOffAsksToTurnItOn() {
        MainActivity activity = start(true, false, false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the button click posted to the main thread before its result is checked.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next.intent.getAction());
        // Location settings open for result with code 1, the same code the Settings field uses.
        assertEquals(1, next.requestCode);
        start(true, false, false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Unable to get your location details.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsChooseTheUnitsOfTheNextRefresh() {
        MainActivity activity = start(true, true, false);
        activity.findViewById(R.id.tv_settings).performClick();
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(1, next.requestCode);
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        ListPreference units = (ListPreference) Robolectric.setupActivity(SettingsActivity.class).findPreference("metric_system");
        assertEquals("0", units.getValue());
        // Writes "1" to metric_system, so the next fetch asks for metric units. No refresh is
        // needed, since the first network fix does the fetch.
        units.setValue("1");
        giveFix(NETWORK_PROVIDER, 48.85, 2.35);
        assertTrue(screen(activity).matches("(?s).*\n15 ℃\n.*\nwind speed: 4.12 meter/sec\n.*"));
    }

    @Test
    public void failedFetchShowsTheInitialValues() {
        // The fetch for this place yields no weather, so the screen keeps a fresh Weather's
        // defaults beside the geocoded city.
        DeviceGeocoder.finds("Atlantis", "XX");
        MainActivity activity = start(true, true, false);
        giveFix(NETWORK_PROVIDER, 0, 0);
        String initial = "pressure: 0 hPa\nhumidity: 0 %\ncondition: null\nwind speed: 0.0 ";
        assertTrue(screen(activity).matches("Refresh\nSettings\nAtlantis\n0 ℉\n" + initial + "miles/hour\n" + SUN));
        // The fetch to port 1 fails and WeatherHttpClient returns an empty string, yet the unit
        // labels still follow the "1" setting, so they don't come from the reply.
        settings("http://127.0.0.1:1/data/2.5/weather", "1");
        DeviceGeocoder.finds("Paris", "FR");
        activity.findViewById(R.id.tv_refresh).performClick();
        giveFix(NETWORK_PROVIDER, 48.85, 2.35);
        assertTrue(screen(activity).matches("Refresh\nSettings\nParis\n0 ℃\n" + initial + "meter/sec\n" + SUN));
    }

    @Test
    public void parserNeedsEveryPartOfTheReply() throws JSONException {
        String reply = new WeatherHttpClient().getWeatherData("Paris, FR", RuntimeEnvironment.getApplication());
        assertEquals(1016, JSONWeatherParser.getWeather(reply).currentCondition.getPressure());
        // Each top-level key is removed from a fresh copy, one at a time, and any single missing
        // key must make getWeather throw JSONException.
        for (String key : new String[]{"coord", "sys", "name", "weather", "main", "wind"}) {
            JSONObject broken = new JSONObject(reply);
            broken.remove(key);
            assertThrows(key, JSONException.class, () -> JSONWeatherParser.getWeather(broken.toString()));
        }
    }
}
