/*
 * Opens one app screen in Robolectric from a plain main method and reports what it shows. main
 * chooses the graphics mode, runs the start test through JUnitCore and maps its result to the exit
 * code. start points the app's static server URLs at loopback servers, opens the activity and
 * prints its visible texts; only in native graphics mode does it render the window into a PNG.
 */
package com.jalretix.bestwidgets;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalretix.bestwidgets.utils.ForecastLoader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import servers.ThemeServer;
import servers.WeatherServer;

/**
 * The README's start command (scripts/start.sh), not a test: starts the app in Robolectric as Android does. The
 * stand-in servers run on loopback and the app's settings point at them, the launcher activity (or the activity
 * named by the system property start.activity) is opened through its intent, the screen's texts are printed and
 * its picture is written to target/screens/ where the native graphics runtime loads (Linux x86_64, macOS, Windows).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    public static void main(String[] args) {
        String os = System.getProperty("os.name").toLowerCase();
        // Native graphics is used on every non-Linux OS, and on Linux only for amd64 or x86_64;
        // Linux aarch64, for example, keeps the default mode and so gets texts but no picture.
        boolean nativeGraphics = !os.contains("linux") || System.getProperty("os.arch").matches("amd64|x86_64");
        if (nativeGraphics) {
            System.setProperty("robolectric.graphicsMode", "NATIVE");
        }
        // The test reads the same property to decide whether to draw, so it must be set before
        // this run. Each failure is printed with its trace, and any failure exits with 1.
        Result result = new JUnitCore().run(StartApp.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Port 0 lets each server bind a free port. Both URL fields are static and are set before
        // the activity is built, so requests made during setup reach these servers.
        ForecastLoader.serviceUrl = new WeatherServer(0).getBaseUrl();
        ThemeListTask.hostUrl = new ThemeServer(0).getBaseUrl();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = System.getProperty("start.activity", "");
        if (name.isEmpty()) {
            // With no property set, the first activity matching the launcher intent is opened;
            // get(0) throws if nothing matches.
            ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0).get(0);
            name = launcher.activityInfo.name;
        } else if (!name.contains(".")) {
            name = "com.jalretix.bestwidgets." + name;
        }
        intent.setClassName(RuntimeEnvironment.getApplication(), name);
        // asSubclass fails with ClassCastException when the named class is not an Activity. Idling
        // the looper afterwards runs work posted during create and resume before anything is read.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + name);
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            // 720 by 1280 pixels is the configured 360dp by 640dp screen at xhdpi's factor of 2.
            int width = 720, height = 1280;
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File picture = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
            picture.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(picture)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("picture: " + picture.getPath());
        }
    }

    /**
     * Walks the view tree depth first, skipping any invisible or gone view together with all its
     * children. Each non-empty TextView text is printed, buttons included since they extend
     * TextView.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
