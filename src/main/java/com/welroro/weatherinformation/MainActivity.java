/*
 * Finds the device's location, turns it into a city and country code, then fetches and shows the
 * current weather for that place. Startup asks for fine-location permission, and a grant, whether
 * already held or given in reply, leads to provider selection in getLocationMgr. getLocation
 * requests one location fix. Its listener reverse-geocodes the fix and hands the city to
 * setCityExecute, which starts JSONWeatherTask. That task downloads and parses the weather off the
 * main thread, then fills the text views using the unit choice stored in shared preferences.
 */
package com.welroro.weatherinformation;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welroro.weatherinformation.model.Weather;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class MainActivity extends AppCompatActivity {

    private final String TAG = MainActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //getting refresh button and set on click listener on it
        TextView refresh = findViewById(R.id.tv_refresh);
        // Refresh re-enters at provider selection rather than at the permission step, but
        // getLocation still checks the permission before asking for a fix.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getLocationMgr();
            }
        });

        //getting settings button and set on click listener on it
        TextView settings = findViewById(R.id.tv_settings);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent isettings = new Intent(MainActivity.this,SettingsActivity.class);
                // Request code 1 is also used when the system location settings screen is opened
                // from the GPS dialog.
                startActivityForResult(isettings,1);
            }
        });

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Starts the whole lookup chain on launch; a denied permission stops it with a toast until
        // refresh is tapped.
        getLocationPermissions();

    }

    /**
     * The network provider is preferred, and GPS is tried only when it is disabled. If both are
     * off, a dialog is shown and no location is requested in this call.
     */
    private void getLocationMgr()    {
        final LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if(isNetworkEnabled)    {
            getLocation(locationManager, LocationManager.NETWORK_PROVIDER);
        }else {
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!isGPSEnabled)  {
                //ask the user to enable GPS
                final AlertDialog GPSDialog = new AlertDialog.Builder(MainActivity.this).create();
                GPSDialog.setTitle("GPS Disabled");
                GPSDialog.setMessage("GPS Service is disabled. Would you like to enable it now?");
                GPSDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // This only opens the settings screen; this method does not run again when
                        // the user returns.
                        startActivityForResult(intent,1);
                    }
                });
                GPSDialog.setButton(DialogInterface.BUTTON_NEUTRAL,"No",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(MainActivity.this, "Unable to get your location details.", Toast.LENGTH_SHORT).show();
                    }
                });
                GPSDialog.show();
            }
            else
                getLocation(locationManager,LocationManager.GPS_PROVIDER);
        }
    }

    /**
     * Request code shared by both permission requests so onRequestPermissionsResult can recognise
     * the reply.
     */
    private static final int MY_PERM_FINE_LOCATION = 731;

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean is_permission_accepted = false;
        // Replies with any other request code fall through the switch and are ignored.
        switch (requestCode)    {
            case MY_PERM_FINE_LOCATION:
                // Only the first result is read because exactly one permission is requested. An
                // empty array, which Android returns when the request is interrupted, counts as a
                // denial.
                is_permission_accepted = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
                getPermissionResult(is_permission_accepted);
        }
    }

    public void getPermissionResult(boolean is_permission_accepted) {
        if(is_permission_accepted)  {
            getLocationMgr();
        } else
            Toast.makeText(this, "Location permissions are required to get the accurate weather information", Toast.LENGTH_LONG).show();
    }

    /**
     * The permission is checked again here because refresh reaches this method without going
     * through the startup check. When permission is missing, no fix is requested now; a later
     * grant runs getLocationMgr again, so the provider is re-chosen.
     */
    public void getLocation(final LocationManager locationManager, final String provider_name)   {
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission for Location access.
            // ask permission from user
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERM_FINE_LOCATION);
        }   else    {
            //permission was checked above
            @SuppressLint("MissingPermission") LocationListener locationListener = new LocationListener()   {
                @Override
                public void onLocationChanged(android.location.Location location) {
                    Geocoder geocoder = new Geocoder(MainActivity.this, Locale.getDefault());
                    try {
                        // At most one address is requested. An IOException, for example when the
                        // geocoding service is unreachable, is only printed, so the screen keeps
                        // its old values.
                        List<Address> addresses = geocoder.getFromLocation(location.getLatitude(),location.getLongitude(),1);
                        // An empty result list also leaves the screen unchanged.
                        if(addresses.size() > 0)    {
                            setCityExecute(addresses.get(0).getLocality(),addresses.get(0).getCountryCode());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onStatusChanged(String s, int i, Bundle bundle) {
                }
                @Override
                public void onProviderEnabled(String s) {
                }
                @Override
                public void onProviderDisabled(String s) {
                }
            };
            // The listener receives a single fix and then stops. A null looper makes the callback
            // run on the calling thread's looper, which is the main thread here.
            locationManager.requestSingleUpdate(provider_name,locationListener,null);
        }
    }

    private void getLocationPermissions() {
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission for Location access.
            // ask permission from user
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERM_FINE_LOCATION);
        } else  {
            getPermissionResult(true);
        }
    }

    /**
     * The query combines the city and country code, for example "Paris" and "FR" become "Paris,
     * FR", while the label shows only the city. A new task is built on every call because an
     * AsyncTask instance can be executed only once.
     */
    private void setCityExecute(String city, String country_code)  {
        TextView et_city = findViewById(R.id.tv_city_name);

        String full_locality = city + ", " + country_code;

        et_city.setText(city);

        JSONWeatherTask task = new JSONWeatherTask();
        task.execute(full_locality);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean handle = true;
        // Unlike the settings button, the menu entry starts the settings screen without asking for
        // a result.
        switch (item.getItemId()) {
            case R.id.action_settings:
                Intent isettings = new Intent(MainActivity.this,SettingsActivity.class);
                startActivity(isettings);
                break;
            default:
                handle = super.onOptionsItemSelected(item);
        }
        return handle;
    }


    /**
     * The view fields are looked up through the outer activity when the task is constructed on the
     * main thread, so onPostExecute can write to them directly.
     */
    private class JSONWeatherTask extends AsyncTask<String, Void, Weather> {

        TextView temperature = findViewById(R.id.tv_temperature);
        TextView pressure = findViewById(R.id.tv_pressure);
        TextView humidity = findViewById(R.id.tv_humidity);
        TextView textual_condition = findViewById(R.id.tv_textual_weather);

        TextView wind_speed = findViewById(R.id.tv_windspeed);

        TextView sunrise = findViewById(R.id.tv_sunrise);
        TextView sunset = findViewById(R.id.tv_sunset);

        @Override
        protected Weather doInBackground(String... strings) {
            // If parsing throws, this freshly constructed Weather is returned unchanged, and
            // onPostExecute displays its default values.
            Weather  weather = new Weather();
            // strings[0] is the "city, country code" text built in setCityExecute.
            String weather_data =  new WeatherHttpClient().getWeatherData(strings[0], getApplicationContext());
            try {
                weather = JSONWeatherParser.getWeather(weather_data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return weather;
        }
        @Override
        protected void onPostExecute(Weather weather) {
            super.onPostExecute(weather);
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // A missing preference defaults to "0". "0" labels values as Fahrenheit and miles per
            // hour, and any other value labels them as Celsius and metres per second.
            String metric = sp.getString("metric_system","0");
            // The cast truncates toward zero: 72.9 shows as 72 and -3.7 shows as -3.
            temperature.setText( (int)weather.temperature.getTemp()  + (metric.equalsIgnoreCase("0")?  " ℉": " ℃"));
            pressure.setText("pressure: " + weather.currentCondition.getPressure() + " hPa");
            humidity.setText("humidity: " + weather.currentCondition.getHumidity() + " %");
            textual_condition.setText("condition: " + weather.currentCondition.getCondition());

            wind_speed.setText("wind speed: " + weather.wind.getSpeed() + (metric.equalsIgnoreCase("0")?  " miles/hour": " meter/sec"));

            sunrise.setText("sunrise: " + convertLongToTime(weather.location.getSunrise()));
            sunset.setText("sunset: " + convertLongToTime(weather.location.getSunset()));
        }

        /**
         * time is in seconds since the epoch, so it is multiplied by 1000 to get milliseconds. KK
         * gives the hour as 00–11, so 13:05 prints as "01:05 PM" and noon as "00:00 PM", in the
         * device's default time zone and locale.
         */
        public String convertLongToTime(long time) {
            Date date = new Date(time * 1000);
            SimpleDateFormat format = new SimpleDateFormat("KK:mm a");
            return format.format(date);
        }

    }

}
