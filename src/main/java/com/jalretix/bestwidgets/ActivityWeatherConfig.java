/*
 * Settings screen for the weather widget's units and update options. Six int fields hold the
 * current choices: four unit indexes, a Wi-Fi-only flag and an update interval in minutes. They
 * are filled from the saved instance bundle or by WeatherConfigLoadTask, and initViews shows them
 * on every onStart. They are handed to listener objects that each receive this activity, and
 * WeatherConfigSaveTask is started when back is pressed. An ad banner exists only when
 * WidgetHelper.enabledByDefault is set, and it is paused, resumed and destroyed with the activity.
 */
package com.jalretix.bestwidgets;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jalretix.bestwidgets.utils.WidgetHelper;

public class ActivityWeatherConfig extends AppCompatActivity {

    /*
     * Settings are saved when leaving the activity, in onBackPressed.
     */

    // Shared prefs
    final String[] prefKeys = {"temp_unit", "wind_unit", "pressure_unit", "precipitation_unit", "wifi_only_update", "update_freq"};

    // Animations
    private Animation slideOutBottomTopAnim, slideInBottomTopAnim;
    /**
     * These stay null until initViews loads them in onStart, so swapViews must not run before
     * then.
     */
    private Animation slideOutTopBottomAnim, slideInTopBottomAnim;

    // Dialogs
    public com.afollestad.materialdialogs.MaterialDialog materialDialog = null;
    ProgressDialog progressDialog = null;

    // Ads view
    AdView adView;

    // Views
    TextView tempUnitText;
    TextView windSpeedUnitText;
    TextView pressureUnitText;
    TextView precUnitText;
    TextView updateFreqText;
    LinearLayout updateFreqSecondaryLayout;
    LinearLayout updateFreqLayout;
    TextView updateFreqStateText;
    private SeekBar updateFreqSeekBar;

    // Misc
    int tempUnit = 0;
    int windUnit = 0;
    int pressureUnit = 0;
    int precUnit = 0;
    int wifiOnly = 0;
    int updateFreq = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_confweather);

        // Restore state, or load the current settings
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        } else {
            new WeatherConfigLoadTask(this).execute();
        }

        // Actionbar setup and back arrow
        Toolbar toolbar = findViewById(R.id.Toolbar);
        toolbar.setTitle(getString(R.string.conf_title_weather));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_white));
        toolbar.setBackgroundColor(getResources().getColor(R.color.productcolor));
        // The toolbar arrow is handled by its own listener, not routed through onBackPressed.
        toolbar.setNavigationOnClickListener(new WeatherConfigBackClick(this));

        // Full screen
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        // AdMob
        if (WidgetHelper.enabledByDefault) {
            // When ads are disabled, adView stays null, which is why each lifecycle method below
            // checks for null.
            adView = findViewById(R.id.adView);
            adView.setAdListener(new WeatherConfigAdListener(this));
            // Requests from the two registered devices are served test ads rather than live ones.
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("BB8D3D5EFFA7CE20F9E189E41C124A22").build();
            adView.loadAd(adRequest);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The screen is relaunched with the new intent. The new instance gets onCreate with no
        // saved bundle, so its settings are reloaded by the load task.
        finish();
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();

        // This runs on every start, so listeners are rebound, animations reloaded and the
        // displayed values refreshed from the fields each time the activity becomes visible.
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys must match the ones read in restoreState.
        outState.putInt("TEMP_UNIT", tempUnit);
        outState.putInt("WIND_UNIT", windUnit);
        outState.putInt("PRESSURE_UNIT", pressureUnit);
        outState.putInt("PRECIPITATION_UNIT", precUnit);
        outState.putInt("WIFI_ONLY", wifiOnly);
        outState.putInt("UPDATE_FREQ", updateFreq);
    }

    private void restoreState(Bundle savedState) {
        // getInt returns 0 for a missing key, so an absent entry restores the same value as the
        // field defaults.
        tempUnit = savedState.getInt("TEMP_UNIT");
        windUnit = savedState.getInt("WIND_UNIT");
        pressureUnit = savedState.getInt("PRESSURE_UNIT");
        precUnit = savedState.getInt("PRECIPITATION_UNIT");
        wifiOnly = savedState.getInt("WIFI_ONLY");
        updateFreq = savedState.getInt("UPDATE_FREQ");
    }

    @Override
    public void onPause() {

        if (adView != null)
            adView.pause();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adView != null)
            adView.resume();
    }

    @Override
    public void onDestroy() {

        if (adView != null)
            adView.destroy();

        // Dialogs still showing are dismissed so their windows do not outlive the destroyed
        // activity.
        if (materialDialog != null)
            materialDialog.dismiss();

        if (progressDialog != null)
            progressDialog.dismiss();

        super.onDestroy();
    }

    /**
     * Any updateFreq not listed below, including values saved by hand or left from older settings,
     * falls to position 2 (60 minutes, the default interval) rather than failing. The positions
     * are the ones UpdateIntervalSeekBarListener maps back to minutes.
     */
    private void setupUpdateFreqSeekBar() {
        UpdateIntervalSeekBarListener listener = new UpdateIntervalSeekBarListener(this);
        updateFreqSeekBar.setOnSeekBarChangeListener(listener);
        int progress;

        // Update interval in minutes to seek bar position
        switch (updateFreq) {
            case 0:
                progress = 0;
                break;
            case 30:
                progress = 1;
                break;
            case 120:
                progress = 3;
                break;
            case 360:
                progress = 4;
                break;
            case 480:
                progress = 5;
                break;
            case 720:
                progress = 6;
                break;
            case 1440:
                progress = 7;
                break;
            default:
                progress = 2;
                break;
        }


        updateFreqSeekBar.setProgress(progress);
        // setProgress calls no listener when the position is unchanged, so the labels are set here.
        listener.onProgressChanged(updateFreqSeekBar, progress, false);
    }

    final void initViews() {

        // These must be loaded before swapViews is called, since it uses all four.
        slideInTopBottomAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_topbottom_w);
        slideInBottomTopAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottomtop_w);
        slideOutTopBottomAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_topbottom_w);
        slideOutBottomTopAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottomtop_w);


        tempUnitText = findViewById(R.id.TempUnitText);
        findViewById(R.id.TempUnit).setOnClickListener(new TempUnitPickerClickListener(this));

        windSpeedUnitText = findViewById(R.id.WindSpeedUnitText);
        findViewById(R.id.WindSpeedUnit).setOnClickListener(new WindUnitPickerClickListener(this));

        pressureUnitText = findViewById(R.id.PressureUnitText);
        findViewById(R.id.PressureUnit).setOnClickListener(new PressureUnitPickerClickListener(this));

        precUnitText = findViewById(R.id.PrecUnitText);
        findViewById(R.id.PrecUnit).setOnClickListener(new PrecipUnitPickerClickListener(this));

        updateFreqLayout = findViewById(R.id.UpdateFreq);
        updateFreqSecondaryLayout = findViewById(R.id.UpdateFreqSecondary);
        updateFreqText = findViewById(R.id.UpdateFreqText);
        updateFreqSeekBar = findViewById(R.id.UpdateFreqSeekBar);
        ImageView updateFreqConfirm = findViewById(R.id.UpdateFreqConfirm);
        updateFreqStateText = findViewById(R.id.UpdateFreqStateText);

        updateFreqLayout.setOnClickListener(new WeatherConfigUpdateFreqClick(this));
        updateFreqConfirm.setOnClickListener(new WeatherConfigApplyClick(this));

        LinearLayout updateModeLayout = findViewById(R.id.UpdateMode);
        SwitchCompat updateModeToggle = findViewById(R.id.ToggleUpdateMode);
        updateModeToggle.setOnCheckedChangeListener(new WeatherConfigWifiOnlyListener(this));
        updateModeLayout.setOnClickListener(new SwitchToggleClickListener(this, updateModeToggle));

        // Each unit index selects an entry from its string array. For example, tempUnit 1 shows
        // the second entry of temp_units, and an index past the end throws
        // ArrayIndexOutOfBoundsException.
        tempUnitText.setText(getResources().getStringArray(R.array.temp_units)[tempUnit]);
        windSpeedUnitText.setText(getResources().getStringArray(R.array.wind_units)[windUnit]);
        pressureUnitText.setText(getResources().getStringArray(R.array.pressure_units)[pressureUnit]);
        precUnitText.setText(getResources().getStringArray(R.array.prec_units)[precUnit]);
        windSpeedUnitText.setText(getResources().getStringArray(R.array.wind_units)[windUnit]);

        // Only 1 checks the switch. The listener is attached above, so setChecked here notifies it
        // whenever the state actually changes.
        if (wifiOnly == 1)
            updateModeToggle.setChecked(true);
        else
            updateModeToggle.setChecked(false);

        // This comes last because it needs updateFreqSeekBar and the label views already bound.
        setupUpdateFreqSeekBar();
    }

    final void swapViews(View outView, View inView, boolean backAction) {

        // The forward direction hides outView and shows inView. The back direction hides inView
        // and brings outView back with the opposite pair of animations. In both cases visibility
        // changes at once while the animation plays.
        if (!backAction) {
            outView.startAnimation(slideOutTopBottomAnim);
            outView.setVisibility(View.GONE);
            inView.setVisibility(View.VISIBLE);
            inView.startAnimation(slideInBottomTopAnim);
        } else {
            inView.startAnimation(slideOutBottomTopAnim);
            inView.setVisibility(View.GONE);
            outView.setVisibility(View.VISIBLE);
            outView.startAnimation(slideInTopBottomAnim);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so this method itself does not close the activity. It
        // only starts the save task, which is given the activity.
        new WeatherConfigSaveTask(this).execute();
    }
}
