/*
 * Lets the user restyle a home-screen widget (background, clock, clock numbers, weather icons,
 * battery, font, transparencies, clock animation, text color and shadow) while a live preview is
 * rebuilt from the activity's fields. Values arrive as Intent extras, or from the saved Bundle
 * after recreation, and the same key names are used again in onSaveInstanceState and in the result
 * Intent. onStart binds views and listeners through initViews and setupViews. The first focus gain
 * works out a cell size and the preview's pixel size, and refreshWidget then turns the fields into
 * RemoteViews and inflates them into the container. Theme pickers report back through
 * onActivityResult with request codes 0 to 5, and Back returns the chosen look to the caller.
 */
package com.jalretix.bestwidgets;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.jalretix.bestwidgets.utils.WidgetHelper;
import com.jalretix.bestwidgets.utils.PreviewSettings;
import com.jalretix.bestwidgets.utils.colorpicker.ColorPickerDialog;

import java.io.File;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Fields left without private can be read and written by other classes in this package, including
 * the listener objects that setupViews builds with this activity as their argument.
 */
public class ActivityCustomize extends AppCompatActivity {

	private RelativeLayout widgetContainer;
	private LinearLayout widgetBackgroundLayout, clockLayout, clockBackgroundLayout,
			clockNumbersLayout, clockAnimationLayout, weatherIconsLayout, batteryLayout, fontLayout, shadowSelectorLayout, textColorLayout;
	LinearLayout widgetTransparencyPrimary, widgetTransparencySecondary, clockTransparencyPrimary, clockTransparencySecondary;
	private Animation slideInTopBottomAnim, slideInBottomTopAnim, slideOutTopBottomAnim, slideOutBottomTopAnim;
	private TextView widgetBackgroundText, clockBackgroundText, clockNumbersText,
			weatherIconsText, batteryText, fontText;
	TextView widgetTransparencyText, widgetTransparencySeekBarText, clockTransparencyText, clockTransparencySeekBarText, clockAnimationText, textColorText;
	private SeekBar widgetTransparencySeekBar, clockTransparencySeekBar;
	private ImageView widgetTransparencyDone, clockTransparencyDone;
	ImageView textColorPreview;
	private Drawable toolbarBackground, shadowLineBackground;
	private Toolbar toolbar;
	/**
	 * Compared with Locale.getDefault().getLanguage(), so entries must be bare language codes in
	 * the form that method returns. Hebrew appears as "iw", the code Locale.getLanguage has long
	 * reported for it.
	 */
	private String[] fontHiddenLanguages = { "ar", "zh", "ko", "ja", "el", "iw" }; // Arabic, Chinese, Korean, Japanese, Greek, Hebrew
	/**
	 * Indexed by validateTheme's folderId. The order (background, clock, numbers, weather,
	 * battery, font) matches the request codes 0 to 5 that onActivityResult maps back to theme
	 * fields.
	 */
	private String[] themeFolders = { "bkg/", "cbg/", "nmb/", "wth/", "bat/", "fnt/" };
	Handler handler;
	private Runnable refreshRunnable;

	AdView adView;
	/**
	 * When false, adView and interstitialAd stay null, and each lifecycle method and
	 * finishWithResult checks for null before touching them.
	 */
	private boolean adsEnabled = WidgetHelper.enabledByDefault;
	private InterstitialAd interstitialAd;

	/**
	 * Tag of the configlayout view, read once in onCreate. A non-null tag makes
	 * onWindowFocusChanged size cells from the container width instead of the display.
	 */
	private String configTag = null;

	// Theme settings
	String backgroundTheme = "", clockTheme = "", clockNumbersTheme = "", weatherIconsTheme = "", batteryTheme = "", fontTheme = "", textColor = "#303030";
	/**
	 * The transparency values are SeekBar progress values, restored into the bars by
	 * setupWidgetTransparency and setupClockTransparency. For every theme string, the empty name
	 * means the default theme and is shown as theme_default.
	 */
	int backgroundTransparency = 0, clockTransparency = 0, clockAnimation = 1;
	boolean shadowEnabled = false;

	// Widget dimensions
	private String widgetSize = "";
	/**
	 * Pixel size given to the preview's LayoutParams. The values from the Intent are used until
	 * onWindowFocusChanged replaces them for a recognised widgetSize.
	 */
	private int widgetHeight = 0, widgetWidth = 0, layoutId = 0;
	/**
	 * Feature flags tested with contains: "c" shows the clock options, "w" the weather options and
	 * "b" the battery options.
	 */
	private String features = "";

	// Widget settings
	private int clock24 = 0, shortClock = 0, dateFormat = 0, location = 0;
	private String city = "---";

	// World clock
	private int worldClock = 1;
	/**
	 * Never read from the Intent. It keeps the default zone's display name unless restoreState
	 * brings back a saved one, and it reaches the preview only through refreshWidget.
	 */
	private String timeZone = TimeZone.getDefault().getDisplayName();

	// Keyguard
	private boolean keyguard = false;

	ColorPickerDialog colorPickerDialog;
	public com.afollestad.materialdialogs.MaterialDialog dialog = null;
	WidgetHelper skinHelper;
	/**
	 * Zero means the preview has not been sized yet. onWindowFocusChanged computes it only while
	 * it is still zero, so sizing happens once per activity instance.
	 */
	private int cellSize = 0;
	private float pendingOffset = 0;
	private LinearLayout shadowLine;
	int pendingSlot;
	SwitchCompat shadowToggle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customize);

		// Saved state takes priority over the launching Intent, so edits made before a
		// configuration change survive recreation.
		if (savedInstanceState != null) {
			restoreState(savedInstanceState);
		} else {
			// Get parameters passed by the caller
			Intent intent = getIntent();
			// Each theme name goes through validateTheme, so a theme whose file has been deleted
			// falls back to the default. textColor and the other extras are taken as given.
			backgroundTheme = validateTheme(intent.getStringExtra("BACKGROUND"), 0);
			backgroundTransparency = intent.getIntExtra("BACKGROUND_TRANSPARENCY", 0);

			clockTheme = validateTheme(intent.getStringExtra("CLOCK"), 1);
			clockTransparency = intent.getIntExtra("CLOCK_TRANSPARENCY", 0);
			clockNumbersTheme = validateTheme(intent.getStringExtra("CLOCK_NUMBERS"), 2);
			// The default of 1 matches the field's initial value, so a missing extra and a fresh
			// field agree.
			clockAnimation = intent.getIntExtra("CLOCK_ANIMATION", 1);

			weatherIconsTheme = validateTheme(intent.getStringExtra("WEATHER_ICONS"), 3);
			batteryTheme = validateTheme(intent.getStringExtra("BATTERY"), 4);
			textColor = intent.getStringExtra("COLOR");
			fontTheme = validateTheme(intent.getStringExtra("FONT"), 5);
			shadowEnabled = intent.getBooleanExtra("SHADOW", false);

			// widgetSize must be one of the names matched in onWindowFocusChanged for the preview
			// to be resized.
			widgetSize = intent.getStringExtra("WIDGETSIZE");
			widgetHeight = intent.getIntExtra("WIDGET_HEIGHT", 0);
			widgetWidth = intent.getIntExtra("WIDGET_WIDTH", 0);
			layoutId = intent.getIntExtra("LAYOUT_ID", 0);
			features = intent.getStringExtra("FEATURES");

			// Settings
			clock24 = intent.getIntExtra("CLOCK24", 0);
			shortClock = intent.getIntExtra("SHORTCLOCK", 0);
			dateFormat = intent.getIntExtra("DATEFORMAT", 0);
			location = intent.getIntExtra("LOCATION", 0);
			city = intent.getStringExtra("CITY");

			// World clock
			worldClock = intent.getIntExtra("WORLD_CLOCK", 1);

			// Keyguard
			keyguard = intent.getBooleanExtra("KEYGUARD", false);
		}

		skinHelper = new WidgetHelper();
		// Read after setContentView, because findViewById needs the inflated layout.
		configTag = (String) findViewById(R.id.configlayout).getTag();

		// Setup toolbar
		toolbar = findViewById(R.id.Toolbar);
		toolbar.setTitle(getString(R.string.customize_title));
		// mutate gives the toolbar its own copy of the drawable's state, so later changes to it do
		// not spread to other views that use the same drawable resource.
		toolbarBackground = toolbar.getBackground();
		toolbarBackground.mutate();
		setSupportActionBar(toolbar);

		shadowLine = findViewById(R.id.ShadowLine);
		// Mutated for the same reason as the toolbar background.
		shadowLineBackground = shadowLine.getBackground();
		shadowLineBackground.mutate();

		// Setup toolbar navigation button
		toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_white));
		toolbar.setNavigationOnClickListener(new BackClickListener(this));

		widgetContainer = findViewById(R.id.WidgetContainer);

		// On KitKat and newer, let the layout extend under the system bars
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// The two flags lay the content out as if the status bar were hidden while keeping the
			// insets stable.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}

		// The banner and interstitial are only requested when ads are enabled. Otherwise both
		// fields stay null.
		if (adsEnabled) {
			// Setup banner ad
			adView = findViewById(R.id.adView);
			adView.setAdListener(new CustomizeAdListener(this));
			AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("BB8D3D5EFFA7CE20F9E189E41C124A22").build();
			adView.loadAd(adRequest);

			// Setup interstitial ad when pressing back
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
			adRequestBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
			// The close listener is attached before loadAd so it is in place for any ad that
			// finishes loading.
			interstitialAd.setAdListener(new CustomizeAdCloseListener(this));
			interstitialAd.loadAd(adRequestBuilder.build());
		}

		// The permission is requested only when it is missing. Code 112 must match the case in
		// onRequestPermissionsResult.
		boolean permissionOn = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;

		if (!permissionOn) {
			ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, 112);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 112:
				// The toast appears when the first result is not granted, and also when the array
				// is empty, as happens when the request is interrupted.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				} else {
					Toast.makeText(this, "Themes may not work until storage access is allowed", Toast.LENGTH_LONG).show();
				}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Recreate the activity with the new intent
		finish();
		// The new instance starts with a null savedInstanceState, so onCreate reads the new
		// Intent's extras rather than the old state.
		startActivity(intent);
	}

	// Returns an empty name (default theme) if the theme file no longer exists
	private String validateTheme(String themeName, int folderId) {
		// For folderId 3 and the name Storm, the path checked ends in themes/wth/Storm. A null
		// name is joined as the text null, so unless a file of that name exists the result is the
		// empty default name.
		File file = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.jalretix.bestwidgets/files/themes/" + themeFolders[folderId] + themeName);
		if (file.exists()) {
			return themeName;
		} else {
			return "";
		}
	}

	/**
	 * initViews runs on every start, so views, listeners and the refresh timer are bound again from
	 * the current field values each time the activity becomes visible.
	 */
	@Override
	public void onStart() {
		super.onStart();
		initViews();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		try {
			if (hasFocus) {
				// Both branches end with a cellSize that is fixed for the rest of this instance,
				// so later focus changes keep the first layout.
				if (cellSize == 0) {
					if (configTag != null) {
						// The container is treated as eight cells wide. For example, a width of
						// 800 px gives a cell of 100 px.
						cellSize = widgetContainer.getWidth() / 8;
					} else {
						// Without the tag, the cell size comes from the display's shorter side
						// divided by four.
						Point point = new Point();
						Display display = getWindowManager().getDefaultDisplay();
						try {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
								display.getSize(point);
							} else {
								point.x = display.getWidth();
								point.y = display.getHeight();
							}
						} catch (java.lang.NoSuchMethodError e) {
							// With this 50 by 50 fallback, the integer division below gives a cell
							// size of 12.
							point.x = 50;
							point.y = 50;
						}

						int displayWidth = point.x;
						int displayHeight = point.y;

						// Using the shorter side keeps a four-cell widget within the screen in
						// landscape too.
						if (displayWidth > displayHeight) {
							displayWidth = displayHeight;
						}

						// For a 1080 by 1920 display, the cell is 1080 / 4 = 270 px.
						cellSize = displayWidth / 4;
					}

					// A name that matches none of these checks leaves the width and height from
					// the Intent. With a 270 px cell, Widget4x2 becomes 1080 by 540 px.
					if (widgetSize.contentEquals("Widget2x1")) {
						widgetWidth = cellSize * 2;
						widgetHeight = cellSize * 1;
					}

					if (widgetSize.contentEquals("Widget4x1")) {
						widgetWidth = cellSize * 4;
						widgetHeight = cellSize * 1;
					}

					if (widgetSize.contentEquals("Widget4x2")) {
						widgetWidth = cellSize * 4;
						widgetHeight = cellSize * 2;
					}

					if (widgetSize.contentEquals("Widget4x4")) {
						widgetWidth = cellSize * 4;
						widgetHeight = cellSize * 4;
					}

					if (widgetSize.contentEquals("Widget5x1")) {
						widgetWidth = cellSize * 5;
						widgetHeight = cellSize * 1;
					}

					if (widgetSize.contentEquals("Widget5x2")) {
						widgetWidth = cellSize * 5;
						widgetHeight = cellSize * 2;
					}

					if (widgetSize.contentEquals("Widget6x2")) {
						widgetWidth = cellSize * 6;
						widgetHeight = cellSize * 2;
					}

					// Rebuilt here because the preview now has a real size. An onResume refresh
					// before this point uses the Intent's dimensions.
					refreshWidget();
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// These keys are the ones restoreState reads back, so a key renamed here must be renamed
		// there too.
		savedInstanceState.putString("BACKGROUND", backgroundTheme);
		savedInstanceState.putInt("BACKGROUND_TRANSPARENCY", backgroundTransparency);

		savedInstanceState.putString("CLOCK", clockTheme);
		savedInstanceState.putInt("CLOCK_TRANSPARENCY", clockTransparency);
		savedInstanceState.putString("CLOCK_NUMBERS", clockNumbersTheme);
		savedInstanceState.putInt("CLOCK_ANIMATION", clockAnimation);

		savedInstanceState.putString("WEATHER_ICONS", weatherIconsTheme);
		savedInstanceState.putString("BATTERY", batteryTheme);
		savedInstanceState.putString("COLOR", textColor);
		savedInstanceState.putString("FONT", fontTheme);
		savedInstanceState.putBoolean("SHADOW", shadowEnabled);

		savedInstanceState.putString("WIDGETSIZE", widgetSize);
		savedInstanceState.putInt("WIDGET_HEIGHT", widgetHeight);
		savedInstanceState.putInt("WIDGET_WIDTH", widgetWidth);
		savedInstanceState.putInt("LAYOUT_ID", layoutId);
		savedInstanceState.putString("FEATURES", features);

		// Widget settings
		savedInstanceState.putInt("CLOCK24", clock24);
		savedInstanceState.putInt("SHORTCLOCK", shortClock);
		savedInstanceState.putInt("DATEFORMAT", dateFormat);
		savedInstanceState.putInt("LOCATION", location);
		savedInstanceState.putString("CITY", city);

		// World clock
		savedInstanceState.putInt("WORLD_CLOCK", worldClock);
		// TIME_ZONE appears only in the saved state. It is neither an Intent extra nor part of the
		// result.
		savedInstanceState.putString("TIME_ZONE", timeZone);

		// Keyguard
		savedInstanceState.putBoolean("KEYGUARD", keyguard);
	}

	private void restoreState(Bundle savedInstanceState) {
		// getString returns null for a missing key, but onSaveInstanceState writes every key read
		// here.
		backgroundTheme = savedInstanceState.getString("BACKGROUND");
		backgroundTransparency = savedInstanceState.getInt("BACKGROUND_TRANSPARENCY");

		clockTheme = savedInstanceState.getString("CLOCK");
		clockTransparency = savedInstanceState.getInt("CLOCK_TRANSPARENCY");
		clockNumbersTheme = savedInstanceState.getString("CLOCK_NUMBERS");
		clockAnimation = savedInstanceState.getInt("CLOCK_ANIMATION");

		weatherIconsTheme = savedInstanceState.getString("WEATHER_ICONS");
		batteryTheme = savedInstanceState.getString("BATTERY");
		textColor = savedInstanceState.getString("COLOR");
		fontTheme = savedInstanceState.getString("FONT");
		shadowEnabled = savedInstanceState.getBoolean("SHADOW");

		widgetSize = savedInstanceState.getString("WIDGETSIZE");
		widgetHeight = savedInstanceState.getInt("WIDGET_HEIGHT");
		widgetWidth = savedInstanceState.getInt("WIDGET_WIDTH");
		layoutId = savedInstanceState.getInt("LAYOUT_ID");
		features = savedInstanceState.getString("FEATURES");

		// Widget settings
		clock24 = savedInstanceState.getInt("CLOCK24");
		shortClock = savedInstanceState.getInt("SHORTCLOCK");
		dateFormat = savedInstanceState.getInt("DATEFORMAT");
		location = savedInstanceState.getInt("LOCATION");
		city = savedInstanceState.getString("CITY");

		// World clock
		worldClock = savedInstanceState.getInt("WORLD_CLOCK");
		timeZone = savedInstanceState.getString("TIME_ZONE");

		// Keyguard
		keyguard = savedInstanceState.getBoolean("KEYGUARD");
	}

	@Override
	public void onPause() {
		// adView is only assigned when ads are enabled, hence the null check in each lifecycle
		// method.
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
		// Refreshes on every resume, so changes made while another screen, such as a picker, was
		// in front show up at once.
		refreshWidget();
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}

		if (colorPickerDialog != null) {
			colorPickerDialog.dismiss();
		}
		if (dialog != null) {
			dialog.dismiss();
		}
		// Removes the pending refresh task so it does not run after the activity is destroyed.
		if (handler != null && refreshRunnable != null) {
			handler.removeCallbacks(refreshRunnable);
		}
		System.gc();
		super.onDestroy();
	}

	/**
	 * Runs on each onStart and loads the four animations that switchViews plays. It looks up every
	 * view before setupViews uses them, so these lookups must stay ahead of that call.
	 */
	private void initViews() {
		// Initialize slide animations
		slideInTopBottomAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_topbottom_w);
		slideInBottomTopAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottomtop_w);
		slideOutTopBottomAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_topbottom_w);
		slideOutBottomTopAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottomtop_w);

		widgetBackgroundLayout = findViewById(R.id.WidgetBackgroundL);
		widgetTransparencyPrimary = findViewById(R.id.WidgetTransparencyPrimary);
		widgetTransparencySecondary = findViewById(R.id.WidgetTransparencySecondary);
		clockLayout = findViewById(R.id.Clock);
		clockBackgroundLayout = findViewById(R.id.ClockBackgroundL);
		clockTransparencyPrimary = findViewById(R.id.ClockTransparencyPrimary);
		clockTransparencySecondary = findViewById(R.id.ClockTransparencySecondary);
		clockNumbersLayout = findViewById(R.id.ClockNumbers);
		clockAnimationLayout = findViewById(R.id.ClockAnimation);
		weatherIconsLayout = findViewById(R.id.WeatherIcons);
		batteryLayout = findViewById(R.id.Battery);
		fontLayout = findViewById(R.id.Font);
		shadowSelectorLayout = findViewById(R.id.ShadowSelector);
		textColorLayout = findViewById(R.id.TextColor);
		shadowToggle = findViewById(R.id.ToggleShadow);

		widgetBackgroundText = findViewById(R.id.WidgetBackgroundText);
		widgetTransparencyText = findViewById(R.id.WidgetTransparencyText);
		widgetTransparencySeekBarText = findViewById(R.id.WidgetTransparencySeekBarText);
		clockBackgroundText = findViewById(R.id.ClockBackgroundText);
		clockTransparencyText = findViewById(R.id.ClockTransparencyText);
		clockTransparencySeekBarText = findViewById(R.id.ClockTransparencySeekBarText);
		clockNumbersText = findViewById(R.id.ClockNumbersText);
		clockAnimationText = findViewById(R.id.ClockAnimationText);
		weatherIconsText = findViewById(R.id.WeatherIconsText);
		batteryText = findViewById(R.id.BatteryText);
		fontText = findViewById(R.id.FontText);
		textColorText = findViewById(R.id.TextColorText);

		widgetTransparencySeekBar = findViewById(R.id.WidgetTransparencySeekBar);
		clockTransparencySeekBar = findViewById(R.id.ClockTransparencySeekBar);
		widgetTransparencyDone = findViewById(R.id.WidgetTransparencyDone);
		clockTransparencyDone = findViewById(R.id.ClockTransparencyDone);
		textColorPreview = findViewById(R.id.TextColorPreview);

		setupViews();
	}

	private void setupViews() {
		// Widget background
		if (backgroundTheme.contentEquals("")) {
			widgetBackgroundText.setText(getString(R.string.theme_default));
		} else {
			widgetBackgroundText.setText(backgroundTheme);
		}

		// Widget transparency
		widgetTransparencyPrimary.setOnClickListener(new WidgetTransparencyEditListener(this));
		widgetTransparencyDone.setOnClickListener(new WidgetTransparencyDoneListener(this));
		setupWidgetTransparency();

		// Widget background
		widgetBackgroundLayout.setOnClickListener(new OpenBackgroundPickerListener(this));

		// If widget has clock feature, display its customization options
		if (!features.contains("c")) {
			// The whole clock block is hidden and none of its listeners are attached, so the clock
			// fields keep their values untouched.
			clockLayout.setVisibility(View.GONE);
		} else {
			// Clock background
			if (clockTheme.contentEquals("")) {
				clockBackgroundText.setText(getString(R.string.theme_default));
			} else {
				clockBackgroundText.setText(clockTheme);
			}

			// Clock numbers
			if (clockNumbersTheme.contentEquals("")) {
				clockNumbersText.setText(getString(R.string.theme_default));
			} else {
				clockNumbersText.setText(clockNumbersTheme);
			}

			// Clock transparency
			clockTransparencyPrimary.setOnClickListener(new ClockTransparencyEditListener(this));
			clockTransparencyDone.setOnClickListener(new ClockTransparencyDoneListener(this));
			setupClockTransparency();

			// Clock background
			clockBackgroundLayout.setOnClickListener(new OpenClockBackgroundPickerListener(this));

			// Clock numbers
			clockNumbersLayout.setOnClickListener(new OpenClockNumbersPickerListener(this));

			// Clock animation needs Honeycomb or newer
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				// Below Honeycomb, the animation row is hidden and clockAnimation is never changed
				// from this screen.
				clockAnimationLayout.setVisibility(View.GONE);
			} else {
				// The row shows a name that skinHelper derives from the stored clockAnimation
				// number.
				clockAnimationText.setText(skinHelper.getClockAnimationName(clockAnimation, this));
				clockAnimationLayout.setOnClickListener(new ClockAnimationClickListener(this));
			}
		}

		// If widget has weather feature, display its customization options
		if (!features.contains("w")) {
			weatherIconsLayout.setVisibility(View.GONE);
		} else {
			// Weather icons
			if (weatherIconsTheme.contentEquals("")) {
				weatherIconsText.setText(getString(R.string.theme_default));
			} else {
				weatherIconsText.setText(weatherIconsTheme);
			}

			weatherIconsLayout.setOnClickListener(new OpenWeatherIconsPickerListener(this));
		}

		// If widget has battery feature, display its customization options
		if (!features.contains("b")) {
			batteryLayout.setVisibility(View.GONE);
		} else {
			// Battery theme
			if (batteryTheme.contentEquals("")) {
				batteryText.setText(getString(R.string.theme_default));
			} else {
				batteryText.setText(batteryTheme);
			}

			// Battery
			batteryLayout.setOnClickListener(new OpenBatteryPickerListener(this));
		}

		// Font
		if (fontTheme.contentEquals("")) {
			fontText.setText(getString(R.string.theme_default));
		} else {
			fontText.setText(fontTheme);
		}

		fontLayout.setOnClickListener(new OpenFontPickerListener(this));
		// Runs after the font listener is attached, so in the listed languages the row is hidden
		// even though it is wired.
		hideFontForLanguage();

		if (shadowEnabled) {
			// The box is checked before its listener is attached, so restoring the saved state
			// does not reach ShadowCheckedChangeListener.
			shadowToggle.setChecked(true);
		}
		shadowToggle.setOnCheckedChangeListener(new ShadowCheckedChangeListener(this));
		shadowSelectorLayout.setOnClickListener(new ToggleSwitchClickListener(this));

		// Text color
		textColorText.setText(textColor);
		// Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
		// IllegalArgumentException for anything else. The default "#303030" parses as a dark grey.
		textColorPreview.setBackgroundColor(Color.parseColor(textColor));
		textColorLayout.setOnClickListener(new ColorPickerClickListener(this));

		// Run the delayed task after 30 seconds, in place of the one an earlier start posted
		if (handler != null)
			handler.removeCallbacks(refreshRunnable);
		// A new Handler and Runnable are made on every start. The old runnable is removed first so
		// only one delayed task is queued at a time.
		handler = new Handler();
		refreshRunnable = new RefreshRunnable(this);
		handler.postDelayed(refreshRunnable, 30 * 1000);

		if (keyguard) {
			// On the keyguard, every theme picker row is hidden, while transparency, shadow and
			// text color stay editable.
			widgetBackgroundLayout.setVisibility(View.GONE);
			clockBackgroundLayout.setVisibility(View.GONE);
			clockNumbersLayout.setVisibility(View.GONE);
			clockAnimationLayout.setVisibility(View.GONE);
			weatherIconsLayout.setVisibility(View.GONE);
			batteryLayout.setVisibility(View.GONE);
			fontLayout.setVisibility(View.GONE);
		}
	}

	private void hideFontForLanguage() {
		// Only the first match matters: the row is hidden and the loop returns.
		String currentLanguage = Locale.getDefault().getLanguage();

		for (String language : fontHiddenLanguages) {
			if (language.contentEquals(currentLanguage)) {
				fontLayout.setVisibility(View.GONE);
				return;
			}
		}
	}

	void renderClockNumbers(RelativeLayout layout, int feature) {
		// Inflates the animation layout that skinHelper chooses for the feature number, with no
		// parent, so the LayoutParams added below decide its size.
		View view = getLayoutInflater().inflate(skinHelper.getClockAnimationLayout(feature), null);

		// For any feature other than 0 the layout also has a second element, which shows the
		// number_9 image. Feature 0 fills only Element_1.
		if (feature != 0) {
			final ImageView hourTen = view.findViewById(R.id.Element_2);
			hourTen.setImageURI(skinHelper.getThemeImageUri(this, "number_9", clockNumbersTheme, "nmb/", false));
		}

		final ImageView hourSingle = view.findViewById(R.id.Element_1);
		hourSingle.setImageURI(skinHelper.getThemeImageUri(this, "number_0", clockNumbersTheme, "nmb/", false));

		// Any earlier sample is removed first, so calling this again replaces the digits rather
		// than stacking them.
		layout.removeAllViews();
		// The sample is 50 by 100 dp, converted to pixels for the current screen density.
		layout.addView(view, new LinearLayout.LayoutParams(skinHelper.dpToPx(this, 50.0F), skinHelper.dpToPx(this, 100.0F)));
	}

	final void switchViews(View hide, View show, boolean hideUp) {
		// With hideUp false, hide slides out and show slides in. With true the roles reverse, so
		// the same pair can be passed again to toggle back.
		if (!hideUp) {
			hide.startAnimation(slideOutTopBottomAnim);
			hide.setVisibility(View.GONE);
			show.setVisibility(View.VISIBLE);
			show.startAnimation(slideInBottomTopAnim);
		} else {
			show.startAnimation(slideOutBottomTopAnim);
			show.setVisibility(View.GONE);
			hide.setVisibility(View.VISIBLE);
			hide.startAnimation(slideInTopBottomAnim);
		}
	}

	private void setupWidgetTransparency() {
		// The listener is set before setProgress, so the SeekBar reports the restored value to it
		// with fromUser false.
		widgetTransparencySeekBar.setOnSeekBarChangeListener(new WidgetTransparencySeekBarListener(this));
		widgetTransparencySeekBar.setProgress(backgroundTransparency);
	}

	private void setupClockTransparency() {
		clockTransparencySeekBar.setOnSeekBarChangeListener(new ClockTransparencySeekBarListener(this));
		clockTransparencySeekBar.setProgress(clockTransparency);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handle theme picker results
		if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
			// Picker results are stored as returned and are not passed through validateTheme.
			String skinName = data.getStringExtra("SKIN_NAME");

			if (skinName != null) {
				backgroundTheme = skinName;

				if (skinName.contentEquals("")) {
					widgetBackgroundText.setText(getResources().getString(R.string.theme_default));
				} else {
					widgetBackgroundText.setText(skinName);
				}

				refreshWidget();
			}
		}

		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			String skinName = data.getStringExtra("SKIN_NAME");

			if (skinName != null) {
				clockTheme = skinName;

				if (skinName.contentEquals("")) {
					clockBackgroundText.setText(getResources().getString(R.string.theme_default));
				} else {
					clockBackgroundText.setText(skinName);
				}

				refreshWidget();
			}
		}

		if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
			String skinName = data.getStringExtra("SKIN_NAME");

			if (skinName != null) {
				clockNumbersTheme = skinName;

				if (skinName.contentEquals("")) {
					clockNumbersText.setText(getResources().getString(R.string.theme_default));
				} else {
					clockNumbersText.setText(skinName);
				}

				refreshWidget();
			}
		}

		if (requestCode == 3 && resultCode == RESULT_OK && data != null) {
			String skinName = data.getStringExtra("SKIN_NAME");

			if (skinName != null) {
				weatherIconsTheme = skinName;

				if (skinName.contentEquals("")) {
					weatherIconsText.setText(getResources().getString(R.string.theme_default));
				} else {
					weatherIconsText.setText(skinName);
				}

				refreshWidget();
			}
		}

		if (requestCode == 4 && resultCode == RESULT_OK && data != null) {
			String skinName = data.getStringExtra("SKIN_NAME");

			if (skinName != null) {
				batteryTheme = skinName;

				if (skinName.contentEquals("")) {
					batteryText.setText(getResources().getString(R.string.theme_default));
				} else {
					batteryText.setText(skinName);
				}

				refreshWidget();
			}
		}

		if (requestCode == 5 && resultCode == RESULT_OK && data != null) {
			String skinName = data.getStringExtra("SKIN_NAME");

			if (skinName != null) {
				fontTheme = skinName;

				if (skinName.contentEquals("")) {
					fontText.setText(getResources().getString(R.string.theme_default));
				} else {
					fontText.setText(skinName);
				}

				refreshWidget();
			}
		}
	}

	/**
	 * Rebuilds the preview from the current fields. Every theme and settings field has to be
	 * copied into settings here; one left out keeps whatever a new PreviewSettings holds.
	 */
	final void refreshWidget() {
		PreviewSettings settings = new PreviewSettings();
		settings.features = features;
		settings.layoutId = layoutId;
		settings.clock24 = clock24;
		settings.shortClock = shortClock;
		settings.dateFormat = dateFormat;
		settings.location = location;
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

		// widgetSize must equal one of the seven size names exactly. Otherwise views is null and
		// the current preview is left unchanged.
		RemoteViews views = WidgetHelper.buildWidgetViews(this, widgetSize, null, settings);

		if (views != null) {
			// apply builds real views from the RemoteViews with the application context. The old
			// preview is only removed once this has succeeded, so an exception here leaves it in
			// place.
			View widgetLayout = views.apply(getApplicationContext(), widgetContainer);
			widgetContainer.removeAllViews();
			// Before the first sizing pass the width and height come straight from the Intent, and
			// they may be 0.
			widgetContainer.addView(widgetLayout, new LinearLayout.LayoutParams(widgetWidth, widgetHeight));
		}
	}

	@Override
	public void onBackPressed() {
		// super is not called, so leaving the screen depends on finishWithResult, which returns
		// the result before the activity closes.
		finishWithResult();
	}

	private void finishWithResult() {
		Intent resultValue = new Intent();

		// Only the look settings go back to the caller. Size, widget settings, world clock and
		// keyguard are kept just for the preview.
		resultValue.putExtra("BACKGROUND", backgroundTheme);
		resultValue.putExtra("BACKGROUND_TRANSPARENCY", backgroundTransparency);

		resultValue.putExtra("CLOCK", clockTheme);
		resultValue.putExtra("CLOCK_TRANSPARENCY", clockTransparency);
		resultValue.putExtra("CLOCK_NUMBERS", clockNumbersTheme);
		resultValue.putExtra("CLOCK_ANIMATION", clockAnimation);

		resultValue.putExtra("WEATHER_ICONS", weatherIconsTheme);
		resultValue.putExtra("BATTERY", batteryTheme);
		resultValue.putExtra("COLOR", textColor);
		resultValue.putExtra("FONT", fontTheme);
		resultValue.putExtra("SHADOW", shadowEnabled);
		// The result is set before any ad is shown, so it is already in place however the activity
		// finishes later.
		setResult(RESULT_OK, resultValue);

		// When the interstitial is shown, the activity is not finished here and stays open behind
		// the ad.
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show();
		} else {
			finish();
		}
	}
}
