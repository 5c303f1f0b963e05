/*
 * Shows the weather screen for one saved location. It reads the saved locations, the unit
 * settings, hourly conditions and daily forecasts from content providers, then fills the
 * current-conditions panel and a four-day strip. A stored style number picks one of three
 * presentations: a condition animation, a time-of-day gradient or a wallpaper-tinted crossfade.
 * Each presentation sets lightColor and darkColor, which applyThemeColors then spreads over the
 * toolbar, accent rings, icons, drawer header and location list. On each start restoreState binds
 * the views for the style, loadWeatherData fills the fields, and refreshDisplay applies the style,
 * so the data must be loaded before the style is drawn. A swipe enqueues UpdateService work, and
 * update-happened local broadcasts reach a WeatherReloadReceiver while the activity is resumed.
 */
package com.jalretix.bestwidgets;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jalretix.bestwidgets.utils.ForecastLoader;
import com.jalretix.bestwidgets.utils.ForecastsContract;
import com.jalretix.bestwidgets.utils.LocationsContract;
import com.jalretix.bestwidgets.utils.LongTermForecastsContract;
import com.jalretix.bestwidgets.utils.NetworkReceiver;
import com.jalretix.bestwidgets.utils.SavedLocation;
import com.jalretix.bestwidgets.utils.SettingsContract;
import com.jalretix.bestwidgets.utils.ShareHelper;
import com.jalretix.bestwidgets.utils.WidgetHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Holds all screen state in fields, many of them package-private. Each listener, callback,
 * receiver and runnable object created in this class is given the activity as its first argument.
 */
public class ActivityWeather
                  extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener
{
	// query columns
	private final static String[] locationColumns = {"_id", "city", "country", "time_zone"};
	/**
	 * The column arrays are read by position, not by name. In locationColumns, 0 is the id, 1 the
	 * city, 2 the country and 3 the time zone. In unitColumns, 0 to 3 are the temperature, wind,
	 * pressure and precipitation unit codes and 4 the last update time. Reordering any array means
	 * changing every getInt or getString index that reads it.
	 */
	private final static String[] unitColumns = {"temp_unit", "wind_unit", "pressure_unit", "precipitation_unit", "lastUpdated"};
	/**
	 * Positions 0 to 5 are temperature, wind, humidity, pressure, precipitation and condition
	 * code, and both current-condition branches in loadWeatherData read them with getInt(0)
	 * through getInt(5) in that order.
	 */
	private final static String[] hourlyColumns = {"temp", "wind", "humidity", "pressure", "precipitation", "conditions_code"};
	/**
	 * Position 0 is the day string compared with the formatted date, 1 and 2 are high and low, 3
	 * and 4 are sunrise and sunset as "HH:mm" text split on ':', and 5 is the condition code used
	 * for the forecast days.
	 */
	private final static String[] dailyColumns = {"date", "tempHigh", "tempLow", "sunrise", "sunset", "conditions_code"};
	
	
	
	// ads
	AdView adView;
	LinearLayout.LayoutParams layoutParams;
	/**
	 * When false, adView is never looked up and stays null. The lifecycle methods null-check it,
	 * and applyWeatherStyle tests this flag before using it.
	 */
	private boolean adsEnabled = WidgetHelper.enabledByDefault;
	
	// helper instance
	private WidgetHelper weatherUtils;
	
	// colors
	private int lightColor;
	/**
	 * lightColor and darkColor are the screen's two accent colors. showWeatherAnimation,
	 * applyTimeOfDayBackground and updateWallpaperColor write them. applyThemeColors,
	 * populateLocationList, the swipe indicator and openDetailed read them, so the style step must
	 * run before any of these.
	 */
	private int darkColor;

	// toolbar
	private Toolbar toolbar;
	/**
	 * Mutated in onCreate so that color changes affect only this toolbar. applyThemeColors casts
	 * it to ColorDrawable on SDK 11 and above and replaces it below that.
	 */
	private Drawable toolbarBackground;
	
	// ui elements
	ScrollView weatherContent;
	private ActionBarDrawerToggle drawerToggle;
	private ImageView detailsBackground;
	private ImageView detailsForeground;
	private RelativeLayout drawerHeader;
	View currentBasicInfo;
	/**
	 * The tag on this layout, read once in onCreate, decides whether the compact header views and
	 * the layout listener are set up. applyWeatherStyle sets its background color for each style.
	 */
	private View detailsLayout;
	
	// data for refreshing time ago string
	Handler refreshHandler;
	/**
	 * Posted once, 60 seconds after the first fill in loadWeatherData. onDestroy removes it from
	 * refreshHandler so it cannot fire on a finished activity.
	 */
	private Runnable refreshRunnable;
	private Drawable shadowBackground;
	private LinearLayout shadowLine;
	/**
	 * Handed to NetworkReceiver when there is no connection. onRefresh hides it when a later
	 * refresh finds a connection and drops the receiver.
	 */
	private RelativeLayout warningBar;
	
	// accent ui elements
	private ImageView humidityCircle;
	private ImageView windCircle;
	private ImageView pressureCircle;
	private ImageView sunriseCircle;
	private ImageView precipitationCircle;
	private ImageView sunsetCircle;
	
	// text labels
	private TextView currentTemperature;
	private TextView currentTempHigh;
	private TextView currentTempLow;
	private TextView conditionData;
	private TextView sunriseData;
	private TextView sunsetData;
	private TextView pressureData;
	private TextView humidityData;
	private TextView windData;
	TextView updateData;
	private TextView precipitationData;
	
	//  images
	private ImageView weatherImage;
	
	// data for forecast day one 
	private ImageView dayOneBackground;
	private TextView dayOneSummary;
	private TextView dayOneLow;
	private TextView dayOneHigh;
	private TextView dayOneTime;
	
	// data for forecast day two 
	private ImageView dayTwoBackground;
	private TextView dayTwoSummary;
	private TextView dayTwoLow;
	private TextView dayTwoHigh;
	private TextView dayTwoTime;
	
	// data for forecast day three 
	private ImageView dayThreeBackground;
	private TextView dayThreeSummary;
	private TextView dayThreeLow;
	private TextView dayThreeHigh;
	private TextView dayThreeTime;
	
	// data for forecast day four 
	private ImageView dayFourBackground;
	private TextView dayFourSummary;
	private TextView dayFourLow;
	private TextView dayFourHigh;
	private TextView dayFourTime;
	
	// location flags
	private boolean isDay = true;
	private String locationName = "";
	int locationId = 0;
	private String temperatureText = "";
	private String conditionText = "";
	/**
	 * Indexes R.array.weather_conditions and selects the icon and animation. It stays 0 until a
	 * forecast row supplies a code.
	 */
	private int conditionCode = 0;
	/**
	 * Taken from the location row. isHourInRangeInZone uses it to decide isDay, and
	 * applyTimeOfDayBackground uses it to shift the clock to the location's zone.
	 */
	private String timeZoneId = "";
	
	// unit settings
	private int tempUnit = 0;
	/**
	 * The unit codes come from settings row 0 and are forwarded to ActivityWeatherDetailed.
	 * pressureUnit and precipitationUnit also index the pressure_units and prec_units label
	 * arrays, so a code beyond those arrays throws inside loadWeatherData's try block.
	 */
	private int windUnit = 0;
	private int pressureUnit;
	private int precipitationUnit;
	/**
	 * Epoch milliseconds of the last update, read from the settings row. The "ago" label is the
	 * difference to System.currentTimeMillis().
	 */
	long lastUpdated = 0;
	
	private int sdkVersion = 0;
	
	// receiver for updated weather data event
	private BroadcastReceiver updateReceiver;
	
	// load/wait flags
	boolean started = false;
	boolean overlayShown = false;
	
	// swipe down refresh
	SwipeRefreshLayout swipeContainer;
	// the content is scrolled to the top once, after the first layout pass
	boolean scrolledToTop = false;
	/**
	 * Non-null exactly while a connectivity receiver is registered. onRefresh and onDestroy
	 * unregister it and reset it to null, which keeps register and unregister calls paired.
	 */
	private NetworkReceiver networkReceiver;
	
	// drawer
	DrawerLayout drawerLayout;
	
	// dialogs
	MaterialDialog activeDialog = null;
	MaterialDialog locationDialog = null;
	ProgressDialog progressDialog = null;
	
	// style related
	int weatherStyle = 0;
	/**
	 * The style highlighted in the picker but not yet confirmed. showStylePicker starts it at the
	 * current weatherStyle.
	 */
	int pendingStyle = 0;
	private ImageView accentIcon1;
	private ImageView accentIcon2;
	private ImageView accentIcon3;
	private ImageView accentIcon4;
	private ImageView accentIcon5;
	private ImageView accentIcon6;
	private ImageView accentIcon7;
	private ImageView accentIcon8;
	
	// time settings/info
	private int sunriseHour = 7;
	/**
	 * Parsed from today's daily row, with 7 and 18 as defaults when no row matches. They decide
	 * isDay and which time-of-day band applyTimeOfDayBackground picks.
	 */
	private int sunsetHour = 18;
	
	int pendingDrawerAction = 0;
	
	// location list
	java.util.ArrayList locations = new java.util.ArrayList();
	
	/**
	 * Read from weather_first_start in restoreState. While it is true the tutorial is shown and
	 * populateLocationList does not raise the no-location dialog.
	 */
	boolean firstStart = false;
	private float lightness = 0;
	
	// snow animation
	ImageView snowScrollThird;
	/**
	 * The third snow column and its animation are kept in fields rather than locals;
	 * ShowSnowColumnRunnable, posted 10.2 seconds after they are set, receives only the activity.
	 */
	Animation snowAnimation;
	
	/**
	 * The receiver is created here so it already exists when onResume first registers it and
	 * onPause unregisters it.
	 */
	public ActivityWeather()
	{
		super();
		
		// updates the widget with new data when available
		this.updateReceiver = new WeatherReloadReceiver(this);
	}

	/**
	 * restoreState runs on every start, not only on creation, so returning to the screen rebinds
	 * the views for the stored style and reloads data from the providers.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		
		started = true;

		
		restoreState();
	}

	@Override
	public void onStop()
	{
		super.onStop();

		started = false;
	}
	
	/**
	 * Unregistering here pairs with the registration in onResume, so update broadcasts are handled
	 * only between resume and pause.
	 */
	@Override
	public void onPause() 
	{
		if (adView != null) adView.pause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
		
		super .onPause();
	}
	
	/**
	 * Registering through LocalBroadcastManager means only broadcasts sent inside this app process
	 * with action update-happened reach the receiver.
	 */
	@Override
	public void onResume() 
	{
		super.onResume();
		
		if (adView != null)
		{
			adView.resume();
		}
		// listen for updated weather data
		LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver,
				new IntentFilter("update-happened"));
	}
	
	/**
	 * Dismissing open dialogs before the activity is destroyed keeps their windows from leaking.
	 * Removing the time-ago runnable stops the main-thread handler from holding the destroyed
	 * activity.
	 */
	@Override
	public void onDestroy()
	{
		// clear the ad
		if (adView != null)
		{
			adView.destroy();
		}
		
		if (activeDialog != null)
		{
			activeDialog.dismiss();
		}
		if (locationDialog != null) 
		{
			locationDialog.dismiss();
		}
		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}
		
		// stop refreshing the 'time ago' label
		if (refreshHandler != null && refreshRunnable != null)
		{
			refreshHandler.removeCallbacks(refreshRunnable);
		}
		
		if (networkReceiver != null)
		{
			unregisterReceiver(networkReceiver);
			networkReceiver = null;
		}
		
		System.gc();

		super.onDestroy();
	}

	/**
	 * Copies the new location id into the current intent, then finishes this instance and starts
	 * the incoming intent. The new location therefore goes through the full onCreate and onStart
	 * path instead of being patched in place.
	 */
	@Override
	protected void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);
		
		getIntent().putExtra("LOCATION", intent.getIntExtra("LOCATION", 0));
		
		finish();
	
		startActivity(intent);
	}
	
	/**
	 * Sets up only the views that do not depend on the style. Style-dependent binding happens in
	 * restoreState from onStart, where the style preference is read.
	 */
	@Override
	public void onCreate(android.os.Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_weather);

		sdkVersion = android.os.Build.VERSION.SDK_INT;
		
		detailsLayout = findViewById(R.id.DetailsLayout);
		
		// A null tag on DetailsLayout selects the branch below, which looks up currentBasicInfo
		// and weatherContent and adds the layout listener. When a tag is set, those fields stay
		// null.
		String xLargeLayout = (String)detailsLayout.getTag();

		// get the location from the pending intent
		Intent startIntent = getIntent();
		
		if (startIntent != null)
		{
			// 0 means the intent named no location. loadWeatherData may then switch to the second
			// saved location.
			locationId = startIntent.getIntExtra("LOCATION", 0);
		}

		// helper instance
		weatherUtils = new WidgetHelper();
		
		swipeContainer = findViewById(R.id.swipe_container);
		swipeContainer.setOnRefreshListener(this);
		// The pull-to-refresh spinner stops at a distance equal to the warning bar's height
		// dimension.
		swipeContainer.setProgressViewEndTarget(true, (int)getResources().getDimension(R.dimen.warningbar));
		
		toolbar = findViewById(R.id.Toolbar);
		toolbar.setTitle("Weather");
		
		toolbarBackground = toolbar.getBackground();
		// mutate gives this drawable its own state, so recoloring it later does not change other
		// views built from the same resource. The shadow background below is mutated for the same
		// reason.
		toolbarBackground.mutate();
		
		setSupportActionBar(toolbar);
		
		shadowLine = findViewById(R.id.ShadowLine);
		shadowBackground = shadowLine.getBackground();
		shadowBackground.mutate();
		
		ActionBar actionbar = getSupportActionBar();
		if (actionbar != null)
		{
			actionbar.setDisplayHomeAsUpEnabled(true);
		}
		
		drawerLayout = findViewById(R.id.DrawerLayout);
		drawerToggle = new WeatherDrawerToggle(this, this, drawerLayout, R.string.dialog_enable, R.string.dialog_disable);
		drawerLayout.setDrawerListener(drawerToggle);

		if (android.os.Build.VERSION.SDK_INT >= 19)
		{
			// On SDK 19 and above these flags lay the content out behind the status bar while
			// keeping a stable layout.
			getWindow().getDecorView().setSystemUiVisibility(android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
		
		if (xLargeLayout == null)
		{
			currentBasicInfo = findViewById(R.id.CurrentBasicInfo); 
			weatherContent = findViewById(R.id.WeatherContent); 
			swipeContainer.getViewTreeObserver().addOnGlobalLayoutListener(new WeatherLayoutHeightListener(this));
		}
		findViewById(R.id.TodayMore).setOnClickListener(new ExpandPanelClickListener(this));
		findViewById(R.id.LongtermMore).setOnClickListener(new CollapsePanelClickListener(this));


		// Loads a banner only when ads are enabled. WeatherAdListener receives the activity to
		// react to ad events.
		if (adsEnabled)
		{
			// Initialize the ad

			// banner ad
			adView = findViewById(R.id.adView);
			adView.setAdListener(new WeatherAdListener(this));
			
			// ad request options
			AdRequest.Builder adBuilder =
					new AdRequest.Builder();
			
			AdRequest adRequest = adBuilder
					.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
					.addTestDevice("BB8D3D5EFFA7CE20F9E189E41C124A22").build();
			adView.loadAd(adRequest);
		}
		
		warningBar = findViewById(R.id.WarningBar);
		
		// request location access permission if not granted yet
		boolean gotPermissions = (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED);
		// Request code 111 is the one onRequestPermissionsResult matches.
		if (!gotPermissions)
		{
			ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
					111 );
		}
	}
	
	/**
	 * Only request 111 is handled. An empty grantResults array, as on a cancelled request, falls
	 * to the else branch and shows the toast. On a grant, an update is forced only when no
	 * location name has loaded, that is when it is empty or "---".
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		switch (requestCode)
		{
			case 111:
			{
				// ignore results if cancelled
				if (grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED)
				{
					// run the weather service if needed
					if (locationName.contentEquals("---") || locationName.contentEquals(""))
					{
						Intent intent = new Intent(this, UpdateService.class);
						intent.setAction(UpdateService.class.getName());
						intent.putExtra("FORCE", true);
						// Job id 1000 is the same one onRefresh uses; JobIntentService expects one
						// job id per service class.
						android.support.v4.app.JobIntentService.enqueueWork(getApplicationContext(), UpdateService.class, 1000, intent);
					}
				}
				else
				{
					android.widget.Toast.makeText(this, "Weather app may not work until location access is allowed", android.widget.Toast.LENGTH_LONG).show();
				}
				
				break;
			}
		}
	}
	
	// opens one of the detailed weather actitivites on tap of the "more..." option
	final void openDetailed(boolean today)
	{
		// new intent for the activity
		Intent intent = new Intent(this, ActivityWeatherDetailed.class);
		
		// pass the location name
		intent.putExtra("LOCATION_NAME", toolbar.getTitle());
		// pass the layout type
		intent.putExtra("TODAY", today);

		// pass the location ID
		intent.putExtra("LOCATION_ID", locationId);
		
		// pass the current settings
		intent.putExtra("WIND_UNIT", windUnit);
		intent.putExtra("TEMP_UNIT", tempUnit);
		intent.putExtra("PRESSURE_UNIT", pressureUnit);
		intent.putExtra("PRECIPITATION_UNIT", precipitationUnit);
		
		// The colors are whatever the current style last set, so the detailed screen opens with
		// the same accent. The toolbar title passed above is the location name set by
		// loadWeatherData.
		intent.putExtra("LIGHT_COLOR", lightColor);
		intent.putExtra("DARK_COLOR", darkColor);
		
		// open the activity
		startActivity(intent);
	}
	
	// restores the previous state of the activity and applies the current widget data
	private void restoreState()
	{
		// getPreferences uses a file private to this activity, so weather_style,
		// weather_first_start and the rate keys are not shared with other activities.
		android.content.SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		
		// determine the weather style first
		weatherStyle = preferences.getInt("weather_style", 0);
		
		// bind the views of this style
		bindViewsForStyle(weatherStyle);
		
		// check for first start flag
		firstStart = preferences.getBoolean("weather_first_start", true);
		// On first start applyPreferences is not called here, so no data or style is applied on
		// this path. The tutorial is shown, onRefresh requests fresh data, and the dismiss
		// listener is given the preferences.
		if (firstStart)
		{
			// show the tutorial if needed
			
			// find elements to animate
			final RelativeLayout tutorial = findViewById(R.id.Tutorial);
			Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.simplefade);
			Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.simplefadeout);
			ImageView arrowDown = findViewById(R.id.SlideDownArrow);
			ImageView arrowUp = findViewById(R.id.SlideUpArrow);
			
			Animation arrowDownAnimation = AnimationUtils.loadAnimation(this, R.anim.arrow_downpulse);
			Animation arrowUpAnimation = AnimationUtils.loadAnimation(this, R.anim.arrow_uppulse);

			tutorial.setVisibility(View.VISIBLE);
			tutorial.startAnimation(fadeIn);
			arrowDown.startAnimation(arrowDownAnimation);
			arrowUp.startAnimation(arrowUpAnimation);
			
			// find the dismiss button
			findViewById(R.id.CloseTutorial).setOnClickListener(new FirstStartDismissListener(this, preferences, tutorial, fadeOut));
			
			// load fresh weather data
			onRefresh();
		}
		else
		{
			// Later starts apply the rate prompt, the data and the style straight away.
			applyPreferences(preferences);
		}
	}
	
	// loads required preferences
	final void applyPreferences(android.content.SharedPreferences preferences)
	{
		// show prompt to rate
		if (preferences.getBoolean("rate_on", true))
		{
			// rate_on defaults to true, so the prompt counter runs until something stores false.
			showRatePrompt(preferences);
		}

		// load weather
		loadWeatherData();
		
		// apply weather style and its colors
		refreshDisplay();
	}
	
	/**
	 * Dispatches on weatherStyle: 1 uses the time-of-day gradient, 2 the wallpaper crossfade, and
	 * any other value the condition animation. Styles 1 and the default set lightColor and
	 * darkColor here, so this must run before applyThemeColors. Style 2 gets its colors from
	 * updateWallpaperColor when the window gains focus.
	 */
	final void applyWeatherStyle()
	{
		switch (weatherStyle)
		{
			// time-based style
			case 1:
			{
				// if ads are enabled, apply the background to the adview
				if (adsEnabled)
				{
					adView.setBackgroundColor(weatherUtils.getThemeColor(this, R.color.citytrans));
				}
				
				detailsLayout.setBackgroundColor(weatherUtils.getThemeColor(this, R.color.black));
				// Relies on sunriseHour, sunsetHour, timeZoneId, conditionCode and isDay having
				// been set by loadWeatherData.
				applyTimeOfDayBackground();
			}
			break;
			
			// crossfade style
			case 2:
			{
				// if ads are enabled, apply the background to the adview
				if (adsEnabled)
				{
					adView.setBackgroundColor(weatherUtils.getThemeColor(this, R.color.citytrans));
				}
				
				if (detailsBackground != null)
				{
					detailsBackground.setBackgroundColor(weatherUtils.getThemeColor(this, R.color.transparent));
				}
				detailsLayout.setBackgroundColor(weatherUtils.getThemeColor(this, R.color.transparent));
				
				applyFadeStyle();
			}
			break;
			
			// weather style
			default:
			{
				detailsLayout.setBackgroundColor(weatherUtils.getThemeColor(this, R.color.black));
				
				// clear foreground if needed
				if (detailsForeground != null)
				{
					// Clears any gradient image left on the foreground by style 1 or 2, so it does
					// not cover the animation.
					detailsForeground.setImageURI(null);
					detailsForeground.setBackgroundColor(weatherUtils.getThemeColor(this, R.color.transparent));
				}

				// weather animation
				showWeatherAnimation(conditionCode);
			}
			break;
		}
	}
	
	/**
	 * Counts calls in rate_count until it reaches 20, then shows the dialog on every call from
	 * then on, without incrementing any further. Starting from 0, calls 1 to 20 store 1 to 20, and
	 * the 21st call shows the dialog.
	 */
	private void showRatePrompt(android.content.SharedPreferences preferences)
	{
		// show rate prompt
		int openCount = preferences.getInt("rate_count", 0);
		if (openCount >= 20)
		{
			final MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
			builder.title(getString(R.string.about_rate));
			builder.content(getString(R.string.rate_message));
			builder.positiveText(getString(R.string.rate_now));
			builder.neutralText(getString(R.string.rate_never));
			builder.negativeText(getString(R.string.rate_later));

			builder.callback(new RateDialogCallback(this, preferences));
			
			activeDialog = builder.build();
			activeDialog.show();
		}
		else
		{
			android.content.SharedPreferences.Editor editor = preferences.edit();
			
			editor.putInt("rate_count", openCount + 1);
			editor.apply();
		}
	}
	
	/**
	 * The wallpaper color is recomputed each time the window gains focus in style 2, so a
	 * wallpaper changed while the screen was away is picked up on return.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		
		// update background behind wallpaper
		if (hasFocus && weatherStyle == 2)
		{
			updateWallpaperColor();
		}
	}

	/**
	 * Derives lightColor from the wallpaper's dominant hue and darkColor from lightColor, then
	 * reapplies the theme and the swipe colors.
	 */
	private void updateWallpaperColor()
	{
		try
		{
			android.app.WallpaperManager manager = android.app.WallpaperManager.getInstance(this);
			android.graphics.drawable.Drawable wallpaperDrawable;
			
			android.content.pm.PackageManager pm = getApplicationContext().getPackageManager();
			
			// A live wallpaper has WallpaperInfo, and its thumbnail stands in for the image that a
			// still wallpaper provides through getDrawable.
			if (manager.getWallpaperInfo() != null)
			{
				// live wallpaper, use the preview image to get the color
				wallpaperDrawable = manager.getWallpaperInfo().loadThumbnail(pm);
			}
			else
			{
				// other wallpaper, use the actual image
				wallpaperDrawable = manager.getDrawable();
			}
			
			// Passing true drops gray, dark and washed-out pixels so the accent comes from a
			// saturated hue. Any exception here, including a wallpaper drawable that is not a
			// BitmapDrawable, lands in the catch and uses productcolor.
			int wallpaperColor = dominantColor(wallpaperDrawable, true);
			
			lightColor = wallpaperColor;
		}
		catch (Exception ex)
		{
			lightColor = weatherUtils.getThemeColor(this, R.color.productcolor);
		}
		
		// isDarkColor is true when perceived darkness is at least 0.5. Any other color, or one
		// from the exception fallback, is replaced by productcolor, and detailsBackground gets
		// quart_black.
		if (!isDarkColor(lightColor))
		{
			// fall back to default theme
			lightColor = weatherUtils.getThemeColor(this, R.color.productcolor);
			detailsBackground.setBackgroundColor(weatherUtils.getThemeColor(this, R.color.quart_black));
		}
		
		// same color but darkened
		darkColor = android.graphics.Color.argb(
				android.graphics.Color.alpha(lightColor),
			 	Math.max((int)(android.graphics.Color.red(lightColor)*0.6f), 0),
				Math.max((int)(android.graphics.Color.green(lightColor)*0.6f), 0),
				Math.max((int)(android.graphics.Color.blue(lightColor)*0.6f), 0)
		);
		
		// darkColor, built just above, keeps the alpha and scales each channel by 0.6 with
		// truncation, so (200, 100, 50) becomes (120, 60, 30).
		applyThemeColors();
		
		// set the swipe to refresh colors to match these
		swipeContainer.setColorSchemeColors(lightColor, darkColor);
	}
	
	// true when the perceived darkness of the color is at least one half
	public boolean isDarkColor(int color)
	{
		// Weights the channels by 0.299, 0.587 and 0.114 and inverts the result. For (100, 150,
		// 200) the weighted sum is 140.75, which is 0.552 of 255, giving a darkness of 0.448, so
		// the color is not dark. Pure black gives 1 and pure white gives 0.
		double darkness = 1-(0.299*android.graphics.Color.red(color) + 0.587*android.graphics.Color.green(color) + 0.114*android.graphics.Color.blue(color))/255;
		return darkness >= 0.5;
	}
	
	/**
	 * Samples the drawable at 30 by 30, so 900 pixels, sorts qualifying pixels into 36 hue
	 * buckets, and returns the averaged HSV of the fullest bucket. A null drawable, or one with no
	 * qualifying pixel, yields opaque white.
	 */
	private int dominantColor(android.graphics.drawable.Drawable drawable, boolean excludeDull)
	{
		if (drawable == null)
		{
			// return white
			return android.graphics.Color.argb(255, 255, 255, 255);
		}
		
		// set hue "buckets"
		int numberOfBuckets = 36;
		// Each bucket spans 10 degrees of hue. Because colorToHSV gives a hue from 0 up to but not
		// including 360, a hue of 215 lands in bucket 21 and bucket indexes stay between 0 and 35.
		float hueRange = 360f / numberOfBuckets;
		// pixel count per bucket
		int[] buckets = new int[numberOfBuckets];
		// index with the "winning" hue
		int highest = -1;
		// track marks for getting average
		float[] hueMarks = new float[numberOfBuckets];
		float[] satMarks = new float[numberOfBuckets];
		float[] briMarks = new float[numberOfBuckets];
		
		Bitmap bitmap;
		// sample the drawable at lower size
		Bitmap original = ((BitmapDrawable) drawable).getBitmap();
		// Scaling without filtering keeps the original pixel colors instead of blends. The cast
		// requires a BitmapDrawable.
		bitmap = Bitmap.createScaledBitmap(original, 30, 30, false);
		
		// examine each pixel in the bitmap
		for (int row = 0; row < bitmap.getHeight(); row++)
		{
			for (int col = 0; col < bitmap.getWidth(); col++)
			{
				int pixel = bitmap.getPixel(col, row);
				
				// ignore transparent pixels
				if (android.graphics.Color.alpha(pixel) < 128) continue;
				
				// convert rgb to hsv
				float[] hsv = new float[3];
				android.graphics.Color.colorToHSV(pixel, hsv);
				
				// ignore shades of gray
				if (excludeDull)
				{
					// Pixels with saturation or value at or below 0.35 are skipped. Gray-blue
					// (200, 200, 210) has a saturation near 0.05 and does not count.
					if (hsv[1] <= 0.35f) continue;
					if (hsv[2] <= 0.35f) continue;
				}
				
				// determine the appropriate bucket by hue
				int bucket = (int)Math.floor(hsv[0] / hueRange);
				// incremement hue/sat/bri info for averaging
				hueMarks[bucket] += hsv[0];
				satMarks[bucket] += hsv[1];
				briMarks[bucket] += hsv[2];
				
				// increment bucket
				buckets[bucket]++;
				
				// new winner?
				if (highest < 0 || buckets[bucket] > buckets[highest])
				{
					// The comparison is strict, so on a tie the bucket that reached the count
					// first keeps the lead.
					highest = bucket;
				}
			}
		}
		
		// highest is still -1 only when every sampled pixel was transparent or filtered out as
		// dull.
		if (highest < 0)
		{
			// return white
			return android.graphics.Color.argb(255, 255, 255, 255);
		}

		// return average based on the "winner" found earlier
		float[] averageHSV = new float[3];
		// Averages the sums of the winning bucket. Three pixels with hues 212, 215 and 218 give a
		// hue of 215, and saturation and value are averaged the same way.
		averageHSV[0] = hueMarks[highest] / buckets[highest];
		averageHSV[1] = satMarks[highest] / buckets[highest];
		averageHSV[2] = briMarks[highest] / buckets[highest];
		

		return android.graphics.Color.HSVToColor(averageHSV);
	}
	
	/**
	 * Pushes lightColor and darkColor onto the toolbar, the footer backgrounds, the accent rings,
	 * the forecast icon backgrounds, the accent icons and the drawer header, then rebuilds the
	 * location list so its highlight uses the new color.
	 */
	final void applyThemeColors()
	{		
		// apply new color to all views
		if (android.os.Build.VERSION.SDK_INT < 11)
		{
			// Below SDK 11 a fresh ColorDrawable replaces the toolbar background instead of
			// recoloring the existing one.
			toolbarBackground = new android.graphics.drawable.ColorDrawable(lightColor);
			toolbar.setBackgroundDrawable(toolbarBackground);
		}
		else
		{
			((android.graphics.drawable.ColorDrawable) toolbarBackground).setColor(lightColor);
		}
		
		// app header and footer backgrounds
		((ImageView)findViewById(R.id.footerbg_1)).setBackgroundColor(lightColor);
		((ImageView)findViewById(R.id.footerbg_2)).setBackgroundColor(lightColor);

		// accent background
		tintView(humidityCircle, lightColor, true);
		// The rings and forecast backgrounds change through their mutated GradientDrawable
		// backgrounds, while the accent icons below get darkColor as a color filter on their
		// images.
		tintView(windCircle, lightColor, true);
		tintView(pressureCircle, lightColor, true);
		tintView(sunriseCircle, lightColor, true);
		tintView(precipitationCircle, lightColor, true);
		tintView(sunsetCircle, lightColor, true);
		
		// accent background for forecast images
		tintView(dayOneBackground, lightColor, true);
		tintView(dayTwoBackground, lightColor, true);
		tintView(dayThreeBackground, lightColor, true);
		tintView(dayFourBackground, lightColor, true);
		
		// icons
		tintView(accentIcon1, darkColor, false);
		tintView(accentIcon2, darkColor, false);
		tintView(accentIcon3, darkColor, false);
		tintView(accentIcon4, darkColor, false);
		tintView(accentIcon5, darkColor, false);
		tintView(accentIcon6, darkColor, false);
		tintView(accentIcon7, darkColor, false);
		tintView(accentIcon8, darkColor, false);

		// drawer header
		int[] drawerHeaderColors = new int[2];
		// With BOTTOM_TOP orientation the first color sits at the bottom, so the header shades
		// from lightColor at the bottom to darkColor at the top.
		drawerHeaderColors[0] = lightColor;
		drawerHeaderColors[1] = darkColor;
		android.graphics.drawable.GradientDrawable drawerHeaderDrawable = new android.graphics.drawable.GradientDrawable(android.graphics.drawable.GradientDrawable.Orientation.BOTTOM_TOP, drawerHeaderColors);
		// setBackground exists only from SDK 16, so older versions use setBackgroundDrawable.
		if (android.os.Build.VERSION.SDK_INT < 16)
		{
			drawerHeader.setBackgroundDrawable(drawerHeaderDrawable);
		}
		else
		{
			drawerHeader.setBackground(drawerHeaderDrawable);
		}
		
		// refresh the drawer's location list
		populateLocationList();
	}
	
	/**
	 * With background true the view's background must be a GradientDrawable, and it is mutated at
	 * bind time so each ring is recolored alone. With background false the image gets a color
	 * filter instead.
	 */
	private void tintView(ImageView imageView, int color, boolean background)
	{
		// apply new color to the accent ring
		if (background)
		{
			((android.graphics.drawable.GradientDrawable) imageView.getBackground()).setColor(color);
		}
		else
		{
			imageView.setColorFilter(color);
		}
	}
	
	
	/**
	 * Applies one visibility to whichever current-temperature, high, low and condition views are
	 * bound at the moment, skipping any that are null.
	 */
	private void setTextVisibility(int visibility)
	{
		if (currentTemperature != null)
		{
			currentTemperature.setVisibility(visibility);
		}
		if (currentTempHigh != null)
		{
			currentTempHigh.setVisibility(visibility);
		}
		if (currentTempLow != null)
		{
			currentTempLow.setVisibility(visibility);
		}
		if (conditionData != null)
		{
			conditionData.setVisibility(visibility);
		}
		// In style 0 weatherImage is skipped when showing. That branch of bindViewsForStyle does
		// not rebind it, so an image from a previously bound style is only ever hidden.
		if (!(weatherStyle == 0 && visibility == View.VISIBLE) && weatherImage != null)
		{
			weatherImage.setVisibility(visibility);
		}
	}
	
	/**
	 * Runs on every restoreState. Before each branch reassigns the text fields it calls
	 * setTextVisibility(GONE), which hides the previous style's views; the call after the
	 * reassignment shows the new ones. Without that order, text from two styles could stay visible
	 * together.
	 */
	final void bindViewsForStyle(int mode)
	{
		// detailsBackground is looked up for every style. detailsForeground is only looked up in
		// styles 1 and 2, which are the ones that draw on it.
		detailsBackground = findViewById(R.id.detailsBackground);
		
		switch (mode)
		{
			case 1:
			{
				detailsForeground = findViewById(R.id.detailsForeground);

				// Each style hides the other two mode containers. Only the default style keeps the
				// Animations container that showWeatherAnimation fills.
				findViewById(R.id.Mode1).setVisibility(View.GONE);
				findViewById(R.id.Mode3).setVisibility(View.GONE);
				findViewById(R.id.Animations).setVisibility(View.GONE);
				
				// load time style
				findViewById(R.id.Mode2).setVisibility(View.VISIBLE);
				
				// hide animation-dependent text
				setTextVisibility(View.GONE);
				
				// show time-style text
				currentTemperature = findViewById(R.id.CurrentTemperature2);
				currentTempHigh = findViewById(R.id.CurrentTempHigh2);
				currentTempLow = findViewById(R.id.CurrentTempLow2);
				conditionData = findViewById(R.id.ConditionData2);
				weatherImage = findViewById(R.id.WeatherImage2);

				// show the style's text
				setTextVisibility(View.VISIBLE);
			}
			break;
			
			case 2:
			{				
				detailsForeground = findViewById(R.id.detailsForeground);

				findViewById(R.id.Mode1).setVisibility(View.GONE);
				findViewById(R.id.Mode2).setVisibility(View.GONE);
				findViewById(R.id.Animations).setVisibility(View.GONE);

				// load cross-fade style
				findViewById(R.id.Mode3).setVisibility(View.VISIBLE);
				
				// hide animation-dependent text
				setTextVisibility(View.GONE);
				
				// show cross-fade style text
				currentTemperature = findViewById(R.id.CurrentTemperature3);
				currentTempHigh = findViewById(R.id.CurrentTempHigh3);
				currentTempLow = findViewById(R.id.CurrentTempLow3);
				conditionData = findViewById(R.id.ConditionData3);
				weatherImage = findViewById(R.id.WeatherImage3);

				// show the style's text
				setTextVisibility(View.VISIBLE);
			}
			break;
			
			default:
			{
				findViewById(R.id.Mode2).setVisibility(View.GONE);
				findViewById(R.id.Mode3).setVisibility(View.GONE);

				// load standard style
				findViewById(R.id.Mode1).setVisibility(View.VISIBLE);
				findViewById(R.id.Animations).setVisibility(View.VISIBLE);

				// hide the other styles' text
				setTextVisibility(View.GONE);
				
				// show standard text
				currentTemperature = findViewById(R.id.CurrentTemperature1);
				currentTempHigh = findViewById(R.id.CurrentTempHigh1);
				currentTempLow = findViewById(R.id.CurrentTempLow1);
				conditionData = findViewById(R.id.ConditionData1);
				
				// show the style's text
				setTextVisibility(View.VISIBLE);
			}
			break;
		}
		
		// set all variable data
		humidityData = findViewById(R.id.HumidityData);
		windData = findViewById(R.id.WindData);
		pressureData = findViewById(R.id.PressureData);
		sunriseData = findViewById(R.id.SunriseData);
		sunsetData = findViewById(R.id.SunsetData);
		updateData = findViewById(R.id.UpdateData);
		precipitationData = findViewById(R.id.PrecipitationData);
		
		// The small icon animations run only in styles 1 and 2, and only on SDK 14 or above.
		if (sdkVersion >= 14 && mode != 0)
		{
			// start animations
			ImageView humidity1 = findViewById(R.id.ic_humidity_1);
			ImageView humidity2 = findViewById(R.id.ic_humidity_2);
			ImageView humidity3 = findViewById(R.id.ic_humidity_3);
			ImageView wind = findViewById(R.id.ic_wind);
			ImageView sunrise = findViewById(R.id.ic_sunrise);
			ImageView sunset = findViewById(R.id.ic_sunset);
			ImageView update = findViewById(R.id.ic_update);
			ImageView prec = findViewById(R.id.ic_prec);
			ImageView pressure = findViewById(R.id.ic_pressure);

			Animation humidityAnimation1 = AnimationUtils.loadAnimation(this, R.anim.ic_humidity);
			Animation humidityAnimation2 = AnimationUtils.loadAnimation(this, R.anim.ic_humidity);
			Animation humidityAnimation3 = AnimationUtils.loadAnimation(this, R.anim.ic_humidity);
			Animation windAnimation = AnimationUtils.loadAnimation(this, R.anim.ic_wind);
			Animation sunriseAnimation = AnimationUtils.loadAnimation(this, R.anim.ic_sun_up);
			Animation sunsetAnimation = AnimationUtils.loadAnimation(this, R.anim.ic_sun_down);
			Animation updateAnimation = AnimationUtils.loadAnimation(this, R.anim.ic_wind);
			Animation precAnimation = AnimationUtils.loadAnimation(this, R.anim.ic_prec);
			Animation pressureAnimation = AnimationUtils.loadAnimation(this, R.anim.ic_pressure);
			
			humidity1.startAnimation(humidityAnimation1);
			// The three humidity icons start at 0, 2.25 and 5.3 seconds, so they animate out of
			// step with one another.
			humidityAnimation2.setStartOffset(2250);
			humidity2.startAnimation(humidityAnimation2);
			humidityAnimation3.setStartOffset(5300);
			humidity3.startAnimation(humidityAnimation3);
			wind.startAnimation(windAnimation);
			pressure.startAnimation(pressureAnimation);
			sunrise.startAnimation(sunriseAnimation);
			sunset.startAnimation(sunsetAnimation);
			update.startAnimation(updateAnimation);
			prec.startAnimation(precAnimation);
		}
		
		// day one forecast views
		dayOneBackground = findViewById(R.id.imageViewD1);
		// Each forecast and ring background is mutated before tinting, so setting one color does
		// not spread to every view that shares the drawable.
		dayOneBackground.getBackground().mutate();
		dayOneSummary = findViewById(R.id.textViewD1);
		dayOneLow = findViewById(R.id.textViewD1L);
		dayOneHigh = findViewById(R.id.textViewD1H);
		dayOneTime = findViewById(R.id.textViewD1T);
		
		// day two forecast views
		dayTwoBackground = findViewById(R.id.imageViewD2);
		dayTwoBackground.getBackground().mutate();
		dayTwoSummary = findViewById(R.id.textViewD2);
		dayTwoLow = findViewById(R.id.textViewD2L);
		dayTwoHigh = findViewById(R.id.textViewD2H);
		dayTwoTime = findViewById(R.id.textViewD2T);
		
		// day three forecast views
		dayThreeBackground = findViewById(R.id.imageViewD3);
		dayThreeBackground.getBackground().mutate();
		dayThreeSummary = findViewById(R.id.textViewD3);
		dayThreeLow = findViewById(R.id.textViewD3L);
		dayThreeHigh = findViewById(R.id.textViewD3H);
		dayThreeTime = findViewById(R.id.textViewD3T);
		
		// day four forecast views
		dayFourBackground = findViewById(R.id.imageViewD4);
		dayFourBackground.getBackground().mutate();
		dayFourSummary = findViewById(R.id.textViewD4);
		dayFourLow = findViewById(R.id.textViewD4L);
		dayFourHigh = findViewById(R.id.textViewD4H);
		dayFourTime = findViewById(R.id.textViewD4T);
		
		// views that will change color
		humidityCircle = findViewById(R.id.HumidityCircle);
		humidityCircle.getBackground().mutate();
		windCircle = findViewById(R.id.WindCircle);
		windCircle.getBackground().mutate();
		pressureCircle = findViewById(R.id.PressureCircle);
		pressureCircle.getBackground().mutate();
		sunriseCircle = findViewById(R.id.SunriseCircle);
		sunriseCircle.getBackground().mutate();
		precipitationCircle = findViewById(R.id.PrecipitationCircle);
		precipitationCircle.getBackground().mutate();
		sunsetCircle = findViewById(R.id.SunsetCircle);
		sunsetCircle.getBackground().mutate();
		
		// theme-colored accent elements
		accentIcon1 = findViewById(R.id.A1);
		accentIcon2 = findViewById(R.id.A2);
		accentIcon3 = findViewById(R.id.A3);
		accentIcon4 = findViewById(R.id.A4);
		accentIcon5 = findViewById(R.id.A5);
		accentIcon6 = findViewById(R.id.A6);
		accentIcon7 = findViewById(R.id.A7);
		accentIcon8 = findViewById(R.id.A8);
		
		// drawer header
		drawerHeader = findViewById(R.id.DrawerHeader);
		
		// connect click listeners
		findViewById(R.id.EditLocations).setOnClickListener(new DrawerEditLocationsListener(this));

		// The drawer listeners are attached again on each bind and replace the earlier ones on the
		// same views.
		findViewById(R.id.UpdateWeather).setOnClickListener(new DrawerUpdateWeatherListener(this));
		findViewById(R.id.WeatherStyle).setOnClickListener(new DrawerWeatherStyleListener(this));
		findViewById(R.id.WeatherSettings).setOnClickListener(new DrawerWeatherSettingsListener(this));
	}
	
	/**
	 * Request 1 returns a chosen location. LOCATION_ID defaults to 1 when absent, and the screen
	 * is reloaded and restyled; unlike refreshDisplay, the swipe colors are not reset on this
	 * path.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (requestCode == 1)
		{
			if(resultCode == android.app.Activity.RESULT_OK)
			{
				if (data != null)
				{
					// update the location id
					locationId = data.getIntExtra("LOCATION_ID", 1);
					// onCreate reads LOCATION from getIntent(), so writing the choice back lets a
					// recreated activity open the same location.
					if (getIntent() != null)
					{
						getIntent().putExtra("LOCATION", locationId);
					}
					
					// refresh the data
					loadWeatherData();
					
					// reapply weather view
					applyWeatherStyle();
			
					// set the theme colors
					applyThemeColors();
				}
			}
		}
		// Request 2 only reloads the data, which rereads the unit settings. Style and colors are
		// not reapplied.
		if (requestCode == 2)
		{
			if(resultCode == android.app.Activity.RESULT_OK)
			{
				// reload the settings
				loadWeatherData();
			}
		}
	}
	
	/**
	 * Clears the values of the shown location, so that a location without stored data shows no
	 * values of the previous one. loadWeatherData fills them again.
	 */
	final void resetWeatherState()
	{
		// The values match the field initializers.
		locationName = "";
		timeZoneId = "";
		temperatureText = "";
		conditionText = "";
		conditionCode = 0;
		isDay = true;
		sunriseHour = 7;
		sunsetHour = 18;
	}
	
	// reapplies the weather style and its colors after loadWeatherData
	final void refreshDisplay()
	{
		// applyWeatherStyle sets lightColor and darkColor for styles 0 and 1, which is why it
		// comes before applyThemeColors and the swipe colors.
		applyWeatherStyle();
		
		applyThemeColors();
		
		// set the swipe to refresh colors to match these
		swipeContainer.setColorSchemeColors(lightColor, darkColor);
	}
	
	// applies weather data to layout
	final void loadWeatherData()
	{
		// set up data holders
		String sunriseData = "---";
		// Every displayed value starts as "---" and is overwritten only when its query succeeds.
		// Each try block swallows its exceptions, so a failure keeps what was already assigned and
		// leaves the rest of that block at "---" or at the fields' earlier values.
		String sunsetData = "---";
		String tempHighData = "---";
		String tempLowData = "---";
		
		String humidityValue = "---";
		String windValue = "---";
		String pressureValue = "---";
		String precipitationValue = "---";
		
		String dayOneTimeData = "---";
		String dayOneSummaryData = "---";
		String dayOneLowData = "---";
		String dayOneTempData = "---";
		int dayOneCodeData = 0;

		String dayTwoTimeData = "---";
		String dayTwoSummaryData = "---";
		String dayTwoLowData = "---";
		String dayTwoTempData = "---";
		int dayTwoCodeData = 0;

		String dayThreeTimeData = "---";
		String dayThreeSummaryData = "---";
		String dayThreeLowData = "---";
		String dayThreeTempData = "---";
		int dayThreeCodeData = 0;

		String dayFourTimeData = "---";
		String dayFourSummaryData = "---";
		String dayFourLowData = "---";
		String dayFourTempData = "---";
		int dayFourCodeData = 0;
		
		Calendar calendar = java.util.Calendar.getInstance();
		// The calendar is set to GMT, so the day string and the hour in the sort expression are
		// both GMT, not device or location time. Both calendar and todayData are advanced further
		// down, and later steps see the advanced values.
		calendar.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));

		// get current/calculated date and time
		String todayData = ForecastLoader.dateFormat.format(calendar.getTime());

		Cursor cursor = null;
		
		ContentResolver cResolver = getContentResolver();
		
		try
		{
			// fill the saved location list manually
			cursor = cResolver.query(LocationsContract.CONTENT_URI,
					locationColumns, null, null, null);
			
			// The list is rebuilt on every load, so populateLocationList sees additions and
			// deletions made elsewhere.
			locations = new java.util.ArrayList();
			
			if(cursor != null && cursor.moveToFirst()) 
			{
				do 
				{
					// create a new location object
					SavedLocation currentLocation = new SavedLocation();

					currentLocation.setLocationId(cursor.getInt(0));
					currentLocation.setName(cursor.getString(1));
					currentLocation.setCountryCode(cursor.getString(2));
					currentLocation.setTimeZoneName(cursor.getString(3));

					locations.add(currentLocation);
				}
				while(cursor.moveToNext());
			}
		}
		catch (Exception ex)
		{
			// skip on exception
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
			
		// When the intent named no location (id 0), more than one location is saved, and the first
		// has no name or is "---", the second location is chosen and written back to the intent.
		if (locationId == 0 && locations.size() > 1 && (((SavedLocation)locations.get(0)).getName() == null || ((SavedLocation)locations.get(0)).getName().contentEquals("---")))
		{
			locationId = ((SavedLocation)locations.get(1)).getLocationId();
			if (getIntent() != null)
			{
				getIntent().putExtra("LOCATION", locationId);
			}
		}
		
		try
		{
			// get and apply the widget information to the views
			// the first is location data
			cursor = cResolver.query(ContentUris.withAppendedId(LocationsContract.CONTENT_URI, locationId),
					locationColumns, null, null, null);

			// Only the city and the time zone are taken here. An empty cursor leaves locationName
			// and timeZoneId at their earlier values.
			if(cursor != null && cursor.moveToFirst()) 
			{
				locationName = cursor.getString(1);
				timeZoneId = cursor.getString(3);

				cursor.close();
			}
			// An empty cursor is closed too, before the next query takes its place
			else if (cursor != null)
				cursor.close();
			
			// the second is basic weather settings
			cursor = cResolver.query(ContentUris.withAppendedId(SettingsContract.CONTENT_URI, 0),
					unitColumns, null, null, null);
			
			// Settings live in row 0. If that row is missing, the unit fields and lastUpdated keep
			// their earlier values.
			if(cursor != null && cursor.moveToFirst()) 
			{
				tempUnit = cursor.getInt(0);
				windUnit = cursor.getInt(1);
				pressureUnit = cursor.getInt(2);
				precipitationUnit = cursor.getInt(3);
				lastUpdated = cursor.getLong(4);
				
				cursor.close();
			}
			else if (cursor != null)
				cursor.close();
			
			// final query is current conditions
			cursor = cResolver.query(ContentUris.withAppendedId(ForecastsContract.CONTENT_URI, locationId),
					hourlyColumns, "day=?", new String[]{todayData},
					"ABS(hour - " + calendar.get(Calendar.HOUR_OF_DAY) + ")");

			// Rows for today are sorted by their distance from the current GMT hour, so the first
			// row is the nearest hour. At 14 GMT, rows for hours 12 and 15 have distances 2 and 1,
			// so hour 15 is read.
			if(cursor != null && cursor.moveToFirst()) 
			{
				int temp = cursor.getInt(0);
				
				// tempUnit 0 shows the stored value; any other code passes it through
				// fahrenheitToCelsius. The degree sign U+00B0 is appended either way.
				if (tempUnit == 0)
				{
					temperatureText = Integer.toString(temp) + (char) 0x00B0;
				}
				else
				{
					temperatureText = Integer.toString(weatherUtils.fahrenheitToCelsius(temp)) + (char) 0x00B0;
				}

				windValue = weatherUtils.convertWindSpeedText(cursor.getString(1), windUnit, this);
				
				// humidity
				humidityValue = cursor.getString(2);
				
				// pressure
				String pressureText = Integer.toString(cursor.getInt(3));
				
				// Pressure unit 2 converts with kpaToPsi. The label comes from pressure_units at
				// index pressureUnit, so 101 with unit 0 reads "101" plus the first label.
				if (pressureUnit == 2) 
				{
					pressureText = Integer.toString(weatherUtils.kpaToPsi(Integer.parseInt(pressureText)));
				}
				
				pressureText += " " + getResources().getStringArray(R.array.pressure_units) [pressureUnit];

				pressureValue = pressureText;
				
				// precipitation
				float prec = cursor.getFloat(4);
				String precipitationText;
				
				// Precipitation unit 1 converts with inchesToMillimeters. Its label comes from
				// prec_units at index precipitationUnit.
				if (precipitationUnit == 1)
				{
					prec = weatherUtils.inchesToMillimeters(prec);
				}
				
				// One decimal, rounded half up and formatted in the default locale, so 1.26 shows
				// as "1.3" and some locales use a comma.
				precipitationText = String.format("%.1f", prec);
				
				precipitationText += " " + getResources().getStringArray(R.array.prec_units) [precipitationUnit];

				precipitationValue = precipitationText;
				
				conditionCode = cursor.getInt(5);
				// conditionCode is stored before the text lookup. A code outside
				// weather_conditions keeps the new code but throws, which leaves conditionText at
				// its old value.
				conditionText = getResources().getStringArray(R.array.weather_conditions) [conditionCode];
				
				cursor.close();
			}
			else //because no forecast for this day, try next day instead
			{
				if (cursor != null)
				{
					cursor.close();
				}
				
				// With no row for today, both the calendar and todayData move to tomorrow, and the
				// row nearest hour 0 is used. The daily block below then matches tomorrow's row,
				// and the four forecast days start the day after it.
				calendar.add(Calendar.DAY_OF_YEAR, 1); //next day
				
				todayData = ForecastLoader.dateFormat.format(calendar.getTime());
				
				// final query is current conditions
				cursor = cResolver.query(ContentUris.withAppendedId(ForecastsContract.CONTENT_URI, locationId),
						hourlyColumns, "day=?", new String[]{todayData},
						"ABS(hour - " + 0 + ")");

				if(cursor != null && cursor.moveToFirst()) 
				{
					int temp = cursor.getInt(0);
					
					if (tempUnit == 0)
					{
						temperatureText = Integer.toString(temp) + (char) 0x00B0;
					}
					else
					{
						temperatureText = Integer.toString(weatherUtils.fahrenheitToCelsius(temp)) + (char) 0x00B0;
					}

					windValue = weatherUtils.convertWindSpeedText(cursor.getString(1), windUnit, this);
					
					// humidity
					humidityValue = cursor.getString(2);
					
					// pressure
					String pressureText = Integer.toString(cursor.getInt(3));
					
					if (pressureUnit == 2) 
					{
						pressureText = Integer.toString(weatherUtils.kpaToPsi(Integer.parseInt(pressureText)));
					}
					
					pressureText += " " + getResources().getStringArray(R.array.pressure_units) [pressureUnit];
					
					pressureValue = pressureText;
					
					// precipitation
					float prec = cursor.getFloat(4);
					String precipitationText;
					
					if (precipitationUnit == 1)
					{
						prec = weatherUtils.inchesToMillimeters(prec);
					}
					
					precipitationText = String.format("%.1f", prec);
					
					precipitationText += " " + getResources().getStringArray(R.array.prec_units) [precipitationUnit];
					
					precipitationValue = precipitationText;
					
					conditionCode = cursor.getInt(5);
					conditionText = getResources().getStringArray(R.array.weather_conditions) [conditionCode];
					
					cursor.close();
				}
			}
		}
		catch (Exception ex)
		{
			// skip on exception
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}

		try
		{
			// get only the most recent day for sunrise/sunset and high/low
			cursor = cResolver.query(ContentUris.withAppendedId(LongTermForecastsContract.CONTENT_URI, locationId),
					dailyColumns, null, null, null);
			
			// The rows come in provider order with no sort. The loop looks for the row whose date
			// equals todayData and ignores every row before it.
			if(cursor != null && cursor.moveToFirst()) 
			{
				do 
				{
					// add this day's widget resources to the list
					if (cursor.getString(0).contentEquals(todayData))
					{
						// high
						int temp = cursor.getInt(1);
						
						// In the daily values only tempUnit 1 converts; every other code shows the
						// stored number.
						if (tempUnit == 1)
						{
							tempHighData = Integer.toString(weatherUtils.fahrenheitToCelsius(temp)) + (char) 0x00B0;
						}
						else
						{
							tempHighData = Integer.toString(temp) + (char) 0x00B0;
						}
						
						// low
						temp = cursor.getInt(2);
						
						if (tempUnit == 1)
						{
							tempLowData = Integer.toString(weatherUtils.fahrenheitToCelsius(temp)) + (char) 0x00B0;
						}
						else
						{
							tempLowData = Integer.toString(temp) + (char) 0x00B0;
						}
						
						// load sunrise/sunset
						sunriseData = cursor.getString(3);
						sunsetData = cursor.getString(4);
						
						// The hour is the part before ':', so "06:45" gives 6. isDay is then
						// worked out for the location's time zone. A missing time keeps the 7 and
						// 18 defaults and the earlier isDay.
						if (sunriseData != null && sunsetData != null)
						{
							// set sunrise and sunset info if needed
							sunriseHour = Integer.parseInt(sunriseData.split(":")[0]);
							sunsetHour = Integer.parseInt(sunsetData.split(":")[0]);
							
							// check if it's day for normal widget animations
							isDay = weatherUtils.isHourInRangeInZone(sunriseHour, sunsetHour, timeZoneId);
						}
						
						// With tempUnit 0 the times are rewritten in 12-hour US form, so "18:30"
						// becomes "6:30 PM". A null time makes parse throw, which ends the block
						// with the four days still at "---".
						if (tempUnit == 0)
						{
							// convert 24h to 12h
							SimpleDateFormat dateParser = new SimpleDateFormat("HH:mm", java.util.Locale.US);
							Date day = dateParser.parse(sunriseData);
							SimpleDateFormat dateWriter = new SimpleDateFormat("h:mm a", java.util.Locale.US);
							sunriseData = dateWriter.format(day);

							day = dateParser.parse(sunsetData);
							sunsetData = dateWriter.format(day);
						}
						
						// proceed to the next four days

						// day one
						cursor.moveToNext();
						// The row after today is taken as the next day. Past the last row the
						// getInt call throws, and the catch leaves this day and the later days at
						// "---". The day name is the weekday of the GMT calendar advanced by one.
						dayOneCodeData = cursor.getInt(5);
						calendar.add(Calendar.DAY_OF_YEAR, 1); //next day
						dayOneTimeData = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, java.util.Locale.getDefault());
						dayOneSummaryData = getResources().getStringArray(R.array.weather_conditions) [dayOneCodeData];
						
						temp = cursor.getInt(1);
						
						if (tempUnit == 1)
						{
							dayOneTempData = Integer.toString(weatherUtils.fahrenheitToCelsius(temp)) + (char) 0x00B0;
						}
						else
						{
							dayOneTempData = Integer.toString(temp) + (char) 0x00B0;
						}

						temp = cursor.getInt(2);

						if (tempUnit == 1)
						{
							dayOneLowData = Integer.toString(weatherUtils.fahrenheitToCelsius(temp)) + (char) 0x00B0;
						}
						else
						{
							dayOneLowData = Integer.toString(temp) + (char) 0x00B0;
						}

						// day two
						cursor.moveToNext();
						dayTwoCodeData = cursor.getInt(5);
						calendar.add(Calendar.DAY_OF_YEAR, 1); //next day
						dayTwoTimeData = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, java.util.Locale.getDefault());
						dayTwoSummaryData = getResources().getStringArray(R.array.weather_conditions) [dayTwoCodeData];

						temp = cursor.getInt(1);
						
						if (tempUnit == 1)
						{
							dayTwoTempData = Integer.toString(weatherUtils.fahrenheitToCelsius(temp)) + (char) 0x00B0;
						}
						else
						{
							dayTwoTempData = Integer.toString(temp) + (char) 0x00B0;
						}

						temp = cursor.getInt(2);

						if (tempUnit == 1)
						{
							dayTwoLowData = Integer.toString(weatherUtils.fahrenheitToCelsius(temp)) + (char) 0x00B0;
						}
						else
						{
							dayTwoLowData = Integer.toString(temp) + (char) 0x00B0;
						}

						// day three
						cursor.moveToNext();
						dayThreeCodeData = cursor.getInt(5);

						calendar.add(Calendar.DAY_OF_YEAR, 1); //next day
						dayThreeTimeData = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, java.util.Locale.getDefault());
						dayThreeSummaryData = getResources().getStringArray(R.array.weather_conditions) [dayThreeCodeData];

						temp = cursor.getInt(1);
						
						if (tempUnit == 1)
						{
							dayThreeTempData = Integer.toString(weatherUtils.fahrenheitToCelsius(temp)) + (char) 0x00B0;
						}
						else
						{
							dayThreeTempData = Integer.toString(temp) + (char) 0x00B0;
						}

						temp = cursor.getInt(2);
						
						if (tempUnit == 1)
						{
							dayThreeLowData = Integer.toString(weatherUtils.fahrenheitToCelsius(temp)) + (char) 0x00B0;
						}
						else
						{
							dayThreeLowData = Integer.toString(temp) + (char) 0x00B0;
						}

						// day four
						cursor.moveToNext();
						dayFourCodeData = cursor.getInt(5);

						calendar.add(Calendar.DAY_OF_YEAR, 1); //next day
						dayFourTimeData = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, java.util.Locale.getDefault());
						dayFourSummaryData = getResources().getStringArray(R.array.weather_conditions) [dayFourCodeData];

						temp = cursor.getInt(1);
						
						if (tempUnit == 1)
						{
							dayFourTempData = Integer.toString(weatherUtils.fahrenheitToCelsius(temp)) + (char) 0x00B0;
						}
						else
						{
							dayFourTempData = Integer.toString(temp) + (char) 0x00B0;
						}

						temp = cursor.getInt(2);

						if (tempUnit == 1)
						{
							dayFourLowData = Integer.toString(weatherUtils.fahrenheitToCelsius(temp)) + (char) 0x00B0;
						}
						else
						{
							dayFourLowData = Integer.toString(temp) + (char) 0x00B0;
						}
						
						// The break ends the search at the first matching date, so a later
						// duplicate of the same date is never read.
						break;
					}
				}
				while(cursor.moveToNext());
			}
		}
		catch (Exception ex)
		{
			// skip on exception
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
	
		try
		{
			// fill all views with collected data
			toolbar.setTitle(locationName);
			currentTemperature.setText(temperatureText);
			currentTempLow.setText(tempLowData);
			currentTempHigh.setText(tempHighData);
			conditionData.setText(conditionText);
			
			humidityData.setText(humidityValue);
			windData.setText(windValue);
			pressureData.setText(pressureValue);
			precipitationData.setText(precipitationValue);
			
			this.sunriseData.setText(sunriseData);
			this.sunsetData.setText(sunsetData);
			
			// get time ago data and set
			long difference = System.currentTimeMillis() - lastUpdated;
			
			// The difference is in whole minutes up to 119, then in whole hours, so 90 minutes
			// shows "90" in the minutes string and 185 minutes shows "3" in the hours string.
			difference /= 60000; //minutes
			String updateText = "";
			
			if (difference < 120) 
			{
				updateText = getString(R.string.details_minago, difference);
			}
			else
			{
				difference /= 60; //hours
				
				updateText = getString(R.string.details_hrsago, difference);
			}
			updateData.setText(updateText);
			
			// forecast views
			dayOneBackground.setImageURI(weatherUtils.getWeatherIconUri(getBaseContext(), dayOneCodeData, "", isDay));
			// The weekday name goes to the Summary view and the condition text to the Time view.
			// Every forecast icon uses today's isDay.
			dayOneSummary.setText(dayOneTimeData);
			dayOneTime.setText(dayOneSummaryData);
			dayOneHigh.setText(dayOneTempData);
			dayOneLow.setText(dayOneLowData);

			dayTwoBackground.setImageURI(weatherUtils.getWeatherIconUri(getBaseContext(), dayTwoCodeData, "", isDay));
			dayTwoSummary.setText(dayTwoTimeData);
			dayTwoTime.setText(dayTwoSummaryData);
			dayTwoHigh.setText(dayTwoTempData);
			dayTwoLow.setText(dayTwoLowData);

			dayThreeBackground.setImageURI(weatherUtils.getWeatherIconUri(getBaseContext(), dayThreeCodeData, "", isDay));
			dayThreeSummary.setText(dayThreeTimeData);
			dayThreeTime.setText(dayThreeSummaryData);
			dayThreeHigh.setText(dayThreeTempData);
			dayThreeLow.setText(dayThreeLowData);

			dayFourBackground.setImageURI(weatherUtils.getWeatherIconUri(getBaseContext(), dayFourCodeData, "", isDay));
			dayFourSummary.setText(dayFourTimeData);
			dayFourTime.setText(dayFourSummaryData);
			dayFourHigh.setText(dayFourTempData);
			dayFourLow.setText(dayFourLowData);

			// refresh 'time ago' label regularly
			if (refreshHandler == null)
			{
				// Created only once per instance, on the main looper, so reloads do not post the
				// time-ago runnable again.
				refreshHandler = new Handler(android.os.Looper.getMainLooper());

				refreshRunnable = new TimeAgoUpdater(this);
				
				refreshHandler.postDelayed(refreshRunnable, 60000);
			}
		}
		catch (Exception ex)
		{
			// skip on exception
		}
	}
	
	/**
	 * Rebuilds the drawer's location rows from locations and highlights the current locationId in
	 * lightColor. It can also open the no-location dialog.
	 */
	private void populateLocationList()
	{
		LinearLayout locationList = findViewById(R.id.LocationList);
		
		// Old rows are removed first, so repeated calls from applyThemeColors do not duplicate the
		// list.
		locationList.removeAllViews();
		
		// engage on-boarding if appropriate
		if (locations.size() == 1 && (((SavedLocation)locations.get(0)).getName() == null || ((SavedLocation)locations.get(0)).getName().contentEquals("---")) && !firstStart)
		{
			MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
			builder.title(R.string.dialog_nolocation_title);
			builder.content(R.string.dialog_nolocation_text);
			builder.positiveText(R.string.dialog_OK);
			builder.callback(new ManageLocationsDialogCallback(this));
			
			locationDialog = builder.show();
		}
		
		// go through each saved location
		for (int i = 0; i < locations.size(); i++)
		{
			View locationRow = getLayoutInflater().inflate(R.layout.activity_weather_locrow, null);
			
			// fill the row
			TextView locationName = locationRow.findViewById(R.id.LocationName);
			
			String name = ((SavedLocation)locations.get(i)).getName();
			if (name != null && ((SavedLocation)locations.get(i)).getCountryCode() != null && !((SavedLocation)locations.get(i)).getCountryCode().isEmpty())
			{
				name += ", " + ((SavedLocation)locations.get(i)).getCountryCode();
			}
			locationName.setText(name);
			
			// The row's tag carries the location id. The click listener is built with only the
			// activity, so the id travels with the clicked view.
			locationRow.setTag(((SavedLocation)locations.get(i)).getLocationId());
			locationRow.setOnClickListener(new LocationSelectClickListener(this));
			
			// apply highlighting to selected weather
			ImageView locationIcon = locationRow.findViewById(R.id.LocationIcon);
			// The current location's name and icon take lightColor; the other rows use the theme's
			// main and secondary text colors.
			if (((SavedLocation)locations.get(i)).getLocationId() == locationId)
			{
				locationName.setTextColor(lightColor);
				locationIcon.setColorFilter(lightColor);
			}
			else
			{
				locationName.setTextColor(weatherUtils.getThemeColor(this, R.color.text_main));
				locationIcon.setColorFilter(weatherUtils.getThemeColor(this, R.color.text_sub));
			}
			
			locationList.addView(locationRow);
		}
	}
	
	// shows the weather animation over the weather icon
	@SuppressLint("InflateParams")
	private void showWeatherAnimation(int condition)
	{
		// find the code for the current weather conditions
		String iconName = weatherUtils.getWeatherIconName(condition, isDay);

		// The container is emptied first, so switching conditions never stacks overlays. If the
		// icon name matches no branch, nothing is added and lightColor and darkColor stay as they
		// were.
		ViewGroup animationContainer = findViewById(R.id.Animations);

		// clear past animations
		animationContainer.removeAllViews();
		
		View overlay = null;
		
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Each branch inflates its own overlay and sets detailsBackground, lightColor and
		// darkColor. Exact string matches mean at most one branch runs.
		if (iconName.contentEquals("weather_big_clouds"))
		{
			overlay = inflater.inflate(R.layout.activity_weather_animation_bigclouds, null);

			if (isDay)
			{
				// set day background
				detailsBackground.setBackgroundResource(R.drawable.detailsweather_bg_cloudy);
				
				// set day colors
				lightColor = weatherUtils.getThemeColor(this, R.color.cloudysky_light);
				darkColor = weatherUtils.getThemeColor(this, R.color.cloudysky_dark);
			}
			else
			{
				// set night background
				detailsBackground.setBackgroundResource(R.drawable.detailsweather_bg_cloudynight);
				
				// set night colors
				lightColor = weatherUtils.getThemeColor(this, R.color.cloudynightsky_light);
				darkColor = weatherUtils.getThemeColor(this, R.color.cloudynightsky_dark);
			}
			
			// set sky rows
			ImageView cloud2 = overlay.findViewById(R.id.LightCloud2);
			cloud2.setImageURI(Uri.parse("android.resource://com.jalretix.bestwidgets/2130837651"));
			
			ImageView cloud5 = overlay.findViewById(R.id.LightCloud5);
			cloud5.setImageURI(Uri.parse("android.resource://com.jalretix.bestwidgets/2130837654"));

			ImageView cloud4 = overlay.findViewById(R.id.DarkCloud4);
			cloud4.setImageURI(Uri.parse("android.resource://com.jalretix.bestwidgets/2130837647"));

			Animation cloudMove1 = AnimationUtils.loadAnimation(this, R.anim.cloud_1);
			Animation cloudMove4 = AnimationUtils.loadAnimation(this, R.anim.cloud_4);
			Animation cloudMove5 = AnimationUtils.loadAnimation(this, R.anim.cloud_5);
			// The start offset delays one cloud so the clouds do not move in step.
			cloudMove5.setStartOffset(3050);

			cloud2.setVisibility(View.VISIBLE);
			cloud2.startAnimation(cloudMove1);
			cloud5.setVisibility(View.VISIBLE);
			cloud5.startAnimation(cloudMove5);
			cloud4.setVisibility(View.VISIBLE);
			cloud4.startAnimation(cloudMove4);
			
			// The second row of clouds is added only on SDK 11 and above.
			if (android.os.Build.VERSION.SDK_INT >= 11)
			{
				// set sky rows
				ImageView cloud4Row2 = overlay.findViewById(R.id.LightCloud4);
				cloud4Row2.setImageURI(Uri.parse("android.resource://com.jalretix.bestwidgets/2130837653"));

				ImageView cloud6Row2 = overlay.findViewById(R.id.LightCloud6);
				cloud6Row2.setImageURI(Uri.parse("android.resource://com.jalretix.bestwidgets/2130837655"));

				ImageView cloud3Row2 = overlay.findViewById(R.id.DarkCloud3);
				cloud3Row2.setImageURI(Uri.parse("android.resource://com.jalretix.bestwidgets/2130837646"));

				Animation cloudMove2 = AnimationUtils.loadAnimation(this, R.anim.cloud_2);
				Animation cloudMove3 = AnimationUtils.loadAnimation(this, R.anim.cloud_3);
				Animation cloudMove6 = AnimationUtils.loadAnimation(this, R.anim.cloud_6);
				cloudMove3.setStartOffset(5450);
				cloudMove6.setStartOffset(6150);

				cloud4Row2.setVisibility(View.VISIBLE);
				cloud4Row2.startAnimation(cloudMove2);
				cloud6Row2.setVisibility(View.VISIBLE);
				cloud6Row2.startAnimation(cloudMove6);
				cloud3Row2.setVisibility(View.VISIBLE);
				cloud3Row2.startAnimation(cloudMove3);
			}
		}
		
		// Clear night uses the night background and colors with no day check, since the icon name
		// already says night.
		if (iconName.contentEquals("weather_clear_night"))
		{
			overlay = inflater.inflate(R.layout.activity_weather_animation_clearnight, null);

			// set background
			detailsBackground.setBackgroundResource(R.drawable.detailsweather_bg_night);
			
			// set colors
			lightColor = weatherUtils.getThemeColor(this, R.color.nightsky_light);
			darkColor = weatherUtils.getThemeColor(this, R.color.nightsky_dark);
			
			// set background for moon
			ImageView moonBase = overlay.findViewById(R.id.MoonBase);
			moonBase.setImageURI(Uri.parse("android.resource://com.jalretix.bestwidgets/2130837658"));
			
			ImageView moonStars1 = overlay.findViewById(R.id.MoonAdd);
			moonStars1.setImageURI(Uri.parse("android.resource://com.jalretix.bestwidgets/2130837659"));
			
			ImageView moonStars2 = overlay.findViewById(R.id.MoonAdd2);
			moonStars2.setImageURI(Uri.parse("android.resource://com.jalretix.bestwidgets/2130837660"));

			// set moon animation
			Animation simpleFade = AnimationUtils.loadAnimation(this, R.anim.simplefade);
			Animation moonStarsRotate = AnimationUtils.loadAnimation(this, R.anim.moon_stars);
			Animation moonStars2Rotate = AnimationUtils.loadAnimation(this, R.anim.moon_stars2);

			moonBase.setVisibility(View.VISIBLE);
			moonBase.startAnimation(simpleFade);
			moonStars1.setVisibility(View.VISIBLE);
			moonStars1.startAnimation(moonStarsRotate);
			moonStars2.setVisibility(View.VISIBLE);
			moonStars2.startAnimation(moonStars2Rotate);
			
		}
		if (iconName.contentEquals("weather_clear"))
		{
			overlay = inflater.inflate(R.layout.activity_weather_animation_clear, null);

			// set background
			detailsBackground.setBackgroundResource(R.drawable.detailsweather_bg_clear);

			// set colors
			lightColor = weatherUtils.getThemeColor(this, R.color.clearsky_light);
			darkColor = weatherUtils.getThemeColor(this, R.color.clearsky_dark);
			
			// set background for sun
			ImageView sunBase = overlay.findViewById(R.id.SunBase);
			sunBase.setImageURI(Uri.parse("android.resource://com.jalretix.bestwidgets/2130837676"));
			
			ImageView sunAdd = overlay.findViewById(R.id.SunAdd);
			sunAdd.setImageURI(Uri.parse("android.resource://com.jalretix.bestwidgets/2130837677"));

			// set sun animation
			Animation simpleFade = AnimationUtils.loadAnimation(this, R.anim.simplefade);
			Animation sunRays = AnimationUtils.loadAnimation(this, R.anim.sun_rays);

			sunBase.setVisibility(View.VISIBLE);
			sunBase.startAnimation(simpleFade);
			sunAdd.setVisibility(View.VISIBLE);
			sunAdd.startAnimation(sunRays);

		}
		if (iconName.contentEquals("weather_few_clouds_night"))
		{
			overlay = inflater.inflate(R.layout.activity_weather_animation_fewcloudsnight, null);

			// set background
			detailsBackground.setBackgroundResource(R.drawable.detailsweather_bg_night);

			// set colors
			lightColor = weatherUtils.getThemeColor(this, R.color.nightsky_light);
			darkColor = weatherUtils.getThemeColor(this, R.color.nightsky_dark);
			
			// set background for moon
			ImageView moonBase = overlay.findViewById(R.id.MoonBase);
			moonBase.setImageURI(Uri.parse("android.resource://com.jalretix.bestwidgets/2130837658"));
			
			ImageView moonStars1 = overlay.findViewById(R.id.MoonAdd);
			moonStars1.setImageURI(Uri.parse("android.resource://com.jalretix.bestwidgets/2130837659"));
			
			ImageView moonStars2 = overlay.findViewById(R.id.MoonAdd2);
			moonStars2.setImageURI(Uri.parse("android.resource://com.jalretix.bestwidgets/2130837660"));

			// set cloud images
			ImageView cloud6 = overlay.findViewById(R.id.LightCloud6);
			cloud6.setImageURI(Uri.parse("android.resource://com.jalretix.bestwidgets/2130837655"));

			// set moon animation
			Animation simpleFade = AnimationUtils.loadAnimation(this, R.anim.simplefade);
			Animation moonStarsRotate = AnimationUtils.loadAnimation(this, R.anim.moon_stars);
			Animation moonStars2Rotate = AnimationUtils.loadAnimation(this, R.anim.moon_stars2);
			
			// set cloud animation
			Animation cloudAnimation6 = AnimationUtils.loadAnimation(this, R.anim.cloud_6);

			cloudAnimation6.setStartOffset(6150);
			
			moonBase.setVisibility(View.VISIBLE);
			moonBase.startAnimation(simpleFade);
			moonStars1.setVisibility(View.VISIBLE);
			moonStars1.startAnimation(moonStarsRotate);
			moonStars2.setVisibility(View.VISIBLE);
			moonStars2.startAnimation(moonStars2Rotate);
			cloud6.setVisibility(View.VISIBLE);
			cloud6.startAnimation(cloudAnimation6);

		}

		if (iconName.contentEquals("weather_few_clouds"))
		{
			overlay = inflater.inflate(R.layout.activity_weather_animation_fewclouds, null);

			// set background
			detailsBackground.setBackgroundResource(R.drawable.detailsweather_bg_clear);

			// set colors
			lightColor = weatherUtils.getThemeColor(this, R.color.clearsky_light);
			darkColor = weatherUtils.getThemeColor(this, R.color.clearsky_dark);
			
			// set background for sun
			ImageView sunBase = overlay.findViewById(R.id.SunBase);
			sunBase.setImageURI(Uri.parse("android.resource://com.jalretix.bestwidgets/2130837676"));
			
			ImageView sunAdd = overlay.findViewById(R.id.SunAdd);
			sunAdd.setImageURI(Uri.parse("android.resource://com.jalretix.bestwidgets/2130837677"));

			// set cloud images
			ImageView cloud1 = overlay.findViewById(R.id.LightCloud1);
			cloud1.setImageURI(Uri.parse("android.resource://com.jalretix.bestwidgets/2130837650"));
			
			ImageView cloud2 = overlay.findViewById(R.id.LightCloud2);
			cloud2.setImageURI(Uri.parse("android.resource://com.jalretix.bestwidgets/2130837651"));

			// set animations
			Animation cloudAnimation1 = AnimationUtils.loadAnimation(this, R.anim.cloud_1);
			Animation cloudAnimation2 = AnimationUtils.loadAnimation(this, R.anim.cloud_2);
			
			Animation simpleFade = AnimationUtils.loadAnimation(this, R.anim.simplefade);
			Animation sunRays = AnimationUtils.loadAnimation(this, R.anim.sun_rays);

			cloudAnimation2.setStartOffset(4750);

			sunBase.setVisibility(View.VISIBLE);
			sunBase.startAnimation(simpleFade);
			sunAdd.setVisibility(View.VISIBLE);
			sunAdd.startAnimation(sunRays);
			cloud1.setVisibility(View.VISIBLE);
			cloud1.startAnimation(cloudAnimation1);
			cloud2.setVisibility(View.VISIBLE);
			cloud2.startAnimation(cloudAnimation2);
			
		}

		if (iconName.contentEquals("weather_icy"))
		{
			overlay = inflater.inflate(R.layout.activity_weather_animation_icy, null);

			// set the colors and background
			if (isDay)
			{
				detailsBackground.setBackgroundResource(R.drawable.detailsweather_bg_cloudy);
				
				lightColor = weatherUtils.getThemeColor(this, R.color.cloudysky_light);
				darkColor = weatherUtils.getThemeColor(this, R.color.cloudysky_dark);
			}
			else
			{
				detailsBackground.setBackgroundResource(R.drawable.detailsweather_bg_cloudynight);
				
				lightColor = weatherUtils.getThemeColor(this, R.color.cloudynightsky_light);
				darkColor = weatherUtils.getThemeColor(this, R.color.cloudynightsky_dark);
			}

			// get frost overlay
			ImageView frost = overlay.findViewById(R.id.FrostOverlay);
			frost.setImageURI(Uri.parse("android.resource://com.jalretix.bestwidgets/2130837648"));
			
			// start overlay animation
			Animation overlayFadeIn = AnimationUtils.loadAnimation(this, R.anim.overlay);
			
			frost.setVisibility(View.VISIBLE);
			frost.startAnimation(overlayFadeIn);
		}

		if (iconName.contentEquals("weather_rain"))
		{
			overlay = inflater.inflate(R.layout.activity_weather_animation_rain, null);

			// set the colors and background
			if (isDay)
			{
				detailsBackground.setBackgroundResource(R.drawable.detailsweather_bg_cloudy);
				
				lightColor = weatherUtils.getThemeColor(this, R.color.cloudysky_light);
				darkColor = weatherUtils.getThemeColor(this, R.color.cloudysky_dark);
			}
			else
			{
				detailsBackground.setBackgroundResource(R.drawable.detailsweather_bg_cloudynight);
				
				lightColor = weatherUtils.getThemeColor(this, R.color.cloudynightsky_light);
				darkColor = weatherUtils.getThemeColor(this, R.color.cloudynightsky_dark);
			}
			
			// set cloud images
			ImageView cloud1 = overlay.findViewById(R.id.DarkCloud1);
			cloud1.setImageURI(Uri.parse("android.resource://com.jalretix.bestwidgets/2130837644"));
			
			ImageView cloud2 = overlay.findViewById(R.id.DarkCloud2);
			cloud2.setImageURI(Uri.parse("android.resource://com.jalretix.bestwidgets/2130837645"));
			
			// set animations
			Animation cloudAnimation1 = AnimationUtils.loadAnimation(this, R.anim.cloud_1);
			Animation cloudAnimation2 = AnimationUtils.loadAnimation(this, R.anim.cloud_2);
			
			cloudAnimation2.setStartOffset(4750);

			cloud1.setVisibility(View.VISIBLE);
			cloud1.startAnimation(cloudAnimation1);
			cloud2.setVisibility(View.VISIBLE);
			cloud2.startAnimation(cloudAnimation2);

			// start a swipe/fade animation
			ImageView rain = overlay.findViewById(R.id.RainScroll);
			rain.setVisibility(View.VISIBLE);
			// The rain frames are an AnimationDrawable set as the view's background, and they play
			// only after start() is called on that background.
			rain.setBackgroundResource(R.drawable.detailsweather_rain_animation);

			// get the animation background and start
			AnimationDrawable rainAni = (AnimationDrawable) rain.getBackground();
			rainAni.start();

			if (android.os.Build.VERSION.SDK_INT >= 11)
			{
				// set cloud images
				ImageView cloud3 = overlay.findViewById(R.id.DarkCloud3);
				cloud3.setImageURI(Uri.parse("android.resource://com.jalretix.bestwidgets/2130837646"));

				ImageView cloud4 = overlay.findViewById(R.id.LightCloud4);
				cloud4.setImageURI(Uri.parse("android.resource://com.jalretix.bestwidgets/2130837653"));

				// set rain scroll image
				ImageView rainOverlay = overlay.findViewById(R.id.RainOverlay);
				rainOverlay.setImageURI(Uri.parse("android.resource://com.jalretix.bestwidgets/2130837678"));

				// set animations
				Animation cloudAnimation3 = AnimationUtils.loadAnimation(this, R.anim.cloud_3);
				Animation cloudAnimation4 = AnimationUtils.loadAnimation(this, R.anim.cloud_4);
				Animation overlayFadeIn = AnimationUtils.loadAnimation(this, R.anim.overlay);

				cloudAnimation3.setStartOffset(7150);
				
				cloud3.setVisibility(View.VISIBLE);
				cloud3.startAnimation(cloudAnimation3);
				cloud4.setVisibility(View.VISIBLE);
				cloud4.startAnimation(cloudAnimation4);
				rainOverlay.setVisibility(View.VISIBLE);
				rainOverlay.startAnimation(overlayFadeIn);
			}

		}
		
		if (iconName.contentEquals("weather_smog"))
		{
			overlay = inflater.inflate(R.layout.activity_weather_animation_smog, null);

			// set the colors and background
			if (isDay)
			{
				detailsBackground.setBackgroundResource(R.drawable.detailsweather_bg_cloudy);
				
				lightColor = weatherUtils.getThemeColor(this, R.color.cloudysky_light);
				darkColor = weatherUtils.getThemeColor(this, R.color.cloudysky_dark);
			}
			else
			{
				detailsBackground.setBackgroundResource(R.drawable.detailsweather_bg_cloudynight);
				
				lightColor = weatherUtils.getThemeColor(this, R.color.cloudynightsky_light);
				darkColor = weatherUtils.getThemeColor(this, R.color.cloudynightsky_dark);
			}

			// get haze overlay
			ImageView haze = overlay.findViewById(R.id.HazeOverlay);
			haze.setImageURI(Uri.parse("android.resource://com.jalretix.bestwidgets/2130837649"));
			
			// set cloud images
			ImageView cloud2 = overlay.findViewById(R.id.LightCloud2);
			cloud2.setImageURI(Uri.parse("android.resource://com.jalretix.bestwidgets/2130837651"));
			
			ImageView cloud3 = overlay.findViewById(R.id.LightCloud4);
			cloud3.setImageURI(Uri.parse("android.resource://com.jalretix.bestwidgets/2130837653"));

			
			// set animations
			Animation overlayFadeIn = AnimationUtils.loadAnimation(this, R.anim.overlay);
			Animation cloudAnimation1 = AnimationUtils.loadAnimation(this, R.anim.cloud_1);
			Animation cloudAnimation2 = AnimationUtils.loadAnimation(this, R.anim.cloud_3);
			
			cloudAnimation2.setStartOffset(7150);

			haze.setVisibility(View.VISIBLE);
			haze.startAnimation(overlayFadeIn);
			
			cloud2.setVisibility(View.VISIBLE);
			cloud2.startAnimation(cloudAnimation2);
			cloud3.setVisibility(View.VISIBLE);
			cloud3.startAnimation(cloudAnimation1);

		}
		
		if (iconName.contentEquals("weather_snow"))
		{
			overlay = inflater.inflate(R.layout.activity_weather_animation_snow, null);

			// set the colors and background
			if (isDay)
			{
				detailsBackground.setBackgroundResource(R.drawable.detailsweather_bg_cloudy);
				
				lightColor = weatherUtils.getThemeColor(this, R.color.cloudysky_light);
				darkColor = weatherUtils.getThemeColor(this, R.color.cloudysky_dark);
			}
			else
			{
				detailsBackground.setBackgroundResource(R.drawable.detailsweather_bg_cloudynight);
				
				lightColor = weatherUtils.getThemeColor(this, R.color.cloudynightsky_light);
				darkColor = weatherUtils.getThemeColor(this, R.color.cloudynightsky_dark);
			}
			
			// set cloud images
			ImageView cloud1 = overlay.findViewById(R.id.DarkCloud1);
			cloud1.setImageURI(Uri.parse("android.resource://com.jalretix.bestwidgets/2130837644"));
			
			ImageView cloud4 = overlay.findViewById(R.id.LightCloud4);
			cloud4.setImageURI(Uri.parse("android.resource://com.jalretix.bestwidgets/2130837653"));
			
			// set cloud animations
			Animation cloudAnimation1 = AnimationUtils.loadAnimation(this, R.anim.cloud_1);

			cloud1.setVisibility(View.VISIBLE);
			cloud1.startAnimation(cloudAnimation1);
			cloud4.setVisibility(View.VISIBLE);
			cloud4.startAnimation(cloudAnimation1);
			
			// set snow column images
			ImageView snowOne = overlay.findViewById(R.id.SnowScroll0);
			snowOne.setImageURI(Uri.parse("android.resource://com.jalretix.bestwidgets/2130837675"));

			ImageView snowTwo = overlay.findViewById(R.id.SnowScroll);
			snowTwo.setImageURI(Uri.parse("android.resource://com.jalretix.bestwidgets/2130837675"));

			// The third front column is loaded now but not animated here; the runnable posted 10.2
			// seconds later is what starts it.
			snowScrollThird = overlay.findViewById(R.id.SnowScroll2);
			snowScrollThird.setImageURI(Uri.parse("android.resource://com.jalretix.bestwidgets/2130837675"));

			// set snow column animations
			Animation snowColumn1 = AnimationUtils.loadAnimation(this, R.anim.snow_0);
			Animation snowColumn2 = AnimationUtils.loadAnimation(this, R.anim.snow_1);
			snowAnimation = AnimationUtils.loadAnimation(this, R.anim.snow_2);
			
			snowOne.setVisibility(View.VISIBLE);
			snowOne.startAnimation(snowColumn1);
			
			snowTwo.setVisibility(View.VISIBLE);
			snowTwo.startAnimation(snowColumn2);
			
			// react to the end of the first column's animation
			snowColumn1.setAnimationListener(new HideViewAnimationListener(this, snowOne));

			
			// start the third column later
			new Handler().postDelayed(new ShowSnowColumnRunnable(this), 10200);
		
			// set the back columns
			ImageView snowBackOne = overlay.findViewById(R.id.SnowScrollBack0);

			ImageView snowBackTwo = overlay.findViewById(R.id.SnowScrollBack1);

			ImageView snowBackThird = overlay.findViewById(R.id.SnowScrollBack2);

			// set images
			snowBackOne.setImageURI(Uri.parse("android.resource://com.jalretix.bestwidgets/2130837674"));

			snowBackTwo.setImageURI(Uri.parse("android.resource://com.jalretix.bestwidgets/2130837674"));

			snowBackThird.setImageURI(Uri.parse("android.resource://com.jalretix.bestwidgets/2130837674"));
			
			// get back column animations
			Animation snowBackOneAnimation = AnimationUtils.loadAnimation(this, R.anim.snow_back_0);
			Animation snowBackTwoAnimation = AnimationUtils.loadAnimation(this, R.anim.snow_back_1);
			Animation snowBackThirdAnimation = AnimationUtils.loadAnimation(this, R.anim.snow_back_2);

			snowBackOne.setVisibility(View.VISIBLE);
			snowBackOne.startAnimation(snowBackOneAnimation);
			snowBackTwo.setVisibility(View.VISIBLE);
			snowBackTwo.startAnimation(snowBackTwoAnimation);
			
			// The back columns follow the front ones: the first hides when its animation ends, and
			// the third starts 16.2 seconds later through ShowImageAnimatedRunnable.
			snowBackOneAnimation.setAnimationListener(new HideImageAnimationListener(this, snowBackOne));

			// start the third back column later
			new Handler().postDelayed(new ShowImageAnimatedRunnable(this, snowBackThird, snowBackThirdAnimation), 16200);

			// Only on SDK 11 and above are the extra clouds and the frost overlay added to the
			// snow scene.
			if (android.os.Build.VERSION.SDK_INT >= 11)
			{
				// set cloud images
				ImageView cloud2 = overlay.findViewById(R.id.DarkCloud2);
				cloud2.setImageURI(Uri.parse("android.resource://com.jalretix.bestwidgets/2130837645"));

				ImageView cloud3 = overlay.findViewById(R.id.LightCloud3);
				cloud3.setImageURI(Uri.parse("android.resource://com.jalretix.bestwidgets/2130837652"));

				ImageView frost = overlay.findViewById(R.id.FrostOverlay);
				frost.setImageURI(Uri.parse("android.resource://com.jalretix.bestwidgets/2130837648"));

				// set cloud animations
				Animation cloudAnimation3 = AnimationUtils.loadAnimation(this, R.anim.cloud_3);
				Animation cloudAnimation2 = AnimationUtils.loadAnimation(this, R.anim.cloud_2);
				Animation overlayFadeIn = AnimationUtils.loadAnimation(this, R.anim.overlay);
				
				cloudAnimation2.setStartOffset(4750);
				cloudAnimation3.setStartOffset(6150);

				cloud2.setVisibility(View.VISIBLE);
				cloud2.startAnimation(cloudAnimation2);
				cloud3.setVisibility(View.VISIBLE);
				cloud3.startAnimation(cloudAnimation3);
				frost.setVisibility(View.VISIBLE);
				frost.startAnimation(overlayFadeIn);
			}
			
		}
		
		if (iconName.contentEquals("weather_storm"))
		{
			overlay = inflater.inflate(R.layout.activity_weather_animation_storm, null);

			// set the colors and background
			if (isDay)
			{
				detailsBackground.setBackgroundResource(R.drawable.detailsweather_bg_cloudy);
				
				lightColor = weatherUtils.getThemeColor(this, R.color.cloudysky_light);
				darkColor = weatherUtils.getThemeColor(this, R.color.cloudysky_dark);
			}
			else
			{
				detailsBackground.setBackgroundResource(R.drawable.detailsweather_bg_cloudynight);
				
				lightColor = weatherUtils.getThemeColor(this, R.color.cloudynightsky_light);
				darkColor = weatherUtils.getThemeColor(this, R.color.cloudynightsky_dark);
			}
			
			// set cloud images
			ImageView cloud1 = overlay.findViewById(R.id.DarkCloud1);
			cloud1.setImageURI(Uri.parse("android.resource://com.jalretix.bestwidgets/2130837644"));
			
			ImageView cloud2 = overlay.findViewById(R.id.DarkCloud2);
			cloud2.setImageURI(Uri.parse("android.resource://com.jalretix.bestwidgets/2130837645"));
			
			// set lightning image
			ImageView lightning1 = overlay.findViewById(R.id.Lightning1);
			lightning1.setImageURI(Uri.parse("android.resource://com.jalretix.bestwidgets/2130837656"));
			
			// set animations
			Animation cloudAnimation1 = AnimationUtils.loadAnimation(this, R.anim.cloud_1);
			Animation cloudAnimation2 = AnimationUtils.loadAnimation(this, R.anim.cloud_2);
			Animation lightning1Animation = AnimationUtils.loadAnimation(this, R.anim.lightning1);
			
			cloudAnimation2.setStartOffset(4750);

			cloud1.setVisibility(View.VISIBLE);
			cloud1.startAnimation(cloudAnimation1);
			cloud2.setVisibility(View.VISIBLE);
			cloud2.startAnimation(cloudAnimation2);
			lightning1.setVisibility(View.VISIBLE);
			lightning1.startAnimation(lightning1Animation);

			// start a swipe/fade animation
			ImageView rain = overlay.findViewById(R.id.RainScroll);
			rain.setVisibility(View.VISIBLE);
			rain.setBackgroundResource(R.drawable.detailsweather_rain_animation);

			// get the animation background and start
			AnimationDrawable rainAni = (AnimationDrawable) rain.getBackground();
			rainAni.start();

			if (android.os.Build.VERSION.SDK_INT >= 11)
			{
				// set cloud images
				ImageView cloud3 = overlay.findViewById(R.id.DarkCloud3);
				cloud3.setImageURI(Uri.parse("android.resource://com.jalretix.bestwidgets/2130837646"));

				ImageView cloud4 = overlay.findViewById(R.id.DarkCloud4);
				cloud4.setImageURI(Uri.parse("android.resource://com.jalretix.bestwidgets/2130837647"));

				// set rain scroll image
				ImageView rainOverlay = overlay.findViewById(R.id.RainOverlay);
				rainOverlay.setImageURI(Uri.parse("android.resource://com.jalretix.bestwidgets/2130837678"));

				// set lightning image
				ImageView lightning2 = overlay.findViewById(R.id.Lightning2);
				lightning2.setImageURI(Uri.parse("android.resource://com.jalretix.bestwidgets/2130837657"));

				// set animations
				Animation cloudAnimation3 = AnimationUtils.loadAnimation(this, R.anim.cloud_3);
				Animation lightning2Animation = AnimationUtils.loadAnimation(this, R.anim.lightning2);
				Animation overlayFadeIn = AnimationUtils.loadAnimation(this, R.anim.overlay);

				cloudAnimation3.setStartOffset(7150);
				
				cloud3.setVisibility(View.VISIBLE);
				cloud3.startAnimation(cloudAnimation3);
				cloud4.setVisibility(View.VISIBLE);
				cloud4.startAnimation(cloudAnimation1);
				rainOverlay.setVisibility(View.VISIBLE);
				rainOverlay.startAnimation(overlayFadeIn);
				lightning2.setVisibility(View.VISIBLE);
				lightning2.startAnimation(lightning2Animation);
			}
		}
		
		// The severe alert overlay gets a static image with no animation and uses the alert
		// background and colors whether it is day or night.
		if (iconName.contentEquals("weather_severe_alert"))
		{
			overlay = inflater.inflate(R.layout.activity_weather_animation_alert, null);

			// set background
			detailsBackground.setBackgroundResource(R.drawable.detailsweather_bg_alert);

			// set colors
			lightColor = weatherUtils.getThemeColor(this, R.color.alert_light);
			darkColor = weatherUtils.getThemeColor(this, R.color.alert_dark);
			
			// set background for exclamation
			ImageView exclamationBase = overlay.findViewById(R.id.SunBase);
			exclamationBase.setImageURI(Uri.parse("android.resource://com.jalretix.bestwidgets/2130837671"));
			
		}
		
		// The overlay is attached only after its images and animations are set up.
		if (overlay != null)
		{
			animationContainer.addView(overlay);
		}
	}
	
	// applies the appropriate background to the top portion based on the sunrise and sunset times
	private void applyTimeOfDayBackground()
	{
		// Everything is inside one catch, so any failure leaves the background, lightColor and
		// darkColor as they were.
		try
		{
			// apply weather image
			weatherImage.setImageURI(weatherUtils.getWeatherIconUri(this, conditionCode, "", isDay));
			
			// set the day/night gradient of the foreground
			try
			{
				// Setting null first makes the next call load the image even when the URI is
				// unchanged. An OutOfMemoryError while decoding the gradient is caught so the
				// background band below is still chosen.
				if (isDay)
				{
					// set day background
					android.net.Uri topBackgroundUri = android.net.Uri.parse("android.resource://com.jalretix.bestwidgets/2130837633");
					detailsForeground.setImageURI(null);
					detailsForeground.setImageURI(topBackgroundUri);
				}
				else
				{
					// set night background
					android.net.Uri topBackgroundUri = android.net.Uri.parse("android.resource://com.jalretix.bestwidgets/2130837635");
					detailsForeground.setImageURI(null);
					detailsForeground.setImageURI(topBackgroundUri);
				}
			}
			catch (OutOfMemoryError memExc)
			{
				// do nothing
			}
			
			int hour;
			
			// determine the time
			java.util.Calendar calendar = java.util.Calendar.getInstance();
			
			// if possible, shift the time to the stored time zone
			try
			{
				java.util.TimeZone timeZone = java.util.TimeZone.getTimeZone(timeZoneId);
				// Moves the device clock by the difference between the location's zone offset and
				// the device's, so HOUR_OF_DAY reads the location's local hour. With the location
				// at UTC+2 and the device at UTC-5, seven hours are added.
				calendar.add(java.util.Calendar.MILLISECOND, timeZone.getOffset(calendar.getTimeInMillis()) - java.util.TimeZone.getDefault().getOffset(calendar.getTimeInMillis()));
			}
			catch (Exception timeZoneExc)
			{
				// do nothing
			}
			
			hour = calendar.get(java.util.Calendar.HOUR_OF_DAY);
			
			// With sunriseHour 7 and sunsetHour 18: hour 7 is early sunrise, 8 sunrise, 9 morning,
			// 10 to 14 midday, 15 and 16 afternoon, 17 sunset, 18 late sunset, and any other hour
			// night. With sunrise at 8 the morning band is empty and hour 10 goes to midday.
			if (hour >= sunriseHour && hour < sunriseHour + 1) // 2:2 bg in the first hour after sunrise
			{
				// set background
				detailsBackground.setBackgroundResource(R.drawable.detailsweather_bg_2_2_earlysunrise);
				
				// set colors
				lightColor = weatherUtils.getThemeColor(this, R.color.bg_2_2_mid);
				darkColor = weatherUtils.getThemeColor(this, R.color.bg_2_2_dark);
			}
			else if (hour >= sunriseHour + 1 && hour < sunriseHour + 2) // 2:3 bg in the second hour after sunrise
			{
				// set background
				detailsBackground.setBackgroundResource(R.drawable.detailsweather_bg_2_3_sunrise);
				
				// set colors
				lightColor = weatherUtils.getThemeColor(this, R.color.bg_2_3_dark);
				darkColor = weatherUtils.getThemeColor(this, R.color.bg_2_4_dark);
			}
			else if (hour >= sunriseHour + 2 && hour < 10) // 2:4 bg from midmorning to late morning
			{
				// set background
				detailsBackground.setBackgroundResource(R.drawable.detailsweather_bg_2_4_morning);
				
				// set colors
				lightColor = weatherUtils.getThemeColor(this, R.color.bg_2_4_mid);
				darkColor = weatherUtils.getThemeColor(this, R.color.bg_2_4_dark);
			}
			else if (hour >= 10 && hour < 15) // 2:5 bg from late morning to afternoon
			{
				// set background
				detailsBackground.setBackgroundResource(R.drawable.detailsweather_bg_2_5_midday);
				
				// set colors
				lightColor = weatherUtils.getThemeColor(this, R.color.bg_2_5_mid);
				darkColor = weatherUtils.getThemeColor(this, R.color.bg_2_5_dark);
			}
			else if (hour >= 15 && hour < sunsetHour - 1) // 2:6 bg from afternoon to the hour before sunset
			{
				// set background
				detailsBackground.setBackgroundResource(R.drawable.detailsweather_bg_2_6_afternoon);
				
				// set colors
				lightColor = weatherUtils.getThemeColor(this, R.color.bg_2_5_mid);
				darkColor = weatherUtils.getThemeColor(this, R.color.bg_2_6_dark);
			}
			else if (hour >= sunsetHour - 1 && hour < sunsetHour) // 2:7 bg in the hour before sunset
			{
				// set background
				detailsBackground.setBackgroundResource(R.drawable.detailsweather_bg_2_7_sunset);
				
				// set colors
				lightColor = weatherUtils.getThemeColor(this, R.color.bg_2_7_mid);
				darkColor = weatherUtils.getThemeColor(this, R.color.bg_2_7_dark);
			}
			else if (hour >= sunsetHour && hour < sunsetHour + 1) // 2:8 bg in the hour after sunset
			{
				// set background
				detailsBackground.setBackgroundResource(R.drawable.detailsweather_bg_2_8_latesunset);
				
				// set colors
				lightColor = weatherUtils.getThemeColor(this, R.color.bg_2_8_mid);
				darkColor = weatherUtils.getThemeColor(this, R.color.bg_2_8_dark);
			}
			else // 2:1 bg for night
			{
				// set background
				detailsBackground.setBackgroundResource(R.drawable.detailsweather_bg_2_1_night);
				
				// set colors
				lightColor = weatherUtils.getThemeColor(this, R.color.bg_2_1_mid);
				darkColor = weatherUtils.getThemeColor(this, R.color.bg_2_1_dark);
			}
		}
		catch (Exception timeLoadExc)
		{
			// do nothing
		}
	}
	
	/**
	 * Crossfade style shows the condition icon over a fixed fade image. Its colors come from
	 * updateWallpaperColor, not from here.
	 */
	private void applyFadeStyle()
	{
		// apply weather image
		weatherImage.setImageURI(weatherUtils.getWeatherIconUri(this, conditionCode, "", isDay));
		
		// set the foreground image
		detailsForeground.setImageResource(R.drawable.detailsweather_bg_3_fade);
	}

	/**
	 * Starts a forced update through UpdateService when a connection is present. The refresh
	 * indicator is left on; on that path this method does not turn it off.
	 */
	@Override
	public void onRefresh()
	{
		// show loading cue
		swipeContainer.setRefreshing(true);

		// without network, wait for connectivity changes
		if (!NetworkReceiver.isNetworkAvailable(this))
		{
			// With no network the spinner stops and a connectivity receiver is registered, unless
			// one already is.
			swipeContainer.setRefreshing(false);

			// register a network receiver if not already registered
			if (networkReceiver == null)
			{
				registerNetworkReceiver();
			}
		}
		else
		{
			// drop the network receiver
			if (networkReceiver != null)
			{
				// A found connection retires the receiver and hides the warning bar it was handed.
				unregisterReceiver(networkReceiver);
				networkReceiver = null;

				// hide the warning bar if visible
				if (warningBar.getVisibility() == View.VISIBLE)
				{
					warningBar.setVisibility(View.GONE);
				}
			}
			
			Intent weatherUpdateIntent = new Intent(ActivityWeather.this, UpdateService.class);
			weatherUpdateIntent.setAction(com.jalretix.bestwidgets.UpdateService.class.getName());
			weatherUpdateIntent.putExtra("FORCE", true);
			
			// Job id 1000 matches the id used after the permission grant, as JobIntentService
			// expects one id per service class.
			android.support.v4.app.JobIntentService.enqueueWork(getApplicationContext(), UpdateService.class, 1000, weatherUpdateIntent);
		}
	}
	
	/**
	 * Registered on this activity's context for the platform connectivity change action. onRefresh
	 * or onDestroy unregisters it.
	 */
	private void registerNetworkReceiver()
	{
		networkReceiver = new NetworkReceiver(ActivityWeather.this, warningBar);

		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(networkReceiver, filter);
	}
	
	// inflate menu
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) 
	{
		// Returning true displays the inflated weather menu.
		getMenuInflater().inflate(R.menu.menu_weather, menu);
		
		return true;
	}

	/**
	 * Syncing after creation makes the drawer icon match the drawer's restored open or closed
	 * state.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		// sync the toggle state after onRestoreInstanceState has occurred
		drawerToggle.syncState();
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) 
	{
		// The drawer toggle gets the item first so the home button opens the drawer; the menu ids
		// are checked only when it declines.
		if (drawerToggle.onOptionsItemSelected(item))
		{
			return true;
		}
		switch (item.getItemId())
		{
			case R.id.shareButton:
				// share link with friends
				new ShareHelper().shareApp(this);
				return true;
			case R.id.aboutButton:
				// about the app
				Intent aboutIntent = new Intent (ActivityWeather.this, ActivityAbout.class);
				startActivity(aboutIntent);
				return true;
			case R.id.feedbackButton:
				// feedback
				// review
				Intent reviewIntent = new Intent(ActivityWeather.this, ActivityInfo.class);
				startActivity(reviewIntent);
				return true;
			case R.id.shareWeatherButton:
				// share weather
				if (!locationName.contentEquals(""))
				{
					// Weather is shared only once a location name has loaded. It uses the current
					// temperature text, condition, unit and isDay.
					new ShareHelper().shareWeather(this, tempUnit, locationName, conditionText, conditionCode, temperatureText, isDay);
				}
				
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	// shows picker for weather theme
	final void showStylePicker()
	{		
		// Opens a dialog with a preview image and one radio button per entry in weather_styles.
		// StyleConfirmDialogCallback receives the activity when the dialog is confirmed.
		System.gc();
		
		final MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
		
		builder.title(R.string.weather_style_txt);
		
		// show the preview layout
		builder.customView(R.layout.dialog_preview, false);

		builder.positiveText(getResources().getString(R.string.dialog_a));
		builder.negativeText(getResources().getString(R.string.dialog_c));

		// set up styles
		pendingStyle = weatherStyle;
		
		// set up the callback
		builder.callback(new StyleConfirmDialogCallback(this));
		
		//  show the dialog
		activeDialog = builder.show();
		
		// The preview views exist only after show() has built the dialog's custom view, so they
		// are looked up afterwards.
		ImageView preview = (ImageView)activeDialog.findViewById(R.id.Preview);
		preview.setVisibility(View.VISIBLE);
		
		switch (pendingStyle)
		{
			case 1:
				preview.setImageURI(Uri.parse("android.resource://com.jalretix.bestwidgets/2130837801"));
				break;
	
			case 2:
				preview.setImageURI(Uri.parse("android.resource://com.jalretix.bestwidgets/2130837802"));
				break;
	
			default:
				preview.setImageURI(Uri.parse("android.resource://com.jalretix.bestwidgets/2130837800"));
				break;
		}
		
		// update the radio button group
		RadioGroup optionsGroup = (RadioGroup)activeDialog.findViewById(R.id.Options);
		
		String[] styleArray = getResources().getStringArray(R.array.weather_styles);

		int i = 0;
		
		// add a radio button for each style
		for (String style : styleArray)
		{
			RadioButton button = new RadioButton(this);
			// Each radio button's id equals its index in weather_styles, matching the style
			// numbers 0, 1 and 2 used by applyWeatherStyle.
			button.setId(i);

			button.setText(style);
			button.setChecked(i == pendingStyle);
			

			button.setOnClickListener(new WeatherStyleRadioListener(this, preview));
			
			optionsGroup.addView(button);
			
			// The size is set after addView, because a button created in code has no layout params
			// until its parent gives it default ones. The height is 48 dp converted to pixels.
			button.getLayoutParams().height = weatherUtils.dpToPx(this, 48.0f);
			button.getLayoutParams().width =  LinearLayout.LayoutParams.MATCH_PARENT;
			button.setBackgroundResource(R.drawable.selector_bg);

			i++;
		}
	}
}
