/*
 * Builds the about screen: a toolbar with a back button, the installed version name, and a set of
 * rows that each get their own click listener. Each listener is constructed with this activity as
 * its only argument. openUrl opens a link in whatever app handles it, and shows a toast instead of
 * crashing when no app can.
 */
package com.jalretix.bestwidgets;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalretix.bestwidgets.utils.WidgetHelper;

public class ActivityAbout extends AppCompatActivity {

    Toast toast;
    /**
     * Starts at 5; no code in this class reads it or changes it after this initialization.
     */
    Integer tapsLeft = 5;

    // Setting the activity
    @Override public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // Grabs the toolbar and sets it as the app bar (to use its back button)
        Toolbar Toolbar = findViewById(R.id.Toolbar);
        Toolbar.setTitle(R.string.about_page);
        setSupportActionBar(Toolbar);
        // The icon is a drawable resource; the click behavior comes from the listener set two
        // lines below, not from the action bar's home handling.
        Toolbar.setNavigationIcon(ContextCompat.getDrawable(ActivityAbout.this, R.drawable.ic_arrow_back_white));
        Toolbar.setBackgroundColor(new WidgetHelper().getThemeColor(this, R.color.productcolor));
        // Back navigation goes through a listener given this activity, not through
        // onOptionsItemSelected.
        Toolbar.setNavigationOnClickListener(new AboutBackListener(this));

        // Lets the layout draw behind the status bar
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            View decorView = getWindow().getDecorView();
            // LAYOUT_STABLE keeps the reported insets fixed when system bars show or hide, and
            // LAYOUT_FULLSCREEN extends the content under the status bar. The flags are set only
            // on API 19 and above.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        // Grabs THIS specific LinearLayout so OnCLickListener can be implemented
        final LinearLayout Version = findViewById(R.id.Version);

        // Sets the app version
        try {
            // Looks up this app's own package with flags 0, so no extra data is requested. A null
            // versionName would print as the label followed by "null", and any exception leaves
            // the version text blank.
            PackageInfo info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            String appVersion = info.versionName;
            ((TextView) findViewById(R.id.SelectedLayoutText)).setText(getString(R.string.about_version) + " " + appVersion);
        }
        catch (Exception e) {
            ((TextView) findViewById(R.id.SelectedLayoutText)).setText("");
        }

        // Grabs the remaining LinearLayouts so OnClickListeners can be implemented
        final LinearLayout Developer = findViewById(R.id.Developer);
        final LinearLayout FadingActionBar = findViewById(R.id.FadingActionBar);
        final LinearLayout Charts = findViewById(R.id.Charts);
        final LinearLayout MaterialDialogs = findViewById(R.id.MaterialDialogs);
        final LinearLayout ColorPickerAndroid = findViewById(R.id.ColorPickerAndroid);
        final LinearLayout CommonsIO = findViewById(R.id.CommonsIO);
        final LinearLayout SunriseSunset = findViewById(R.id.SunriseSunset);
        final LinearLayout YouTube = findViewById(R.id.YouTube);
        final ImageView MysteryImage = findViewById(R.id.MysteryImage);
        MysteryImage.setImageDrawable(ContextCompat.getDrawable(ActivityAbout.this, R.drawable.mystery));

        // Every row gets its own listener class; none of the behavior is handled in this activity
        // except what those listeners call back into.
        Version.setOnClickListener(new TapCounterListener(this));
        Developer.setOnClickListener(new WebsiteClickListener(this));
        FadingActionBar.setOnClickListener(new LibraryLinkClickListener(this));
        Charts.setOnClickListener(new AboutChartLibraryClick(this));
        MaterialDialogs.setOnClickListener(new AboutMaterialDialogsClick(this));
        ColorPickerAndroid.setOnClickListener(new AboutColorPickerClick(this));
        CommonsIO.setOnClickListener(new AboutCommonsIoClick(this));
        SunriseSunset.setOnClickListener(new AboutSunriseLibClick(this));
        YouTube.setOnClickListener(new OpenGithubLinkListener(this));

    } // end onCreate

    // For opening external urls
    public void openUrl (String url) {
        try {
            // ACTION_VIEW lets the system choose an installed app for the URI's scheme;
            // startActivity throws ActivityNotFoundException when no app matches.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
        }
        catch (ActivityNotFoundException anfe) {
            // The failure is reported only through this toast, and openUrl returns normally in
            // both cases.
            Toast.makeText(
                    ActivityAbout.this,
                    "No application can handle this request."
                            + " Please install a web browser",
                    Toast.LENGTH_LONG
            ).show();
        }
    }

} // end ActivityAbout class
