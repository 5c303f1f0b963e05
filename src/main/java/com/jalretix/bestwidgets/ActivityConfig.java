/*
 * Collects every setting of one home- or lock-screen widget into package-visible fields and turns
 * them into a live preview. onCreate does several things in order: it resolves the widget id,
 * stops if the manager knows no provider for it, reads the provider's class name and minimum size,
 * and only then builds the views. Each row gets a listener object that writes back into these
 * fields and calls updatePreview. Loading and saving run in task classes that read and write the
 * same fields, and a local broadcast receiver refreshes the preview when weather data changes.
 * After a save, finishAfterSave closes the screen, either directly or through the interstitial's
 * close listener.
 */
package com.jalretix.bestwidgets;

import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.jalretix.bestwidgets.adapters.AppEntry;
import com.jalretix.bestwidgets.adapters.AppListAdapter;
import com.jalretix.bestwidgets.utils.LocationFinder;
import com.jalretix.bestwidgets.utils.WidgetHelper;
import com.jalretix.bestwidgets.utils.PreviewSettings;

import java.util.List;

/**
 * Set-up screen of one widget. The host opens it for a new widget (extra EXTRA_APPWIDGET_ID); a tap
 * on a placed widget opens it with the widget's row as data (edit mode). LoadSettingsTask fills it
 * on every resume (the *Set flags keep what was chosen here), SaveConfigTask stores the row.
 */
public class ActivityConfig extends AppCompatActivity {

	// Widget
	boolean isEdit = false;
	/**
	 * Stays INVALID_APPWIDGET_ID when the host passes no id, and the provider lookup in onCreate
	 * then finds nothing and the screen finishes.
	 */
	int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	/** Provider class name, "Widget2x1" ... "Widget6x2" */
	String widgetSize = "";
	/**
	 * 1 only when the host category in the widget options is keyguard, so 0 means any other host.
	 */
	int keyguard = 0;
	/**
	 * The provider's minimum size, which updatePreview uses as the exact size of the preview.
	 */
	int widgetHeight, widgetWidth;
	/**
	 * 0 or 1, loaded from widget_lock, the last projection column.
	 */
	int widgetLock = 0;

	// Settings, as in the appwidgets row
	int locationId = 0;
	/**
	 * Filled by the locations screen result or while loading, and null until then; updatePreview
	 * passes it on as it is.
	 */
	String city;
	String country = "";
	/**
	 * Used only for the world clock preview and stays null until a location supplies it.
	 */
	String timeZone;
	/**
	 * Passed to the preview together with features.
	 */
	int layoutId;
	/** Element code of the layout, "" until set */
	String features = "";
	String savedFeatures;
	/**
	 * Defaults differ: world clock and clock animation start at 1, the other flags and
	 * transparencies at 0.
	 */
	int worldClock = 1;
	int clock24 = 0;
	int shortClock = 0;
	int dateFormat = 0;
	int interactions = 0;
	String clockInteraction = "";
	String dateInteraction = "";
	String backgroundTheme = "";
	String clockTheme = "";
	String clockNumbersTheme = "";
	String weatherIconsTheme = "";
	String batteryTheme = "";
	String fontTheme = "";
	/**
	 * White until the look screen returns its COLOR extra.
	 */
	String textColor = "#ffffff";
	int backgroundTransparency = 0;
	int clockTransparency = 0;
	int clockAnimation = 1;
	boolean shadowEnabled = false;

	// Values chosen on this screen, which a reload keeps
	boolean locationSet, worldClockSet, clockSet, shortClockSet, interactionSet, dateFormatSet, layoutSet;
	/**
	 * settingsLoaded turns true once the look screen's values are taken in onActivityResult.
	 */
	boolean settingsLoaded, themeLoaded;

	// Column indices are read by LoadSettingsTask
	final String[] widgetProjection = { "loc_id", "layout", "features", "world_clock", "clock24", "shortclock",
			"date_format", "interactions", "clock_interaction", "date_interaction", "background",
			"background_transparency", "clock_animation", "clock", "clock_transparency", "clock_numbers",
			"weather_icons", "battery", "color", "font", "shadow", "widget_lock" };
	/**
	 * Its order matches the city, country and timeZone fields.
	 */
	final String[] locationProjection = { "city", "country", "time_zone" };

	final WidgetHelper widgetHelper = new WidgetHelper();

	// Views
	TextView layoutText, locationText, dateFormatText, clockInteractionText, dateInteractionText;
	SwitchCompat worldClockToggle, clock24Toggle, shortClockToggle, widgetLockToggle;
	View confirmButton;
	AdView adView;
	private View clockOptions, dateOptions;
	private RelativeLayout widgetContainer;

	// Dialogs and the app chooser
	ProgressDialog progressDialog;
	/**
	 * Package-visible so the click listener classes can hold and close the open dialog.
	 */
	MaterialDialog appSelectDialog, dateFormatDialog, layoutDialog;
	AppListAdapter appListAdapter;
	List<AppEntry> appList;

	private InterstitialAd interstitialAd;
	private ConfigReceiver configReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A placed widget passes its row's URI, the host passes the id of a new one
		Intent intent = getIntent();
		// A tap on a placed widget passes a URI whose last path segment is the id, so a URI ending
		// in /42 gives widget 42 and edit mode.
		if (intent.getData() != null) {
			isEdit = true;
			appWidgetId = (int) ContentUris.parseId(intent.getData());
		} else {
			appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		// Leaving without saving cancels
		setResultCode(RESULT_CANCELED);

		// The provider info is read before setContentView, so an unknown id finishes without
		// inflating anything and leaves the cancelled result in place.
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
		AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(appWidgetId);
		if (info == null) {
			finish();
			return;
		}
		String provider = info.provider.getClassName();
		// Keeps the simple class name: a.b.Widget4x2 becomes Widget4x2, which buildWidgetViews
		// takes as the size.
		widgetSize = provider.substring(provider.lastIndexOf('.') + 1);
		widgetWidth = info.minWidth;
		widgetHeight = info.minHeight;
		// Compares the host category stored in the widget options with the keyguard category.
		if (appWidgetManager.getAppWidgetOptions(appWidgetId).getInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY) == AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD)
			keyguard = 1;

		setContentView(R.layout.activity_config);

		Toolbar toolbar = findViewById(R.id.Toolbar);
		toolbar.setTitle(getString(R.string.config_title));
		setSupportActionBar(toolbar);

		widgetContainer = findViewById(R.id.WidgetContainer);
		clockOptions = findViewById(R.id.ClockOptions);
		dateOptions = findViewById(R.id.DateOptions);
		layoutText = findViewById(R.id.LayoutText);
		locationText = findViewById(R.id.LocationText);
		dateFormatText = findViewById(R.id.DateFormatText);
		clockInteractionText = findViewById(R.id.ClockInteractionText);
		dateInteractionText = findViewById(R.id.DateInteractionText);
		worldClockToggle = findViewById(R.id.WorldClockToggle);
		clock24Toggle = findViewById(R.id.Clock24Toggle);
		shortClockToggle = findViewById(R.id.ShortClockToggle);
		widgetLockToggle = findViewById(R.id.WidgetLockToggle);
		confirmButton = findViewById(R.id.ConfirmButton);

		// Each row listener gets the activity and writes straight into its fields.
		findViewById(R.id.LayoutRow).setOnClickListener(new WidgetLayoutClickListener(this));
		findViewById(R.id.LocationRow).setOnClickListener(new LocationsClickListener(this));
		findViewById(R.id.WorldClockRow).setOnClickListener(new ConfigWorldClockToggleClick(this));
		findViewById(R.id.Clock24Row).setOnClickListener(new ConfigClock24ToggleClick(this));
		findViewById(R.id.ShortClockRow).setOnClickListener(new ConfigShortClockToggleClick(this));
		findViewById(R.id.WidgetLockRow).setOnClickListener(new ConfigWidgetLockToggleClick(this));
		findViewById(R.id.ClockInteractionRow).setOnClickListener(new ConfigClockAppSelectClick(this));
		findViewById(R.id.DateInteractionRow).setOnClickListener(new ConfigDateAppSelectClick(this));
		findViewById(R.id.DateFormatRow).setOnClickListener(new ConfigDateFormatClick(this));
		findViewById(R.id.CustomizeRow).setOnClickListener(new CustomizeClickListener(this));
		findViewById(R.id.WeatherConfigRow).setOnClickListener(new ConfigOpenWeatherConfigClick(this));
		// The row clicks toggle these switches, so a tap on the row and a tap on the switch both
		// end in the same checked-change listener.
		worldClockToggle.setOnCheckedChangeListener(new ConfigWorldClockSwitchListener(this));
		clock24Toggle.setOnCheckedChangeListener(new ConfigClock24SwitchListener(this));
		shortClockToggle.setOnCheckedChangeListener(new ConfigShortClockSwitchListener(this));
		widgetLockToggle.setOnCheckedChangeListener(new ConfigWidgetLockSwitchListener(this));
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveConfig();
			}
		});

		// The preview follows weather updates
		configReceiver = new ConfigReceiver(this);
		// Registered for the "update-happened" action only; onDestroy unregisters it.
		LocalBroadcastManager.getInstance(this).registerReceiver(configReceiver, new IntentFilter("update-happened"));

		// When ads are off, adView and interstitialAd stay null, which is why every lifecycle and
		// finish path checks them for null.
		if (WidgetHelper.enabledByDefault) {
			adView = findViewById(R.id.adView);
			adView.setAdListener(new ConfigBannerAdListener(this));
			AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("BB8D3D5EFFA7CE20F9E189E41C124A22").build();
			adView.loadAd(adRequest);

			// Interstitial shown after saving; closing it finishes the screen
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			interstitialAd.setAdListener(new ConfigAdCloseListener(this));
			interstitialAd.loadAd(new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build());
		}

		// The widget shows the automatic location while its own is gone
		if (intent.getBooleanExtra("LOCATION_REMOVED", false)) {
			// Setting locationSet keeps this 0 when onResume reloads the stored row.
			locationId = 0;
			locationSet = true;
			new MaterialDialog.Builder(this)
					.content(R.string.config_location_removed)
					.positiveText(R.string.config_save)
					.negativeText(R.string.config_change)
					.callback(new ConfigDialogCallback(this))
					.show();
		}

		// The tap zones are explained once
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// Reads config_tutorial_shown from the default preferences and starts the tutorial only
		// while that flag is false or missing.
		if (!pref.getBoolean("config_tutorial_shown", false))
			startActivity(new Intent(this, ActivityInteractionTutorial.class));
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null)
			adView.resume();
		// Runs on every resume, including the resume after another screen returns;
		// onActivityResult has already run by then, so the task can see the returned values and
		// flags.
		new LoadSettingsTask(this).execute();
	}

	@Override
	protected void onPause() {
		// The ad is paused before super.onPause, and resume is called after super.onResume.
		if (adView != null)
			adView.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Null when onCreate finished early on an unknown widget, because the receiver was never
		// registered then.
		if (configReceiver != null)
			LocalBroadcastManager.getInstance(this).unregisterReceiver(configReceiver);
		if (adView != null)
			adView.destroy();
		super.onDestroy();
	}

	/** Results of the look (1), locations (2) and weather settings (3) screens; onResume reloads */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result changes no field.
		if (resultCode != RESULT_OK || data == null)
			return;

		if (requestCode == 1) {
			backgroundTheme = data.getStringExtra("BACKGROUND");
			backgroundTransparency = data.getIntExtra("BACKGROUND_TRANSPARENCY", 0);
			clockTheme = data.getStringExtra("CLOCK");
			clockTransparency = data.getIntExtra("CLOCK_TRANSPARENCY", 0);
			clockNumbersTheme = data.getStringExtra("CLOCK_NUMBERS");
			// The missing-extra default of 1 matches the field's own default.
			clockAnimation = data.getIntExtra("CLOCK_ANIMATION", 1);
			weatherIconsTheme = data.getStringExtra("WEATHER_ICONS");
			batteryTheme = data.getStringExtra("BATTERY");
			textColor = data.getStringExtra("COLOR");
			fontTheme = data.getStringExtra("FONT");
			shadowEnabled = data.getBooleanExtra("SHADOW", false);
			settingsLoaded = true;
		} else if (requestCode == 2) {
			// 0 stands for the automatic location here as well.
			locationId = data.getIntExtra("LOCATION_ID", 0);
			city = data.getStringExtra("CITY");
			country = data.getStringExtra("COUNTRY");
			timeZone = data.getStringExtra("TIME_ZONE");
			locationSet = true;
			// The automatic location without a known city: find the device's
			if (locationId == 0 && "---".contentEquals(city))
				new LocationFinder().start(this, new ConfigLocationListener(this), null);
		}
	}

	@Override
	public void onBackPressed() {
		new MaterialDialog.Builder(this)
				.title(R.string.config_save_title)
				.positiveText(R.string.config_save)
				.negativeText(R.string.config_discard)
				.callback(new ConfigSaveCallback(this))
				.show();
	}

	/** The stored automatic location is looked up while loading; one chosen here, where it is chosen */
	final boolean canLookupLocation() {
		// Example: locationId 0 and locationSet false give true. Once the locations screen has
		// returned 0, locationSet is true, so the result is false.
		return locationId == 0 && !locationSet;
	}

	/** Shows the options of the elements the layout has */
	final void applyLayout() {
		// A single letter match: features "cd" shows both groups, "" hides both.
		clockOptions.setVisibility(features.contains("c") ? View.VISIBLE : View.GONE);
		dateOptions.setVisibility(features.contains("d") ? View.VISIBLE : View.GONE);
	}

	/** Rebuilds the preview from the current fields */
	final void updatePreview() {
		// A new settings object on each call, so every preview reflects the fields as they are
		// now.
		PreviewSettings settings = new PreviewSettings();
		settings.features = features;
		settings.layoutId = layoutId;
		settings.clock24 = clock24;
		settings.shortClock = shortClock;
		settings.dateFormat = dateFormat;
		settings.location = locationId;
		settings.city = city;
		settings.background = backgroundTheme;
		settings.backgroundTransparency = backgroundTransparency;
		settings.clock = clockTheme;
		settings.clockTransparency = clockTransparency;
		settings.clockNumbers = clockNumbersTheme;
		settings.clockAnimation = clockAnimation;
		settings.weatherIcons = weatherIconsTheme;
		settings.battery = batteryTheme;
		settings.textColor = textColor;
		settings.font = fontTheme;
		settings.shadow = shadowEnabled;
		settings.worldClock = worldClock;
		settings.timeZone = timeZone;

		// When this returns null, the earlier preview stays on screen.
		RemoteViews views = WidgetHelper.buildWidgetViews(this, widgetSize, null, settings);
		if (views != null) {
			// apply inflates the remote views as a normal view tree, using the container as the
			// parent.
			View widgetLayout = views.apply(getApplicationContext(), widgetContainer);
			// Sized to the provider's minimum width and height and centred, so the preview keeps
			// the widget's proportions.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(widgetWidth, widgetHeight);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			// Cleared first so the container only ever holds one preview.
			widgetContainer.removeAllViews();
			widgetContainer.addView(widgetLayout, params);
		}
	}

	final void saveConfig() {
		// Saving runs off the click in its own task; closing the screen happens through
		// finishAfterSave.
		new SaveConfigTask(this).execute();
	}

	/** The result always names the widget */
	final void setResultCode(int resultCode) {
		// The id is attached for both cancelled and saved results.
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		setResult(resultCode, resultValue);
	}

	/** Shows the interstitial when it is ready (closing it finishes), else finishes */
	final void finishAfterSave() {
		if (interstitialAd != null && interstitialAd.isLoaded())
			interstitialAd.show();
		else
			finish();
	}
}
