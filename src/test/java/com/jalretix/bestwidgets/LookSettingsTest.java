/*
 * Robolectric tests that work the weather settings and look screens through their own views and
 * dialogs, then check what reaches the settings row of _id 0 or the result intent. Tasks run
 * inline and the main looper is idled after each action, so loading and saving finish before an
 * assertion reads the database or the views. The colour picker is laid out at a fixed size so
 * touches at computed coordinates land on its rings. A Canvas shadow records the colour of each
 * drawn text, which shows the preview was redrawn.
 */
package com.jalretix.bestwidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalretix.bestwidgets.utils.SettingsContract;
import com.jalretix.bestwidgets.utils.colorpicker.ColorPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** Weather settings (ActivityWeatherConfig), the look (ActivityCustomize) and its colour picker. */
@RunWith(RobolectricTestRunner.class)
public class LookSettingsTest {

    /**
     * The column order fixes the indexes the tests use: 0 temperature, 1 wind, 2 pressure, 3
     * precipitation, 4 wifi_only_update, 5 interval in minutes.
     */
    private static final String[] SETTINGS = {"temp_unit", "wind_unit", "pressure_unit", "precipitation_unit",
            "wifi_only_update", "update_freq"};

    @Before
    public void setUp() {
        // the load and save tasks' background steps run where they are started
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static void idle() {
        // Runs whatever the tasks or clicks posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ActivityWeatherConfig openWeatherConfig() {
        ActivityWeatherConfig activity = Robolectric.buildActivity(ActivityWeatherConfig.class).setup().get();
        // Idling lets the load task fill the views before a test reads them.
        idle();
        return activity;
    }

    private static void chooseUnit(Activity activity, int rowId, int index) {
        activity.findViewById(rowId).performClick();
        ListView list = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        // The list index is the value stored for the unit: index 2 for wind is saved as 2 and
        // shows as m/s.
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        idle();
    }

    private static void chooseInterval(ActivityWeatherConfig activity, int position) {
        activity.findViewById(R.id.UpdateFreq).performClick();
        ((SeekBar) activity.findViewById(R.id.UpdateFreqSeekBar)).setProgress(position);
        // The seek bar position is not in minutes. Confirming maps it, for example position 7 to
        // 1440 minutes.
        activity.findViewById(R.id.UpdateFreqConfirm).performClick();
    }

    private static void back(Activity activity) {
        activity.onBackPressed();
        // Idling after back lets the save finish before the row is read.
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /**
     * Reads through the plain table URI, so the selection _id=0 reaches the database unchanged.
     */
    private static int[] savedSettings() {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(SettingsContract.CONTENT_URI, SETTINGS, "_id=0", null, null)) {
            assertTrue(c.moveToFirst());
            int[] values = new int[SETTINGS.length];
            for (int i = 0; i < values.length; i++) values[i] = c.getInt(i);
            return values;
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void weatherSettingsOfEveryKindAreSavedAndShownBack() {
        ActivityWeatherConfig activity = openWeatherConfig();
        int[] before = savedSettings();
        assertEquals(0, before[4]);
        // The fresh row holds 60 minutes, which is shown as 1 hour.
        assertEquals(60, before[5]);
        assertEquals("1 hour", text(activity, R.id.UpdateFreqText));

        // 1 - before[0] flips a two-choice unit between 0 and 1 whatever it started at, so the
        // saved value always differs from the old one.
        chooseUnit(activity, R.id.TempUnit, 1 - before[0]);
        chooseUnit(activity, R.id.WindSpeedUnit, 2);
        chooseUnit(activity, R.id.PressureUnit, 2);
        chooseUnit(activity, R.id.PrecUnit, 1 - before[3]);
        // Position 7 is the last step, 24 hours.
        chooseInterval(activity, 7);
        // Toggling the update mode switch turns wifi_only_update from 0 to 1.
        activity.findViewById(R.id.UpdateMode).performClick();
        back(activity);

        int[] after = savedSettings();
        assertEquals(1 - before[0], after[0]);
        assertEquals(2, after[1]);
        assertEquals(2, after[2]);
        assertEquals(1 - before[3], after[3]);
        assertEquals(1, after[4]);
        assertEquals(1440, after[5]);

        ActivityWeatherConfig again = openWeatherConfig();
        String[] temps = again.getResources().getStringArray(R.array.temp_units);
        // The shown unit text is looked up in temp_units by the saved index.
        assertEquals(temps[after[0]], text(again, R.id.TempUnitText));
        assertEquals("m/s", text(again, R.id.WindSpeedUnitText));
        assertEquals("psi", text(again, R.id.PressureUnitText));
        assertEquals("24 hours", text(again, R.id.UpdateFreqText));
        assertTrue(((SwitchCompat) again.findViewById(R.id.ToggleUpdateMode)).isChecked());
    }

    @Test
    public void everyIntervalIsStoredAndShownBackAtItsPosition() {
        // Minutes per seek bar position. Position 2, at 60 minutes, is the default hour the next
        // test expects.
        int[] minutes = {0, 30, 60, 120, 360, 480, 720, 1440};
        for (int position = 0; position < minutes.length; position++) {
            ActivityWeatherConfig activity = openWeatherConfig();
            chooseInterval(activity, position);
            String shown = text(activity, R.id.UpdateFreqText);
            back(activity);
            assertEquals(minutes[position], savedSettings()[5]);

            ActivityWeatherConfig again = openWeatherConfig();
            assertEquals(position, ((SeekBar) again.findViewById(R.id.UpdateFreqSeekBar)).getProgress());
            // Reopening must put the seek bar back on the same position and repeat the text shown
            // before saving.
            assertEquals(shown, text(again, R.id.UpdateFreqText));
        }
    }

    @Test
    public void anIntervalWithoutAPositionShowsTheDefaultHour() {
        ContentValues values = new ContentValues();
        values.put("update_freq", 45);
        // The table URI without a selection updates the single settings row.
        RuntimeEnvironment.getApplication().getContentResolver().update(SettingsContract.CONTENT_URI, values, null, null);
        ActivityWeatherConfig activity = openWeatherConfig();
        // 45 minutes has no position in the table, so the bar falls back to position 2, the hour.
        assertEquals(2, ((SeekBar) activity.findViewById(R.id.UpdateFreqSeekBar)).getProgress());
        back(activity);
        // Backing out saves the shown position, so 45 is replaced by 60.
        assertEquals(60, savedSettings()[5]);
    }

    // ---- ActivityCustomize

    /** The extras ActivityConfig's customize button sends (CustomizeClickListener). */
    private static ActivityCustomize openCustomize() {
        // COLOR #303030 is the picker's starting colour. CLOCK_ANIMATION 0 leaves the preview
        // without the animated element the first look test checks for.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCustomize.class)
                .putExtra("BACKGROUND", "").putExtra("BACKGROUND_TRANSPARENCY", 0)
                .putExtra("CLOCK", "").putExtra("CLOCK_TRANSPARENCY", 0).putExtra("CLOCK_NUMBERS", "")
                .putExtra("CLOCK_ANIMATION", 0).putExtra("WEATHER_ICONS", "").putExtra("BATTERY", "")
                .putExtra("COLOR", "#303030").putExtra("FONT", "").putExtra("SHADOW", false)
                .putExtra("WIDGETSIZE", "Widget4x2").putExtra("WIDGET_HEIGHT", 200).putExtra("WIDGET_WIDTH", 400)
                .putExtra("LAYOUT_ID", R.layout.widget4x2cd).putExtra("FEATURES", "cd")
                .putExtra("CLOCK24", 1).putExtra("SHORTCLOCK", 0).putExtra("DATEFORMAT", 0)
                .putExtra("LOCATION", 0).putExtra("CITY", "---").putExtra("WORLD_CLOCK", 0)
                .putExtra("KEYGUARD", false);
        ActivityCustomize activity = Robolectric.buildActivity(ActivityCustomize.class, intent).setup().get();
        idle();
        return activity;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Searches depth-first, parent before children, and returns the first view of the type, or
        // null when there is none.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, and the tests show the picker changing colour on it alone.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    /** Opens the picker from the text colour row and lays its wheel out 400 px wide (hue wheel radius 116). */
    private static ColorPicker openPicker(ActivityCustomize activity) {
        activity.findViewById(R.id.TextColor).performClick();
        ColorPicker picker = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ColorPicker.class);
        // A 400 x 400 layout puts the centre at (200, 200), the point the touch coordinates are
        // measured from.
        picker.layout(0, 0, 400, 400);
        return picker;
    }

    /**
     * The colour dialog is a platform AlertDialog, so its buttons are fetched by the
     * DialogInterface constant.
     */
    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    private static View preview(ActivityCustomize activity, int id) {
        // Searching inside WidgetContainer finds the preview's views, not other views with the
        // same id on the screen.
        return activity.findViewById(R.id.WidgetContainer).findViewById(id);
    }

    /** The default (legacy) canvas, also noting the colour of each text drawn (the widgets draw their texts). */
    @Implements(Canvas.class)
    public static class TextColours extends ShadowLegacyCanvas {
        /**
         * The list is static, so it collects across drawings until a test clears it.
         */
        static final List<Integer> drawn = new ArrayList<>();

        @Implementation
        @Override
        protected void drawText(String text, float x, float y, Paint paint) {
            drawn.add(paint.getColor());
            // The colour is noted before delegating, so the default drawing still happens.
            super.drawText(text, x, y, paint);
        }
    }

    /**
     * The shadow is installed for this test only.
     */
    @Test
    @Config(shadows = TextColours.class)
    public void aChangedColourTransparencyAndAnimationShowInThePreviewAndComeBack() {
        ActivityCustomize activity = openCustomize();
        // With animation 0, the minute digit has no animated element.
        assertNull(preview(activity, R.id.Minute2).findViewById(R.id.Element_2));

        // colour: a cyan hue at the wheel's rim, then full value at the bottom of the value ring
        ColorPicker picker = openPicker(activity);
        // x 316 is 116 px right of the centre at 200, on the hue wheel's rim at angle zero. The
        // next touch, at y 350, is 150 px straight below the centre, in the value ring.
        touch(picker, 316, 200);
        touch(picker, 200, 350);
        // The list is cleared just before confirming, so only texts drawn after the colour is
        // applied count.
        TextColours.drawn.clear();
        press(DialogInterface.BUTTON_POSITIVE);
        // The chosen colour is shown as lowercase hex without alpha.
        assertEquals("#00ffff", text(activity, R.id.TextColorText));
        // 0xFF00FFFF is opaque cyan, found among the preview's text colours.
        assertTrue(TextColours.drawn.contains(0xFF00FFFF));

        // background transparency 40 %: the preview's background is drawn at 60 % opacity
        activity.findViewById(R.id.WidgetTransparencyPrimary).performClick();
        ((SeekBar) activity.findViewById(R.id.WidgetTransparencySeekBar)).setProgress(40);
        activity.findViewById(R.id.WidgetTransparencyDone).performClick();
        assertEquals("40 %", text(activity, R.id.WidgetTransparencyText));
        // Alpha is 255 scaled by the remaining opacity: 255 * (100 - 40) / 100 = 153.
        assertEquals(153, ((ImageView) preview(activity, R.id.WidgetBackground)).getImageAlpha());

        // clock animation "Fade": the preview's minute digit gets the animated element
        activity.findViewById(R.id.ClockAnimation).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((RadioGroup) dialog.findViewById(R.id.Options)).getChildAt(4).performClick();
        // Child 4 of the radio group is the Fade option, which comes back as animation 4.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals("Fade", text(activity, R.id.ClockAnimationText));
        assertNotNull(preview(activity, R.id.Minute2).findViewById(R.id.Element_2));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("#00ffff", result.getStringExtra("COLOR"));
        assertEquals(40, result.getIntExtra("BACKGROUND_TRANSPARENCY", -1));
        assertEquals(4, result.getIntExtra("CLOCK_ANIMATION", -1));
        // Values left untouched come back as sent: clock transparency 0 and no shadow.
        assertEquals(0, result.getIntExtra("CLOCK_TRANSPARENCY", -1));
        assertFalse(result.getBooleanExtra("SHADOW", true));
    }

    @Test
    public void aThemePickedForATypeComesBackUnderItsRequest() {
        ActivityCustomize activity = openCustomize();
        activity.findViewById(R.id.ClockNumbers).performClick();
        // The ClockNumbers row starts ActivityThemes for a result, with theme type 2 and the
        // current name, empty here from the CLOCK_NUMBERS extra.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ActivityThemes.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("THEME_TYPE", -1));
        assertEquals("", started.getStringExtra("SKIN_NAME"));

        // receiveResult hands the reply to the activity's result callback under the request the
        // activity started.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("SKIN_NAME", "Neon"));
        assertEquals("Neon", text(activity, R.id.ClockNumbersText));
        activity.onBackPressed();
        // The picked name goes back in the CLOCK_NUMBERS extra.
        assertEquals("Neon", shadowOf(activity).getResultIntent().getStringExtra("CLOCK_NUMBERS"));
    }

    @Test
    public void thePickerIgnoresTouchesOutsideItsRingsAndCancelKeepsTheColour() {
        ActivityCustomize activity = openCustomize();
        ColorPicker picker = openPicker(activity);
        int start = picker.getColor();
        // The picker starts at the COLOR extra #303030 as an opaque int.
        assertEquals(0xFF303030, start);
        // (30, 60) is 170 px left of and 140 px above the centre, about 220 px out, farther than
        // the 150 px touch that hit the value ring, and the colour stays.
        touch(picker, 30, 60);
        assertEquals(start, picker.getColor());
        touch(picker, 316, 200);
        // The negative button discards the picked colour.
        press(DialogInterface.BUTTON_NEGATIVE);
        // The row still shows the colour that came in.
        assertEquals("#303030", text(activity, R.id.TextColorText));
    }
}
