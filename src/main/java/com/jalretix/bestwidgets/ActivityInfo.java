package com.jalretix.bestwidgets;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jalretix.bestwidgets.utils.ShareHelper;
import com.jalretix.bestwidgets.utils.WidgetHelper;
import com.thefinestartist.ytpa.YouTubePlayerActivity;
import com.thefinestartist.ytpa.enums.Orientation;

/**
 * Main screen: an animated sun and cloud header, info panels with links and videos, an optional
 * banner ad, and a toolbar whose background fades with fadeProgress.
 */
public class ActivityInfo extends AppCompatActivity {

    // For storing the app bar
    private Toolbar toolbar;
    // For storing the app bar's background
    private Drawable toolbarBackground;

    private LinearLayout shadowLine; // custom implemented fake shadow line
    private Drawable shadowDrawable;
    /**
     * Copied once from WidgetHelper when the activity is created.
     */
    private boolean adsEnabled = WidgetHelper.enabledByDefault;
    View basicInfoView;
    LinearLayout swipeContainer;
    LinearLayout.LayoutParams layoutParams;
    /**
     * Only assigned when adsEnabled is true; null otherwise.
     */
    AdView adView;

    // URLs for YouTube videos used in InfoPanels
    String videoUrlOne = "https://youtu.be/-c8qDt_tvtA";
    String videoUrlTwo = "https://youtu.be/EeALpcSQ_Ic";
    String videoUrlThree = "https://youtu.be/R_vOfRqIGa4";
    String videoUrlFour = "http://youtu.be/f_Ne3kbOAYk";
    String videoUrlFive = "https://youtu.be/wvxHE_WlNQU";
    String videoUrlSix = "https://youtu.be/VhT9M5KLUfE";
    String videoUrlSeven = "http://youtu.be/yZ_ZSiJdT54";
    String videoUrlEight = "http://youtu.be/GzUV_dTUM00";
    String videoUrlNine = "http://youtu.be/4I2X8lKj0Ks";
    String videoUrlTen = "http://youtu.be/uVZD1Nu3eYM";

    private boolean animating = false;
    /**
     * Range 0 to 1, mapped to drawable alpha 0 to 255; it starts at 0, so the toolbar begins fully
     * transparent.
     */
    private float fadeProgress = 0F;

    // Setting the activity
    @Override public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        // Reads the tag of the details layout
        View Details = findViewById(R.id.DetailsLayout);
        // A null tag selects the branch below that measures the swipe container.
        String theme = (String) Details.getTag();

        // Grabbing the toolbar
        toolbar = findViewById(R.id.Toolbar);
        toolbar.setTitle(R.string.app_name);
        // Grabs the toolbar's background
        toolbarBackground = toolbar.getBackground();
        // Mutating it otherwise it will be applied to all Toolbar backgrounds
        toolbarBackground.mutate();

        setSupportActionBar(toolbar);

        shadowLine = findViewById(R.id.ShadowLine);

        shadowDrawable = shadowLine.getBackground();
        // Mutated for the same reason as the toolbar background, so its alpha change stays local
        // to this view.
        shadowDrawable.mutate();

        if (Build.VERSION.SDK_INT >= 19) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        // No tag on the details layout
        if (theme == null) {

            basicInfoView = findViewById(R.id.CurrentBasicInfo);

            swipeContainer = findViewById(R.id.swipe_container);
            // Global layout listeners fire on every layout pass, not just the first one.
            swipeContainer.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutHeightListener(this));
        }

        // Various animations

        // First cloud
        Animation FortyCloud = AnimationUtils.loadAnimation(this, R.anim.cloud_1);
        // Sun rays
        Animation Sunrays = AnimationUtils.loadAnimation(this, R.anim.sun_rays);
        // Fade for the main sun sphere
        Animation Sunbase = AnimationUtils.loadAnimation(this, R.anim.simplefade);
        // Second cloud
        Animation SixtyCloud = AnimationUtils.loadAnimation(this, R.anim.cloud_2);

        // Delays the second cloud
        SixtyCloud.setStartOffset(4750L);

        // Grabs all the clouds and lights
        ImageView SunBase = findViewById(R.id.SunBase);
        // android.resource URIs name a resource by package and numeric id; both parts must match
        // this build's package and generated resources.
        SunBase.setImageURI(Uri.parse("android.resource://com.jalretix.bestwidgets/2130837676"));

        ImageView SunAdd = findViewById(R.id.SunAdd);
        SunAdd.setImageURI(Uri.parse("android.resource://com.jalretix.bestwidgets/2130837677"));

        ImageView FortyCloudView = findViewById(R.id.LightCloud1);
        FortyCloudView.setImageURI(Uri.parse("android.resource://com.jalretix.bestwidgets/2130837650"));

        ImageView SixtyCloudView = findViewById(R.id.LightCloud2);
        SixtyCloudView.setImageURI(Uri.parse("android.resource://com.jalretix.bestwidgets/2130837651"));

        // Showing and animating the views
        SunBase.setVisibility(View.VISIBLE);
        // Each view is made visible before its animation starts, so the animation has something to
        // draw on.
        SunBase.startAnimation(Sunbase);
        SunAdd.setVisibility(View.VISIBLE);
        SunAdd.startAnimation(Sunrays);
        FortyCloudView.setVisibility(View.VISIBLE);
        FortyCloudView.startAnimation(FortyCloud);
        SixtyCloudView.setVisibility(View.VISIBLE);
        SixtyCloudView.startAnimation(SixtyCloud);

        final ImageView Arrow = findViewById(R.id.SlideUpArrow);
        Animation ArrowUp = AnimationUtils.loadAnimation(this, R.anim.arrow_uppulse);
        Arrow.startAnimation(ArrowUp);

        // Setting AdView (banner)
        if (adsEnabled) {

            // Setting AdView
            adView = findViewById(R.id.adView);

            // Setting the AdListener
            adView.setAdListener(new InfoAdListener(this));

            // Create an ad request.
            AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("BBC6B6F9FD4EDF7AA2C10292143776FB")
                .build();

            // Start loading the ad in the background.
            adView.loadAd(adRequest);
        }

        // Sets the click listeners of the panels
        setupLinkListeners();

        // Runs last because it needs toolbarBackground and shadowDrawable from above; with
        // fadeProgress at 0 it hides the toolbar background.
        applyToolbarAlpha();
    }

    // The banner pauses, resumes and is released with the activity; adView is null without ads
    @Override public void onPause() {
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    @Override public void onResume() {
        super.onResume();
        if (adView != null)
            adView.resume();
    }

    @Override public void onDestroy() {
        if (adView != null)
            adView.destroy();
        super.onDestroy();
    }

    /**
     * Every id below must exist in activity_info; findViewById returns null for a missing one, and
     * setOnClickListener then throws.
     */
    private void setupLinkListeners() {

        View Android23 = findViewById(R.id.Android23);
        View Google = findViewById(R.id.Google);
        View HTC = findViewById(R.id.HTC);
        View LG = findViewById(R.id.LG);
        View Samsung = findViewById(R.id.Samsung);
        View Sony = findViewById(R.id.Sony);
        View Xiaomi = findViewById(R.id.Xiaomi);

        View WidgetSetup = findViewById(R.id.WidgetSetup);
        View WidgetTheme = findViewById(R.id.WidgetTheme);
        View WeatherScreen = findViewById(R.id.WeatherScreen);

        View Feedback = findViewById(R.id.SendFeedback);
        View Rate = findViewById(R.id.RateBestWidgets);
        View Translate = findViewById(R.id.Translate);

        Android23.setOnClickListener(new Android23VideoListener(this));
        Google.setOnClickListener(new GoogleVideoListener(this));
        HTC.setOnClickListener(new HtcVideoListener(this));
        LG.setOnClickListener(new LgVideoListener(this));
        Samsung.setOnClickListener(new SamsungVideoListener(this));
        Sony.setOnClickListener(new SonyVideoListener(this));
        Xiaomi.setOnClickListener(new XiaomiVideoListener(this));

        WidgetSetup.setOnClickListener(new WidgetSetupVideoListener(this));
        WidgetTheme.setOnClickListener(new WidgetThemeVideoListener(this));
        WeatherScreen.setOnClickListener(new WeatherScreenVideoListener(this));

        Feedback.setOnClickListener(new SendFeedbackListener(this));
        Rate.setOnClickListener(new RateAppListener(this));
        Translate.setOnClickListener(new TranslateListener(this));

    }

    // Setting up the app bar
    @Override public boolean onCreateOptionsMenu(Menu menu) {

        // Inflating the menu to put it in the app bar
        getMenuInflater().inflate(R.menu.menu_info, menu);

        // Returning true makes the inflated menu show.
        return true;
    }

    // Selecting an item from the menu
    @Override public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.shareButton:

                ShareHelper shareHelper = new ShareHelper();
                shareHelper.shareApp(this);

                return true;

            case R.id.aboutButton:

                Intent intentAbout = new Intent(this, ActivityAbout.class);
                startActivity(intentAbout);

                return true;

            default:

                // Unhandled items go to the superclass.
                return super.onOptionsItemSelected(item);

        } // end of switch
    }

    // Applies the current fade progress to the toolbar
    private void applyToolbarAlpha () {
        // Example: fadeProgress 0.5 gives (int) 127.5 = 127, and 1 gives 255. Values outside 0 to
        // 1 would fall outside the drawable alpha range.
        int alpha = (int) (255F * fadeProgress);
        toolbarBackground.setAlpha(alpha);

        // Changes the toolbar's color (transparency)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // View.setBackground exists only from API 16; below that the alpha change on the
            // mutated drawable is left to take effect on its own.
            toolbar.setBackground(toolbarBackground);
        }

        // Applying it to the shadow line (only below Lollipop)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

            // From Lollipop on, the shadow line keeps its full alpha.
            shadowDrawable.setAlpha(alpha);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                shadowLine.setBackground(shadowDrawable);
            }
        }

    } // end applyToolbarAlpha method

    // Method for opening YouTube videos when
    // a widget panel is selected that implements videos
    void openYouTubeVideo (String URL) {
        // Opens the in-app player with the URL and a landscape-only orientation passed as extras.
        Intent videoIntent = new Intent(this, YouTubePlayerActivity.class);
        videoIntent.putExtra("video_url", URL);
        videoIntent.putExtra("orientation", Orientation.ONLY_LANDSCAPE);
        videoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(videoIntent);
    }

} // end activity class
