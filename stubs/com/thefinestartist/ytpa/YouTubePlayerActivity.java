/*
 * Stand-in for the YouTube player library's activity (com.thefinestartist.ytpa, not served by Maven Central;
 * the real one needs the YouTube app and an API key). It shows the requested video's address in the requested
 * orientation, so that the app's help screen can start it.
 */
package com.thefinestartist.ytpa;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.thefinestartist.ytpa.enums.Orientation;

public class YouTubePlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getSerializableExtra("orientation") == Orientation.ONLY_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        TextView videoView = new TextView(this);
        videoView.setText(getIntent().getStringExtra("video_url"));
        setContentView(videoView);
    }
}
