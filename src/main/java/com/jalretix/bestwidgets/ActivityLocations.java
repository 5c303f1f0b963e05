/*
 * Shows the saved locations read from the locations content provider in a grid, lets the user
 * search for new ones, and returns the chosen location to the caller. onCreate takes the current
 * selection from saved state or the launch intent. onStart calls initViews, which binds the views
 * and calls loadLocations to rebuild the list and reopen any saved search. onResume registers the
 * update and network receivers, and onPause removes them. The search fields, the selection and
 * timeZone are saved in onSaveInstanceState, and finishWithResult reports them back.
 */
package com.jalretix.bestwidgets;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.google.android.gms.ads.AdView;
import com.jalretix.bestwidgets.utils.LocationsAdapter;
import com.jalretix.bestwidgets.utils.LocationsContract;
import com.jalretix.bestwidgets.utils.NetworkReceiver;
import com.jalretix.bestwidgets.utils.SavedLocation;
import com.jalretix.bestwidgets.utils.WidgetHelper;

import java.util.ArrayList;
import java.util.TimeZone;

public class ActivityLocations extends AppCompatActivity {
    /**
     * loadLocations reads the columns by position 0 to 3, so this order must match the getInt and
     * getString calls there.
     */
    final String[] projection = new String[]{"_id", "city", "country", "time_zone"};
    int locationId = 0;
    String city = "";
    String country = "";
    boolean configMode = false;
    /**
     * Starts as the device's default time zone display name and is sent back as TIME_ZONE only in
     * config mode.
     */
    String timeZone = TimeZone.getDefault().getDisplayName();
    /**
     * Saved with performedSearch so that loadLocations can reopen the search box with this text
     * and, if a search had run, run it again.
     */
    String searchString = "";
    boolean performedSearch = false;
    /**
     * Dismissed in onDestroy and before a new prompt is built, so at most one location-services
     * dialog from this activity is showing.
     */
    public com.afollestad.materialdialogs.MaterialDialog dialog = null;
    GridView locationGrid;
    ArrayList<SavedLocation> locationList;
    LocationsAdapter locationAdapter;
    Animation slideInAnimation;
    private Animation searchBoxEnterAnimation;
    private Animation searchBoxExitAnimation;
    private Animation slideOutAnimation;
    ScrollView manualLocationListWrapper;
    LinearLayout manualLocationList;
    EditText searchEditText;
    ProgressBar searchProgressBar;
    private LinearLayout searchLayout;
    AdView adView;
    private RelativeLayout warningBar;
    private NetworkReceiver networkReceiver;
    /**
     * Registered for local "update-happened" broadcasts in onResume and unregistered in onPause,
     * so it only receives them while the activity is in the foreground.
     */
    private BroadcastReceiver updateReceiver = new LocationsLoaderReceiver(this);
    InputMethodManager inputMethodManager;

    @Override
    public void onCreate(Bundle onSavedInstanceStates) {
        super.onCreate(onSavedInstanceStates);
        setContentView(R.layout.activity_locations);
        // Saved state takes priority over the intent, so a recreated activity keeps the selection
        // it had rather than the one it was launched with; missing CITY or COUNTRY extras leave
        // those fields null.
        if (onSavedInstanceStates != null) restoreState(onSavedInstanceStates);
        else {
            Intent intent = getIntent();
            locationId = intent.getIntExtra("LOCATION_ID", 0);
            city = intent.getStringExtra("CITY");
            country = intent.getStringExtra("COUNTRY");
            configMode = intent.getBooleanExtra("CONFIG", false);
        }
        Toolbar toolbar = findViewById(R.id.Toolbar);
        toolbar.setTitle(getString(R.string.locations));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(android.support.v4.content.ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_white));
        toolbar.setBackgroundColor(new WidgetHelper().getThemeColor(this, R.color.productcolor));
        toolbar.setNavigationOnClickListener(new LocationsBackListener(this));
        if (Build.VERSION.SDK_INT >= 19)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // Without ads, adView stays null, which is why pause, resume and destroy all check it
        // first.
        if (WidgetHelper.enabledByDefault) {
            adView = findViewById(R.id.adView);
            adView.setAdListener(new LocationsAdListener(this));
            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().
                    addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("BBC6B6F9FD4EDF7AA2C10292143776FB").build();
            adView.loadAd(adRequest);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_locations, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.addLocationButton:
                showSearch();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Finishing and starting again with the new intent makes onCreate read the new extras
        // instead of reusing this instance's state.
        finish();
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Running in onStart rather than onCreate reloads the list each time the activity becomes
        // visible again, picking up rows changed while it was hidden.
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle saveState) {
        super.onSaveInstanceState(saveState);
        saveState.putInt("LOCATION_ID", locationId);
        saveState.putBoolean("CONFIG", configMode);
        saveState.putString("CITY", city);
        saveState.putString("COUNTRY", country);
        saveState.putString("TIME_ZONE", timeZone);
        saveState.putString("SEARCH_STRING", searchString);
        saveState.putBoolean("PERFORMED_SEARCH", performedSearch);
    }

    private void restoreState(Bundle savedState) {
        // Missing keys give 0, false or null; a null searchString is handled by the null check in
        // loadLocations.
        locationId = savedState.getInt("LOCATION_ID");
        configMode = savedState.getBoolean("CONFIG");
        city = savedState.getString("CITY");
        country = savedState.getString("COUNTRY");
        timeZone = savedState.getString("TIME_ZONE");
        searchString = savedState.getString("SEARCH_STRING");
        performedSearch = savedState.getBoolean("PERFORMED_SEARCH");
    }

    @Override
    public void onPause() {
        if (adView != null) adView.pause();
        // Pairs with the registration in onResume; the network receiver is also nulled so onResume
        // creates a fresh one.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) adView.resume();
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter("update-happened"));
        // The adapter exists only after loadLocations found at least one row.
        if (isLocationEnabled() && locationAdapter != null) {
            locationAdapter.notifyDataSetChanged();
        }
        if (networkReceiver == null) {
            registerNetworkReceiver();
        }
    }

    private void registerNetworkReceiver() {
        // warningBar is already bound here because onStart, and with it initViews, runs before
        // onResume.
        networkReceiver = new NetworkReceiver(this, warningBar, isLocationEnabled());
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
    }

    @Override
    public void onDestroy() {
        if (adView != null) adView.destroy();
        if (dialog != null) dialog.dismiss();
        super.onDestroy();
    }

    private void initViews() {
        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        slideInAnimation = android.view.animation.AnimationUtils.loadAnimation(this, R.anim.slide_in_topbottom);
        slideOutAnimation = android.view.animation.AnimationUtils.loadAnimation(this, R.anim.slide_out_topbottom);
        searchBoxEnterAnimation = android.view.animation.AnimationUtils.loadAnimation(this, R.anim.searchbox_enter);
        searchBoxExitAnimation = android.view.animation.AnimationUtils.loadAnimation(this, R.anim.searchbox_exit);
        warningBar = findViewById(R.id.WarningBar);
        locationGrid = findViewById(R.id.LocationList);
        manualLocationList = findViewById(R.id.ManualLocationList);
        manualLocationListWrapper = findViewById(R.id.ManualLocationListWrapper);
        searchLayout = findViewById(R.id.LocationSearchLayout);
        searchEditText = findViewById(R.id.ManualLocationSearchString);
        ImageView searchBackButton = findViewById(R.id.LocationSearchBackButton);
        searchBackButton.setOnClickListener(new LocationsBackListener(this));
        searchEditText.setOnEditorActionListener(new SearchEditorActionListener(this));
        searchProgressBar = findViewById(R.id.ManualLocationSearchStatus);
        loadLocations();
    }

    /**
     * Rebuilds locationList from the provider, then builds a new adapter only when it has rows. An
     * exception during the query or the row loop leaves the rows read so far, and the cursor is
     * still closed in finally.
     */
    void loadLocations() {
        Cursor locationCursor = null;
        final ContentResolver locationResolver = this.getContentResolver();
        try {
            locationCursor = locationResolver.query(LocationsContract.CONTENT_URI, this.projection, null, null, null);
            this.locationList = new ArrayList<>();
            if (locationCursor != null && locationCursor.moveToFirst()) {
                do {
                    SavedLocation location = new SavedLocation();
                    location.setLocationId(locationCursor.getInt(0));
                    location.setName(locationCursor.getString(1));
                    location.setCountryCode(locationCursor.getString(2));
                    location.setTimeZoneName(locationCursor.getString(3));
                    this.locationList.add(location);
                } while (locationCursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (locationCursor != null) {
                locationCursor.close();
            }
        }
        if (locationList != null && locationList.size() > 0) {
            SavedLocation location = locationList.get(0);
            // An automatic update is attempted only when the first row's name is "---", the
            // activity's "weather_auto" preference is on (true when unset) and a network is
            // available.
            if (location.getName().contentEquals("---") && getPreferences(MODE_PRIVATE).getBoolean("weather_auto", true) && NetworkReceiver.isNetworkAvailable(this)) {
                // With location providers on, the update is queued as background work. Otherwise
                // the user gets a dialog with enable, manual and never choices, handled by
                // LocationsDialogCallback.
                if (isLocationEnabled()) {
                    Intent updateService = new Intent(this, UpdateService.class);
                    updateService.setAction(UpdateService.class.getName());
                    updateService.putExtra("LOCATION_ID", 0);
                    JobIntentService.enqueueWork(getApplicationContext(), UpdateService.class, 1000, updateService);
                } else {
                    com.afollestad.materialdialogs.MaterialDialog.Builder builder = new com.afollestad.materialdialogs.MaterialDialog.Builder(this);
                    builder.title(getString(R.string.autolocation));
                    builder.content(getString(R.string.dialog_locservicetxt));
                    builder.positiveText(getString(R.string.dialog_locenable));
                    builder.negativeText(getString(R.string.dialog_locmanual));
                    builder.neutralText(getString(R.string.location_never));
                    builder.callback(new LocationsDialogCallback(this));
                    // Kept in a field so onDestroy, or the next start, can dismiss it.
                    if (dialog != null) dialog.dismiss();
                    dialog = builder.build();
                    dialog.show();
                }
            }
            locationAdapter = new LocationsAdapter(this, locationList, locationId, configMode);
            locationGrid.setAdapter(locationAdapter);
            locationGrid.setOnItemClickListener(new LocationClickListener(this));
        }
        // Restores a saved search: the box is reopened with its text, and the search is run again
        // only if one had run before the state was saved.
        if (searchString != null && !searchString.isEmpty()) {
            searchEditText.setText(searchString);
            showSearch();
            if (performedSearch) performSearch();
        }
    }

    /**
     * True when either the network or the GPS provider is enabled; both being off counts as
     * disabled.
     */
    final boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search box; only a second back press returns the result and
        // finishes.
        if (searchLayout.getVisibility() == View.VISIBLE) hideSearch();
        else finishWithResult();
    }

    /**
     * Always returns LOCATION_ID; in config mode city, country and timeZone are added too. For
     * example, with config mode on and an empty city, the caller receives CITY "---" along with
     * the unchanged country and timeZone.
     */
    final void finishWithResult() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("LOCATION_ID", locationId);
        if (configMode) {
            if (city == null || city.isEmpty()) city = "---";
            returnIntent.putExtra("CITY", city);
            returnIntent.putExtra("COUNTRY", country);
            returnIntent.putExtra("TIME_ZONE", timeZone);
        }
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    final void showSearch() {
        searchLayout.setVisibility(View.VISIBLE);
        searchLayout.startAnimation(searchBoxEnterAnimation);
        searchEditText.requestFocus();
        if (inputMethodManager != null) inputMethodManager.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    final void hideSearch() {
        searchEditText.clearFocus();
        if (inputMethodManager != null) inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        // Clearing searchString and performedSearch keeps the next loadLocations from reopening
        // the search.
        searchString = "";
        searchEditText.setText(searchString);
        performedSearch = false;
        // The results list is emptied before it slides out, so reopening the search starts with no
        // old results.
        if (manualLocationList.getVisibility() == View.VISIBLE) {
            manualLocationList.removeAllViews();
            manualLocationList.startAnimation(slideOutAnimation);
            manualLocationListWrapper.setVisibility(View.GONE);
        }
        if (searchLayout.getVisibility() == View.VISIBLE) {
            searchLayout.startAnimation(searchBoxExitAnimation);
            searchLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Without a network nothing happens and searchString keeps its previous value; otherwise the
     * typed text is stored, the keyboard hidden and LocationSearchTask started with that text.
     */
    final void performSearch() {
        if (NetworkReceiver.isNetworkAvailable(this)) {
            searchString = searchEditText.getText().toString();
            searchEditText.clearFocus();
            if (inputMethodManager != null) inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
            new LocationSearchTask(this).execute(searchString);
        }
    }
}
