/*
 * Shows a list of stores the user can pick before ordering. The list comes either from a JSON
 * array of nearby stores or from the built-in StoreConstants table. onCreate runs the permission
 * check and shows the built-in list. onResume registers a receiver for the NEW_LOCATIONS broadcast
 * and, once fine location is granted, connects a GoogleApiClient, reads the last known position
 * and starts GetLocationsAsyncTask. The "locations" extra of that broadcast goes to loadLocations,
 * which rebuilds the rows and a matching id list, so a tap can save the chosen store's phone and
 * id before QuickOrderActivity opens.
 */
package com.alronix.concierge.swdeligroup.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alronix.concierge.swdeligroup.MapLocationsActivity;
import com.alronix.concierge.swdeligroup.McalisterDeliApplication;
import com.alronix.concierge.swdeligroup.NormAppPreferencesEnum;
import com.alronix.concierge.swdeligroup.R;
import com.alronix.concierge.swdeligroup.controls.StoreLocationItem;
import com.alronix.concierge.swdeligroup.controls.StoreLocationListAdapter;
import com.alronix.concierge.swdeligroup.models.GetLocationsRequest;
import com.alronix.concierge.swdeligroup.models.NormLocation;
import com.alronix.concierge.swdeligroup.models.StoreConstants;
import com.alronix.concierge.swdeligroup.models.StoreLocation;
import com.alronix.concierge.swdeligroup.models.ValidateCustomerRequest;
import com.alronix.concierge.swdeligroup.tasks.GetLocationsAsyncTask;
import com.alronix.concierge.swdeligroup.tasks.ValidateUserAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class SelectLocationActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {
    /**
     * Counts OK taps on the old-version notice in onCreate; once it reaches requestedPermissions,
     * navigateOrderDetails runs.
     */
    int addedPermissions = 0;
    /**
     * Number of permissions found not granted in the latest checkPermission pass; reset to zero at
     * its start and read again in onRequestPermissionsResult.
     */
    int requestedPermissions = 0;
    StoreLocationListAdapter adapter;
    private final String TAG = "SelectLocationActivity";
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 1234;
    public SelectLocationActivity SelectActivity = null;
    /**
     * Rows backing the list view. Their order matches the locationIds list built in loadLocations,
     * so one row position indexes both.
     */
    public ArrayList<StoreLocationItem> StoreListViewValuesArr = new ArrayList<>();
    ListView list;
    public StringBuilder LOCATIONS;
    private GoogleApiClient mClient;
    private Location mLastLocation;
    /**
     * Intent action the receiver listens for; the store JSON travels in the "locations" string
     * extra.
     */
    public static final String NEW_LOCATIONS = "com.alronix.concierge.NEW_LOCATIONS";
    /**
     * Non-null only between onResume and onPause, so the null check in onResume never registers a
     * second receiver.
     */
    private LocationsBroadcastReceiver mLocationsBroadcastReceiver;
    /**
     * Static holder for the newline-joined addresses that mapButtonClick builds for the map
     * screen.
     */
    static String locationsstring;

    /**
     * Rebuilds the list from a JSON array of NormLocation, or from StoreConstants when the
     * response is null or parses to null. Each row gets a location id at the same index in
     * locationIds, and the click listener captures that list.
     */
    private void loadLocations(String response) {
        boolean gotLocations = false;
        final List<String> locationIds = new ArrayList<>();
        StoreListViewValuesArr.clear();
        // Shows an empty list before parsing, so the old rows are gone even if Gson throws on a
        // malformed response.
        list.setAdapter(new StoreLocationListAdapter(this, StoreListViewValuesArr.toArray(new StoreLocationItem[StoreListViewValuesArr.size()])));
        if (response != null) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.S+00:00").create();
            NormLocation[] locations = gson.fromJson(response, NormLocation[].class);
            if (locations != null) {
                gotLocations = true;
                for (NormLocation sItem : locations) {
                    double distance;
                    final String formattedAddress = this.getAddress(sItem);
                    String formattedDistance = "";
                    // A distance of zero or below leaves the column blank. For example, 3.456
                    // becomes "3.46 mi.", with the decimal separator taken from the device's
                    // default locale.
                    if (sItem.distance > 0) {
                        distance = sItem.distance;
                        formattedDistance = String.format("%.2f", distance) + " mi.";
                    }
                    StoreListViewValuesArr.add(new StoreLocationItem(sItem.label, formattedAddress, sItem.phone, formattedDistance));
                    locationIds.add(sItem.locationId);
                }
            }
        }
        // Fallback to the built-in stores. The ids come from the key set and the rows from the
        // values of the same map; an unmodified map walks both in the same order, which keeps
        // position i aligned.
        if (!gotLocations) {
            locationIds.addAll(StoreConstants.Locations().keySet());
            for (Object item : StoreConstants.Locations().values().toArray()) {
                StoreLocation sItem = (StoreLocation) item;
                final String formattedAddress = this.getAddress(sItem);
                StoreListViewValuesArr.add(new StoreLocationItem(sItem.name, formattedAddress, sItem.phone, ""));
            }
        }
        list.setAdapter(new StoreLocationListAdapter(this, StoreListViewValuesArr.toArray(new StoreLocationItem[StoreListViewValuesArr.size()])));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Saves the tapped row's phone as the call-in number, then passes the id at the
                // same position on.
                NormAppPreferencesEnum.getInstance().put(NormAppPreferencesEnum.Key.CALLIN_NUMBER, StoreListViewValuesArr.get(position).getStorePhone());
                navigateWithLocationId(locationIds.get(position));
            }
        });
    }
    @Override
    protected void onPause() {
        super.onPause();
        McalisterDeliApplication.activityPaused();
        // Unregisters and clears the receiver, so NEW_LOCATIONS broadcasts are not handled while
        // paused and onResume registers a fresh one.
        synchronized (this) {
            if (mLocationsBroadcastReceiver != null) {
                unregisterReceiver(mLocationsBroadcastReceiver);
                mLocationsBroadcastReceiver = null;
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        McalisterDeliApplication.activityResumed();
        if (mLocationsBroadcastReceiver == null) {
            IntentFilter filter = new IntentFilter(NEW_LOCATIONS);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            mLocationsBroadcastReceiver = new LocationsBroadcastReceiver();
            registerReceiver(mLocationsBroadcastReceiver, filter);
        }
        // The stores near the phone once the location permission is granted (getLocations asks for location when it is off).
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            getLocations();
        }
        // HAS_VERIFIED defaults to true, so validation runs only after something stored false, as
        // onStop does. A saved customer id of 0 or less skips the request.
        boolean hasVerified = NormAppPreferencesEnum.getInstance(this).getBoolean(NormAppPreferencesEnum.Key.HAS_VERIFIED, true);
        if (!hasVerified) {
            ValidateCustomerRequest validateCustomer = new ValidateCustomerRequest();
            validateCustomer.customerId = NormAppPreferencesEnum.getInstance().getLong(NormAppPreferencesEnum.Key.CUSTOMER_ID, 0);
            if (validateCustomer.customerId > 0) {
                new ValidateUserAsyncTask(this, null).execute(validateCustomer);
            }
        }
    }
    @Override
    protected void onStop() {
        // Clearing the flag makes the next onResume validate the saved customer again.
        NormAppPreferencesEnum.getInstance().put(NormAppPreferencesEnum.Key.HAS_VERIFIED, false);
        super.onStop();
    }
    public void onItemClick(int position) {
        StoreLocationItem storeItem = StoreListViewValuesArr.get(position);
    }
    @Override
    public void onClick(View v) {
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_location);
        // Lets the window draw its own status bar background; the colour is set only from Lollipop
        // on, where setStatusBarColor exists.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimaryDark));
        }
        list = (ListView) findViewById(R.id.storeLocationListView);
        // From KitKat on, the permission check runs. Through Lollipop MR1, permissions are granted
        // at install, so PERMISSIONS_REQUESTED is set true up front.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                NormAppPreferencesEnum.getInstance().put(NormAppPreferencesEnum.Key.PERMISSIONS_REQUESTED, true);
            }
            checkPermission();
        } else {
            // Below KitKat only a notice is shown. requestedPermissions is still 0, so the first
            // OK tap makes addedPermissions 1 >= 0 and calls navigateOrderDetails.
            String message = "Sorry your phone's version is too low to support advanced features of the application.";
            showMessageOKCancel(message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    addedPermissions++;
                    if(addedPermissions >= requestedPermissions){
                        navigateOrderDetails();
                    }
                }
            });
        }
        // Shows the built-in stores at once; a later NEW_LOCATIONS broadcast replaces them with
        // the nearby ones.
        loadLocations(null);
    }
    /**
     * Clears the saved store id only when no order is stored in preferences.
     */
    private void resetLocationId() {
        String order = NormAppPreferencesEnum.getInstance().getString(NormAppPreferencesEnum.Key.ORDER, null);
        if(order == null) {
            NormAppPreferencesEnum.getInstance().put(NormAppPreferencesEnum.Key.LAST_LOCATION_ID, null);
        }
    }
    /**
     * Builds the Play services client once, with this activity receiving the connection callbacks;
     * connecting is left to the caller.
     */
    private void createClient() {
        if (mClient == null) {
            mClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }
    /**
     * Stores the chosen id under LAST_LOCATION_ID before QuickOrderActivity starts.
     */
    private void navigateWithLocationId(String locId) {
        NormAppPreferencesEnum.getInstance().put(NormAppPreferencesEnum.Key.LAST_LOCATION_ID, locId);
        Intent quickOrder = new Intent(this, QuickOrderActivity.class);
        startActivity(quickOrder);
    }
    /**
     * The Cancel button has no listener, so it only closes the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("ok", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }
    /**
     * Adds the permission to the request list and bumps requestedPermissions when it is not
     * already granted; it returns true in every case.
     */
    @TargetApi(19)
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            requestedPermissions++;
            permissionsList.add(permission);
        }
        return true;
    }
    /**
     * The request code and grantResults are not read. The branch depends only on
     * requestedPermissions and the SDK level, and both paths end in navigateOrderDetails.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (requestedPermissions > 0) {
                NormAppPreferencesEnum.getInstance().put(NormAppPreferencesEnum.Key.PERMISSIONS_REQUESTED, true);
                navigateOrderDetails();
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                navigateOrderDetails();
            }
        }
    }
    /**
     * Collects the permissions not yet granted out of five and asks for them in one request, whose
     * answer arrives in onRequestPermissionsResult. When all five are already granted, it goes
     * straight to navigateOrderDetails.
     */
    @TargetApi(19)
    private void checkPermission() {
        requestedPermissions = 0;
        List<String> permissionsNeeded = new ArrayList<>();
        final List<String> permissionsList = new ArrayList<String>();
        if (!addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION))
            permissionsNeeded.add("GPS");
        if (!addPermission(permissionsList, Manifest.permission.ACCESS_WIFI_STATE))
            permissionsNeeded.add("WIFI");
        if (!addPermission(permissionsList, Manifest.permission.ACCESS_NETWORK_STATE))
            permissionsNeeded.add("NETWORK");
        if (!addPermission(permissionsList, Manifest.permission.BLUETOOTH_ADMIN))
            permissionsNeeded.add("BLUETOOTH");
        if (!addPermission(permissionsList, Manifest.permission.CALL_PHONE))
            permissionsNeeded.add("CALL");
        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            } else {
                ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]),REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            }
        } else {
            navigateOrderDetails();
        }
    }
    /**
     * With location services off, offers the settings screen instead. Otherwise it reuses or
     * builds the client: a connected client reads the location now, and an unconnected one
     * connects and onConnected reads it.
     */
    private void getLocations() {
        if (!McalisterDeliApplication.isLocationEnabled(this)) {
            showLocationSettingsDialog();
        } else {
            if (mClient != null) {
                if(mClient.isConnected()) {
                    getLastLocation();
                } else {
                    mClient.connect();
                }
            } else {
                createClient();
                mClient.connect();
            }
        }
    }
    @Override
    public void onConnected(Bundle connectionHint) {
        getLastLocation();
    }
    /**
     * Sends "latitude,longitude", e.g. "1.5,-2.25", as req.ll to GetLocationsAsyncTask. With no
     * cached fix, it shows the built-in list. A SecurityException from a missing location
     * permission is only logged.
     */
    private void getLastLocation() {
        try {
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mClient);
            if (mLastLocation != null) {
                GetLocationsRequest req = new GetLocationsRequest();
                req.ll = String.valueOf(mLastLocation.getLatitude()) + "," + String.valueOf(mLastLocation.getLongitude());
                new GetLocationsAsyncTask(this).execute(req);
            } else {
                loadLocations(null);
            }
        } catch (SecurityException e) {
            Log.e(TAG, "error starting+getting lat/lng google play API location services: " + e.getMessage());
        }
    }
    /**
     * Opens QuickOrderActivity once PERMISSIONS_REQUESTED is true; otherwise it only redisplays
     * the built-in stores.
     */
    private void navigateOrderDetails() {
        if(NormAppPreferencesEnum.getInstance().getBoolean(NormAppPreferencesEnum.Key.PERMISSIONS_REQUESTED, false)) {
            startActivity(new Intent(this, QuickOrderActivity.class));
        } else {
            loadLocations(null);
        }
    }
    /**
     * Fills a missing line2 from city, state and zip on the store object itself, so later calls
     * reuse it. City X, state Y and zip Z give "X,Y Z"; the result is line1 and line2 on two
     * lines.
     */
    private String getAddress(StoreLocation store) {
        if (store.line2 == null) {
            store.line2 = store.city + "," + store.state + " " + store.zip;
        }
        return store.line1 + "\n" + store.line2;
    }
    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG, "Connection suspended: " + i);
    }
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.e(TAG, "Connection failed: " + connectionResult.getErrorMessage());
    }
    /**
     * A "locations" payload loads the nearby stores and disconnects the client, which getLocations
     * reconnects next time. Any other intent, or one without the extra, shows the built-in list. A
     * null extra value leaves the list unchanged.
     */
    class LocationsBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent data) {
            if (data.getAction().equals(NEW_LOCATIONS) && data.hasExtra("locations")) {
                String response = data.getExtras().getString("locations");
                if (response != null) {
                    loadLocations(response);
                    if (mClient != null) {
                        mClient.disconnect();
                    }
                }
            } else {
                loadLocations(null);
            }
        }
    }
    /**
     * The positive button opens the system location settings and Cancel only closes the dialog. On
     * return, onResume calls getLocations again if fine location is granted.
     */
    private void showLocationSettingsDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(getResources().getString(R.string.gps_network_not_enabled));
        dialog.setPositiveButton(getResources().getString(R.string.open_location_settings), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
               
            }
        });
        dialog.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        dialog.show();
    }

    /**
     * Joins the addresses of all built-in stores and passes them to MapLocationsActivity in the
     * "locations" extra.
     */
    public void mapButtonClick(View view)
    {
        // Reset before each build so repeated taps do not pile up addresses in the static field.
        locationsstring = "";
        for (Object item : StoreConstants.Locations().values().toArray()) {
            StoreLocation sItem = (StoreLocation) item;
            final String formattedAddress = this.getAddress(sItem);
            StoreListViewValuesArr.add(new StoreLocationItem(sItem.name, formattedAddress, sItem.phone, ""));
            // The separator goes only between entries, so two stores give "A\n\nB".
            locationsstring += (locationsstring.isEmpty() ? "" : "\n\n") + formattedAddress;
        }
        Intent MapIntent = new Intent(this, MapLocationsActivity.class);
        MapIntent.putExtra("locations", locationsstring);
        startActivity(MapIntent);

    }

    /**
     * Information-only dialog; OK cancels it, and back or an outside tap can too, since it is
     * cancelable.
     */
    public void otherLocationsDialog(View view)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialog));
        builder.setMessage(getResources().getString(R.string.other_locations_dialog));
        builder.setCancelable(true);
        builder.setTitle(getResources().getString(R.string.other_locations));

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }



}
