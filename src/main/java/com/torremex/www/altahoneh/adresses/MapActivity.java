/*
 * Lets the user choose a location on a map and returns the camera target's latitude, longitude and
 * reverse-geocoded address to the caller. onCreate reads the optional "Edit" extras and builds the
 * views, and setUpMap waits for the map; once it is ready it asks for location permission or moves
 * the camera to the device's position, then registers onCameraIdle. Each time the camera settles,
 * onCameraIdle queues a geocode on a single-thread executor; getCompleteAddressString stores the
 * result in globalAddressStr and the label is updated on the UI thread. The select button returns
 * the current camera target with the last geocoded address, and the lifecycle overrides forward
 * each call to the MapView.
 */
package com.torremex.www.altahoneh.adresses;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.torremex.www.altahoneh.BaseActivity;
import com.torremex.www.altahoneh.R;
import com.torremex.www.altahoneh.utils.GPSTracker;
import com.torremex.www.altahoneh.utils.GlobalConstants;
import com.torremex.www.altahoneh.utils.UiConstants;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MapActivity extends BaseActivity implements GoogleMap.OnCameraIdleListener {

    /**
     * Request code for the location permission; the location settings screen uses 1 instead.
     */
    private static final int REQUEST_CODE = 17;
    private boolean isEdit;
    /**
     * Both stay 0.0 when there are no saved coordinates, and a latitude of 0.0 is read as "none"
     * when the map opens.
     */
    private double latitudeEdit, longitudeEdit;
    /**
     * Written on the geocoding thread and read on the main thread in clickedSelect, so it is
     * volatile.
     */
    private volatile String globalAddressStr;
    private GoogleMap map;
    private MapView mapView;
    private GPSTracker gps;
    private Button selectButton;
    private TextView AddressTextView;
    private String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    // Geocodes one camera position at a time, in the order the camera settled.
    private final ExecutorService geocoding = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent.hasExtra("Edit")) {
            isEdit = true;

            // The literal string "null" means the caller has no saved coordinates; with "Edit"
            // present the "Latitude" extra must exist, and "Longitude" is parsed without a check
            // of its own.
            if (!intent.getStringExtra("Latitude").equals("null")) {
                latitudeEdit = Double.parseDouble(intent.getStringExtra("Latitude"));
                longitudeEdit = Double.parseDouble(intent.getStringExtra("Longitude"));
            }
        } else {
            isEdit = false;
        }

        initUI();
        // Must follow setContentView in initUI and come before setUpMap calls getMapAsync.
        mapView.onCreate(savedInstanceState);
        setUpMap();
    }

    @Override
    public void onCameraIdle() {

        // Runs after every pan or zoom settles. The Geocoder can block until it answers, so it is
        // called off the main thread and the label is set once it has answered.
        final CameraPosition cameraPosition = map.getCameraPosition();

        geocoding.execute(new Runnable() {
            @Override
            public void run() {
                // The camera position was read on the main thread before queueing, because
                // GoogleMap may only be used there; the worker only uses the copied target.
                final String address = getCompleteAddressString(cameraPosition.target.latitude, cameraPosition.target.longitude);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Results are posted in the order the camera settled, so after several
                        // quick pans the label ends on the last position's address.
                        AddressTextView.setText(address);
                    }
                });
            }
        });
    }

    private void initUI() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_map);
        initControls();
        materialMenu = new MaterialMenuDrawable(this, UiConstants.Colors.colorWhite, MaterialMenuDrawable.Stroke.THIN);
        // The arrow is mirrored for Arabic and unmirrored for English; any other language keeps
        // the drawable's default.
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar")) {
                materialMenu.setRTLEnabled(true);
            } else if (GlobalConstants.UserLanguage.equals("en")) {
                materialMenu.setRTLEnabled(false);
            }
        }
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), R.string.SelectAddress_st, null);
        // Leaving by the toolbar arrow sets no result, so the caller receives RESULT_CANCELED.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initControls() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mapView = (MapView) findViewById(R.id.map);
        AddressTextView = (TextView) findViewById(R.id.AddressTextView);
        selectButton = (Button) findViewById(R.id.selectButton);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickedSelect();
            }
        });
    }

    // Making Google Map
    private void setUpMap() {
        // Runs again after a permission grant or a return from location settings, so a fresh
        // GPSTracker and map callback are made each time.
        gps = new GPSTracker(MapActivity.this);


        // A failure here is ignored and the map is still requested below.
        try {
            MapsInitializer.initialize(this);
        } catch (Exception e) {
        }

        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        // Only SUCCESS loads the map; every other result shows a toast and leaves map null, so the
        // select button does nothing.
        switch (result) {
            case ConnectionResult.SUCCESS:
                if (mapView != null) {

                    mapView.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {

                            map = googleMap;
                            map.getUiSettings().setMapToolbarEnabled(false);

                            try {


                                // Moves the Google watermark from bottom-start to top-start by
                                // clearing the bottom and left rules; if the tagged view is
                                // missing or its params are not RelativeLayout params, the
                                // exception is ignored and the default placement stays.
                                View watermark = mapView.findViewWithTag("GoogleWatermark");
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) watermark.getLayoutParams();

                                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                                params.addRule(RelativeLayout.ALIGN_PARENT_START, 0);
                                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                                params.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);

                                watermark.setLayoutParams(params);

                            } catch (Exception e) {
                            }
                            // Runtime permission checks apply only above API 22; older versions
                            // take the branch below, where the permission is granted at install.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                                if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) !=
                                        PackageManager.PERMISSION_GRANTED) {
                                    // The rest of this pass skips the camera move;
                                    // onRequestPermissionsResult calls setUpMap again once the
                                    // user answers.
                                    requestPermissions(permissions, REQUEST_CODE);
                                } else {

                                    // With location turned off, the settings dialog is shown and
                                    // the camera is not moved.
                                    if (!gps.canGetLocation()) {
                                        showSettingsAlert();
                                    } else {
                                        map.setMyLocationEnabled(true);
                                        map.getUiSettings().setMyLocationButtonEnabled(true);
                                        // A 0.0, 0.0 fix from GPSTracker is treated as no fix, and
                                        // the best last known location is used instead; both paths
                                        // zoom to level 15.
                                        if (gps.getLatitude() == 0.0 && gps.getLongitude() == 0.0) {
                                            try {
                                                Location locationFiner = getLastKnownLocation();

                                                if (locationFiner != null) {
                                                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(locationFiner.getLatitude(), locationFiner.getLongitude()), 15);
                                                    map.animateCamera(cameraUpdate);
                                                }
                                            } catch (NullPointerException ignored) {

                                            }
                                        } else {
                                            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(gps.getLatitude(), gps.getLongitude()), 15);
                                            map.animateCamera(cameraUpdate);
                                        }
                                    }
                                }
                            } else {

                                if (!gps.canGetLocation()) {
                                    showSettingsAlert();
                                } else {
                                    map.setMyLocationEnabled(true);
                                    map.getUiSettings().setMyLocationButtonEnabled(true);
                                    if (gps.getLatitude() == 0.0 && gps.getLongitude() == 0.0) {
                                        try {
                                            Location locationFiner = getLastKnownLocation();

                                            if (locationFiner != null) {
                                                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(locationFiner.getLatitude(), locationFiner.getLongitude()), 15);
                                                map.animateCamera(cameraUpdate);
                                            }
                                        } catch (NullPointerException ignored) {

                                        }
                                    } else {
                                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(gps.getLatitude(), gps.getLongitude()), 15);
                                        map.animateCamera(cameraUpdate);
                                    }
                                }
                            }


                            // Registered in every path once the map is ready, including when
                            // permission is still being requested.
                            map.setOnCameraIdleListener(MapActivity.this);

                            // Runs after the device-location move, so when editing the camera ends
                            // on the saved point.
                            if (isEdit) {
                                if (latitudeEdit != 0.0) {
                                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(latitudeEdit,
                                            longitudeEdit), 15);
                                    map.animateCamera(cameraUpdate);
                                }
                            }
                        }
                    });
                }
                break;
            // Each unusable Play services state shows a toast and loads no map.
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                Toast.makeText(
                        this,
                        "UPDATE REQUIRED",
                        Toast.LENGTH_SHORT).show();
                break;
            case ConnectionResult.SERVICE_MISSING:
                Toast.makeText(this, "SERVICE MISSING", Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(this, getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();
        }
    }

    private void clickedSelect() {
        // Until the map is ready (or when it never is) there is no point to return.
        if (map == null) {
            return;
        }

        Intent returnIntent = new Intent();
        // Coordinates are sent as strings, e.g. a latitude of 31.95 becomes "31.95", matching how
        // this activity reads its own Edit extras.
        returnIntent.putExtra("Latitude", "" + map.getCameraPosition().target.latitude);
        returnIntent.putExtra("Longitude", "" + map.getCameraPosition().target.longitude);
        // Before any geocode has finished the field is null, which "" + turns into the text
        // "null".
        returnIntent.putExtra("GlobalAddress", "" + globalAddressStr);
        setResult(AppCompatActivity.RESULT_OK, returnIntent);
        finish();

    }


    @Override
    public void onResume() {
        // The MapView only draws and updates while it receives the activity's lifecycle calls.
        mapView.onResume();
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Stops the worker and interrupts any queued geocodes so they do not outlive the activity.
        geocoding.shutdownNow();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A cancelled request gives empty result arrays, which falls into the denied branch.
        if (requestCode == REQUEST_CODE) {
            // Note: If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setUpMap();
            } else {
                Toast.makeText(this, "PERMISSION_DENIED", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside: Settings opens the location settings, and
     * cancel closes this activity with no result.
     */
    public void showSettingsAlert() {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.EnableGPS_st)
                .content(R.string.GPSSittings_st)
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .negativeColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.Settings_st)
                .negativeText(R.string.cancel_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // Request code 1 is matched in onActivityResult, which calls setUpMap
                        // again whether or not location was turned on.
                        startActivityForResult(intent, 1);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                        finish();
                    }
                }).cancelable(false).show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) { // back from the location settings screen
            setUpMap();
        }
    }


    /**
     * Picks the fix with the smallest accuracy radius among enabled providers, e.g. a 40 m network
     * fix loses to an 8 m GPS fix; returns null when no provider has one.
     */
    private Location getLastKnownLocation() {
        LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {

            // If neither location permission is granted, every provider is skipped and null is
            // returned.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                Location location = locationManager.getLastKnownLocation(provider);
                if (location == null) {
                    continue;
                }
                if (bestLocation == null || location.getAccuracy() < bestLocation.getAccuracy()) {
                    bestLocation = location;
                }
            }

        }
        return bestLocation;
    }

    /**
     * Runs on the geocoding thread; builds the first address line plus the sub-locality when it is
     * not null, "null" or empty, e.g. "Line A" and "Sub B" give "Line A Sub B". No results give
     * "No Address", and any exception leaves the empty string.
     */
    private String getCompleteAddressString(double latitude, double longitude) {
        String address = "";
        try {
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses.size() >= 1) {
                address = "" + addresses.get(0).getAddressLine(0);

                if (addresses.get(0).getSubLocality() != null) {
                    if (!addresses.get(0).getSubLocality().equals("null")) {
                        if (!addresses.get(0).getSubLocality().matches("")) {
                            address += " " + addresses.get(0).getSubLocality();
                        }
                    }
                }
            } else {
                address = "No Address";
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        // Stored on every call, even when the result is empty, so clickedSelect returns whatever
        // the latest finished geocode produced.
        globalAddressStr = address;
        return address;
    }

}
