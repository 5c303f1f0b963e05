/*
 * Robolectric tests of two screens that hand work off to other activities. On the help screen, a
 * panel starts a landscape video player and the share menu sends text naming the app. On the
 * weather screen, sharing writes a picture to external storage and sends it through the app's
 * FileProvider, with text naming the city and temperature. The weather test stores a location and
 * a forecast for the current hour before the screen loads, so there is something to share.
 */
package com.jalretix.bestwidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.jalretix.bestwidgets.utils.ForecastLoader;
import com.jalretix.bestwidgets.utils.ForecastsContract;
import com.jalretix.bestwidgets.utils.LocationsContract;
import com.thefinestartist.ytpa.YouTubePlayerActivity;
import com.thefinestartist.ytpa.enums.Orientation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Test
    public void aHelpPanelOpensItsVideo() {
        // setupActivity takes the activity through create, start and resume, so its views and menu
        // exist before the click.
        ActivityInfo info = Robolectric.setupActivity(ActivityInfo.class);

        info.findViewById(R.id.WidgetSetup).performClick();

        Intent video = shadowOf(info).getNextStartedActivity();
        assertEquals(YouTubePlayerActivity.class.getName(), video.getComponent().getClassName());
        // The URL must be the one the activity holds in videoUrlEight.
        assertEquals(info.videoUrlEight, video.getStringExtra("video_url"));
        assertEquals(Orientation.ONLY_LANDSCAPE, video.getSerializableExtra("orientation"));

        // sharing the app keeps the space between the sentence and the link
        shadowOf(info).clickMenuItem(R.id.shareButton);
        // The started intent only wraps the share: the intent carrying the text is in its
        // EXTRA_INTENT.
        Intent share = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("screen. http://link.example/app"));
    }

    @Test
    public void sharingTheWeatherWritesThePictureAndSendsIt() {
        Application app = RuntimeEnvironment.getApplication();
        // Both flags are committed synchronously, so ActivityWeather reads them as false when it
        // starts.
        app.getSharedPreferences("ActivityWeather", 0).edit().putBoolean("weather_first_start", false)
                .putBoolean("rate_on", false).commit();
        ContentValues values = new ContentValues();
        values.put("city", "Oslo");
        values.put("time_zone", "Europe/Oslo");
        long locationId = ContentUris.parseId(app.getContentResolver().insert(LocationsContract.CONTENT_URI, values));
        // the weather screen matches the stored hour in GMT
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        values.clear();
        values.put("loc_id", locationId);
        // Day and hour come from the same GMT calendar instant, so the row belongs to the present
        // hour.
        values.put("day", ForecastLoader.dateFormat.format(calendar.getTime()));
        values.put("hour", calendar.get(Calendar.HOUR_OF_DAY));
        // This 70 comes back in the shared text as 70°F.
        values.put("temp", 70);
        values.put("wind", "10 mph NW");
        values.put("humidity", "81%");
        values.put("pressure", 1013);
        values.put("conditions_code", 9);
        app.getContentResolver().insert(ForecastsContract.CONTENT_URI, values);
        ActivityWeather activity = Robolectric.setupActivity(ActivityWeather.class);
        // Idling the main looper runs the work the activity posted while loading, so its forecast
        // is shown before sharing.
        shadowOf(Looper.getMainLooper()).idle();

        // the support FileProvider keeps the roots of the storage folder it saw first, and each test has its own
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        shadowOf(activity).clickMenuItem(R.id.shareWeatherButton);

        File picture = new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.jalretix.bestwidgets/files/.share/bestwidgets_share.png");
        // File.length is 0 for a missing file, so this checks the picture was both written and not
        // empty.
        assertTrue(picture.length() > 0);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Oslo"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("70\u00B0F"));
        // the stream is the written picture, served by the app's file provider
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority com.jalretix.bestwidgets.provider with the share path maps the .share
        // folder and keeps the file name.
        assertEquals("content://com.jalretix.bestwidgets.provider/share/bestwidgets_share.png", stream.toString());
        // Without the read grant, the receiving activity could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
