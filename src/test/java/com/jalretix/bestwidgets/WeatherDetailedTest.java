/*
 * Tests the detailed graph screen on forecast rows stored directly through the content resolver
 * for one location id. Before each test, two hourly rows for today, one for tomorrow and daily
 * highs and lows for both days are inserted. Their dates are keyed by ForecastLoader.dateFormat in
 * the default time zone. open builds ActivityWeatherDetailed with the intent extras the weather
 * screen sends, and values reads a chart data set's y values back in order.
 */
package com.jalretix.bestwidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.jalretix.bestwidgets.utils.ForecastLoader;
import com.jalretix.bestwidgets.utils.ForecastsContract;
import com.jalretix.bestwidgets.utils.LongTermForecastsContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class WeatherDetailedTest {
    /**
     * The id only ties the stored rows to the intent's LOCATION_ID; no location row is inserted.
     */
    private static final int LOCATION = 7;
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private String today;
    private String tomorrow;

    /**
     * Temperatures are stored in Fahrenheit and pressures in hPa, as the unit conversions asserted
     * in the tests show.
     */
    private void hour(String day, int hour, int tempF, String wind, int pressure) {
        ContentValues values = new ContentValues();
        values.put("loc_id", LOCATION);
        values.put("day", day);
        values.put("hour", hour);
        values.put("temp", tempF);
        values.put("wind", wind);
        values.put("humidity", "80%");
        values.put("pressure", pressure);
        values.put("precipitation", 0.1f);
        values.put("conditions_code", 9);
        resolver.insert(ForecastsContract.CONTENT_URI, values);
    }

    private void day(String date, int highF, int lowF) {
        ContentValues values = new ContentValues();
        values.put("loc_id", LOCATION);
        values.put("date", date);
        values.put("tempHigh", highF);
        values.put("tempLow", lowF);
        values.put("conditions_code", 9);
        resolver.insert(LongTermForecastsContract.CONTENT_URI, values);
    }

    @Before
    public void storeForecast() {
        Calendar calendar = Calendar.getInstance();
        today = ForecastLoader.dateFormat.format(calendar.getTime());
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        tomorrow = ForecastLoader.dateFormat.format(calendar.getTime());
        hour(today, 0, 50, "10 mph N", 1000);
        hour(today, 23, 68, "20 mph NW", 1103);
        hour(tomorrow, 12, 86, "5 mph S", 990);
        day(today, 70, 48);
        day(tomorrow, 86, 59);
    }

    // the extras ActivityWeather.openDetailed puts
    private ActivityWeatherDetailed open(boolean today, int tempUnit, int pressureUnit) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityWeatherDetailed.class);
        // The cast picks putExtra's CharSequence overload.
        intent.putExtra("LOCATION_NAME", (CharSequence) "Oslo");
        intent.putExtra("TODAY", today);
        intent.putExtra("LOCATION_ID", LOCATION);
        intent.putExtra("WIND_UNIT", 1);
        intent.putExtra("TEMP_UNIT", tempUnit);
        intent.putExtra("PRESSURE_UNIT", pressureUnit);
        intent.putExtra("PRECIPITATION_UNIT", 1);
        intent.putExtra("LIGHT_COLOR", 0xFF64B5F6);
        intent.putExtra("DARK_COLOR", 0xFF3C6D94);
        return Robolectric.buildActivity(ActivityWeatherDetailed.class, intent).setup().get();
    }

    private static float[] values(LineDataSet set) {
        float[] values = new float[set.getYVals().size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = set.getYVals().get(i).getVal();
        }
        return values;
    }

    @Test
    public void todayDrawsTheFirstOptionInThePassedUnitsAndBackReturns() {
        ActivityWeatherDetailed activity = open(true, 1, 0);

        assertEquals("Temperature", ((TextView) activity.findViewById(R.id.GraphModeText)).getText().toString());
        LineData data = ((LineChart) activity.findViewById(R.id.Chart)).getData();
        assertEquals(1, data.getDataSetCount());
        assertEquals("Temperature (\u00B0C)", data.getDataSetByIndex(0).getLabel());
        // only today's hours, Fahrenheit rows shown in Celsius
        assertEquals("[0:00, 23:00]", data.getXVals().toString());
        // 50°F gives (50 − 32) × 5 / 9 = 10°C, and 68°F gives 20°C.
        assertEquals(10f, values(data.getDataSetByIndex(0))[0], 0f);
        assertEquals(20f, values(data.getDataSetByIndex(0))[1], 0f);

        Toolbar toolbar = activity.findViewById(R.id.Toolbar);
        // Clicks every ImageButton child of the toolbar, which includes its navigation button;
        // that click must finish the screen.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void choosingAnotherOptionRedrawsIt() {
        ActivityWeatherDetailed activity = open(true, 0, 2);

        // Tapping the mode label opens the option dialog, and row 3 is Pressure, clicked with a
        // row view built by the adapter. Idling runs any work the choice posted before the chart
        // is read.
        activity.findViewById(R.id.GraphModeText).performClick();
        assertTrue(activity.dialog.isShowing());
        ListView list = activity.dialog.getListView();
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        ShadowLooper.idleMainLooper();

        assertEquals("Pressure", ((TextView) activity.findViewById(R.id.GraphModeText)).getText().toString());
        LineDataSet set = ((LineChart) activity.findViewById(R.id.Chart)).getData().getDataSetByIndex(0);
        assertTrue(set.getLabel().startsWith("Pressure ("));
        // hPa rows in psi
        assertEquals(15f, values(set)[0], 0f);
        assertEquals(16f, values(set)[1], 0f);
    }

    @Test
    public void comingDaysShowTheDailyHighsAndLows() {
        // Coming days plot one data set of highs and one of lows. Only tomorrow has an x value, so
        // today's daily row is not plotted, and with unit 0 the values stay in Fahrenheit.
        ActivityWeatherDetailed activity = open(false, 0, 0);

        LineData data = ((LineChart) activity.findViewById(R.id.Chart)).getData();
        assertEquals(2, data.getDataSetCount());
        assertEquals(1, data.getXVals().size());
        assertEquals(86f, values(data.getDataSetByIndex(0))[0], 0f);
        assertEquals(59f, values(data.getDataSetByIndex(1))[0], 0f);
    }
}
