/*
 * Draws a line chart of one location's stored forecast, read through the content resolver from the
 * hourly or the long-term forecast table. onCreate does three things in order: it takes the
 * location, units and colours from the intent, restores chartOption after recreation, and draws
 * once. drawChart reads chartOption each time it runs, picks a query and one or two series, and
 * each series names a column index of the query. readValue converts each cell into the passed
 * units before it becomes a chart entry. Back shows the interstitial when it has loaded, and
 * otherwise leaves normally.
 */
package com.jalretix.bestwidgets;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.jalretix.bestwidgets.utils.ForecastLoader;
import com.jalretix.bestwidgets.utils.ForecastsContract;
import com.jalretix.bestwidgets.utils.LongTermForecastsContract;
import com.jalretix.bestwidgets.utils.WidgetHelper;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Graphs of the stored forecast of one location: the hours of today (TODAY) or the coming days,
 * one option of R.array.graph_options at a time, in the units the weather screen passes.
 */
public class ActivityWeatherDetailed extends AppCompatActivity {

    // hourly columns; a record's index points into these
    private final static String[] hourlyColumns = {"day", "hour", "temp", "wind", "humidity", "pressure", "precipitation"};
    // daily columns for the temperatures of the coming days
    private final static String[] dailyColumns = {"date", "tempHigh", "tempLow"};

    // Ads views
    AdView adView;
    /**
     * Null when ads are off, so onBackPressed then falls through to the normal back.
     */
    private InterstitialAd interstitialAd;

    // Views
    TextView graphModeText;
    private LineChart chart;
    /**
     * Dismissed in onDestroy whenever it is set.
     */
    MaterialDialog dialog;

    // Passed by the weather screen
    private boolean today;
    private int locationId;
    /**
     * 1 means Celsius; any other value shows the stored Fahrenheit figures.
     */
    private int tempUnit;
    private int windUnit;
    /**
     * 2 converts the stored kPa to psi; other values show the stored number.
     */
    private int pressureUnit;
    /**
     * 1 converts the stored inches to millimetres.
     */
    private int precipitationUnit;
    /**
     * Defaults to the theme's product colour, and darkColor falls back to lightColor, so one
     * passed colour is enough.
     */
    int lightColor;
    private int darkColor;

    // Index into R.array.graph_options
    int chartOption = 0;

    private WidgetHelper weatherUtils = new WidgetHelper();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_weather_detailed);

        // Missing extra means the today view.
        today = getIntent().getBooleanExtra("TODAY", true);
        locationId = getIntent().getIntExtra("LOCATION_ID", 0);
        tempUnit = getIntent().getIntExtra("TEMP_UNIT", 0);
        windUnit = getIntent().getIntExtra("WIND_UNIT", 0);
        pressureUnit = getIntent().getIntExtra("PRESSURE_UNIT", 0);
        precipitationUnit = getIntent().getIntExtra("PRECIPITATION_UNIT", 0);
        lightColor = getIntent().getIntExtra("LIGHT_COLOR", weatherUtils.getThemeColor(this, R.color.productcolor));
        darkColor = getIntent().getIntExtra("DARK_COLOR", lightColor);

        // Keeps the chosen graph option across rotation; without this the chart would go back to
        // option 0.
        if (savedInstanceState != null) {
            chartOption = savedInstanceState.getInt("CHART_OPTION");
        }

        // Actionbar setup and back arrow
        Toolbar toolbar = findViewById(R.id.Toolbar);
        toolbar.setTitle(getIntent().getCharSequenceExtra("LOCATION_NAME"));
        toolbar.setSubtitle(today ? R.string.weather_details_today : R.string.weather_details_days);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_white));
        toolbar.setBackgroundColor(lightColor);
        toolbar.setNavigationOnClickListener(new WeatherDetailedBackClick(this));

        // Graph option panel, which slides away to a small handle and back
        RelativeLayout optionsPanel = findViewById(R.id.GraphOptionsPanel);
        RelativeLayout optionsHandle = findViewById(R.id.GraphOptionsHandle);
        optionsPanel.setBackgroundColor(darkColor);
        optionsHandle.setBackgroundColor(darkColor);
        findViewById(R.id.GraphOptionsHide).setOnClickListener(new WeatherDetailedSlideOutClick(this, optionsPanel, optionsHandle));
        findViewById(R.id.GraphOptionsShow).setOnClickListener(new WeatherDetailedSlideInClick(this, optionsHandle, optionsPanel));

        graphModeText = findViewById(R.id.GraphModeText);
        // Indexed by chartOption, so a restored option shows its own label.
        graphModeText.setText(getResources().getStringArray(R.array.graph_options)[chartOption]);
        graphModeText.setOnClickListener(new WeatherDetailedGraphClick(this));

        chart = findViewById(R.id.Chart);
        chart.setDescription(getIntent().getCharSequenceExtra("LOCATION_NAME") + "");

        // AdMob
        if (WidgetHelper.enabledByDefault) {
            adView = findViewById(R.id.adView);
            adView.setAdListener(new WeatherDetailedAdListener(this));
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("BB8D3D5EFFA7CE20F9E189E41C124A22").build();
            adView.loadAd(adRequest);

            // Setup interstitial ad when pressing back
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            interstitialAd.setAdListener(new WeatherDetailedAdCloseListener(this));
            interstitialAd.loadAd(new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build());
        }

        // Drawn once here, after chartOption has been restored.
        drawChart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored under the same key that onCreate reads back.
        outState.putInt("CHART_OPTION", chartOption);
    }

    @Override
    public void onPause() {
        if (adView != null)
            adView.pause();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adView != null)
            adView.resume();
    }

    @Override
    public void onDestroy() {
        if (adView != null)
            adView.destroy();

        if (dialog != null)
            dialog.dismiss();

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The interstitial's close finishes the activity (WeatherDetailedAdCloseListener)
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            super.onBackPressed();
        }
    }

    // draws the chosen graph option from the stored forecast of the location
    void drawChart() {
        // One label per row read; series entries use the label's position as x.
        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<WeatherDetailedRecord> records = new ArrayList<>();
        String title = getResources().getStringArray(R.array.graph_options)[chartOption];
        Cursor cursor;

        ContentResolver resolver = getContentResolver();
        // Formatted with the loader's own date format, so the string comparisons in the selections
        // match the stored dates.
        String todayData = ForecastLoader.dateFormat.format(Calendar.getInstance().getTime());

        // Only temperature over the coming days uses the daily table, with two series: high from
        // dailyColumns index 1 and low from index 2.
        if (!today && chartOption == 0) {
            // temperatures of the coming days: the daily high and low
            cursor = resolver.query(ContentUris.withAppendedId(LongTermForecastsContract.CONTENT_URI, locationId),
                    dailyColumns, "date>?", new String[]{todayData}, null);
            records.add(newRecord(1, getString(R.string.weather_details_high) + " (" + temperatureUnit() + ")", darkColor));
            records.add(newRecord(2, getString(R.string.weather_details_low) + " (" + temperatureUnit() + ")", lightColor));
        } else {
            // Today selects today's rows sorted by hour; otherwise every later day, in the
            // provider's order.
            cursor = resolver.query(ContentUris.withAppendedId(ForecastsContract.CONTENT_URI, locationId),
                    hourlyColumns, today ? "day=?" : "day>?", new String[]{todayData}, today ? "hour ASC" : null);

            // no hours left for today: show the next day, as the weather screen does
            if (today && cursor != null && cursor.getCount() == 0) {
                cursor.close();
                cursor = resolver.query(ContentUris.withAppendedId(ForecastsContract.CONTENT_URI, locationId),
                        hourlyColumns, "day>?", new String[]{todayData}, "day ASC, hour ASC");
            }

            String unit;
            // Options 0 to 3 are temperature, wind, humidity and pressure; any other option is
            // treated as precipitation.
            switch (chartOption) {
                case 0:
                    unit = temperatureUnit();
                    break;
                case 1:
                    unit = getResources().getStringArray(R.array.wind_units)[windUnit];
                    break;
                case 2:
                    unit = "%";
                    break;
                case 3:
                    unit = getResources().getStringArray(R.array.pressure_units)[pressureUnit];
                    break;
                default:
                    unit = getResources().getStringArray(R.array.prec_units)[precipitationUnit];
                    break;
            }
            // the option's column follows day and hour
            records.add(newRecord(chartOption + 2, title + " (" + unit + ")", darkColor));
        }

        // One entry list per series, in the same order as records.
        ArrayList<ArrayList<Entry>> values = new ArrayList<>();
        for (int i = 0; i < records.size(); i++) {
            values.add(new ArrayList<Entry>());
        }

        if (cursor != null) {
            String firstDay = null;
            while (cursor.moveToNext()) {
                String day = cursor.getString(0);
                // For today, rows stop at the first change of day, so only one day is charted.
                if (today) {
                    // only the hours of one day
                    if (firstDay == null) {
                        firstDay = day;
                    } else if (!firstDay.equals(day)) {
                        break;
                    }
                    // Hour 14 gives the label "14:00".
                    xVals.add(cursor.getInt(1) + ":00");
                } else if (records.size() > 1) {
                    // Daily rows drop the first five characters of the stored date; hourly rows
                    // over several days also append the hour.
                    xVals.add(day.substring(5));
                } else {
                    xVals.add(day.substring(5) + " " + cursor.getInt(1) + ":00");
                }
                for (int i = 0; i < records.size(); i++) {
                    // x is the index of the label just added, so every series shares the same
                    // positions.
                    values.get(i).add(new Entry(readValue(cursor, records.get(i).index), xVals.size() - 1));
                }
            }
            cursor.close();
        }

        // precipitation keeps one decimal, the rest are whole numbers
        ValueFormatter formatter = chartOption == 4 ? new WeatherDetailedDecimalFormatter(this)
                : new WeatherDetailedRoundFormatter(this);

        ArrayList<LineDataSet> dataSets = new ArrayList<>();
        for (int i = 0; i < records.size(); i++) {
            WeatherDetailedRecord record = records.get(i);
            // Each series uses its record's title and colour with the same value formatter.
            LineDataSet dataSet = new LineDataSet(values.get(i), record.title);
            dataSet.setColor(record.color);
            dataSet.setCircleSize(record.size);
            dataSet.setLineWidth(record.scale);
            dataSet.setValueFormatter(formatter);
            dataSets.add(dataSet);
        }

        // Replaces any earlier data with the new labels and series.
        chart.setData(new LineData(xVals, dataSets));
    }

    /**
     * Every series gets the same circle size 4 and line width 2.
     */
    private WeatherDetailedRecord newRecord(int index, String title, int color) {
        WeatherDetailedRecord record = new WeatherDetailedRecord(this);
        record.index = index;
        record.title = title;
        record.color = color;
        record.size = 4;
        record.scale = 2f;
        return record;
    }

    private String temperatureUnit() {
        // Unit 1 gives "°C"; every other value gives "°F".
        return tempUnit == 1 ? "\u00B0C" : "\u00B0F";
    }

    // reads one stored value in the passed units
    private float readValue(Cursor cursor, int index) {
        // The conversion follows the column's name, so the daily tempHigh and tempLow fall through
        // to the temperature branch.
        String column = cursor.getColumnName(index);

        if (column.equals("wind")) {
            // Wind is stored as text and parsed into the chosen wind unit.
            return weatherUtils.parseWindSpeed(cursor.getString(index), windUnit);
        }
        if (column.equals("humidity")) {
            // Strips the percent sign: "65%" gives 65.0.
            return Float.parseFloat(cursor.getString(index).replace("%", ""));
        }
        if (column.equals("pressure")) {
            // Read as a whole number, and converted through kpaToPsi only for unit 2.
            return pressureUnit == 2 ? weatherUtils.kpaToPsi(cursor.getInt(index)) : cursor.getInt(index);
        }
        if (column.equals("precipitation")) {
            return precipitationUnit == 1 ? weatherUtils.inchesToMillimeters(cursor.getFloat(index)) : cursor.getFloat(index);
        }
        // temperatures are stored in Fahrenheit
        return tempUnit == 1 ? weatherUtils.fahrenheitToCelsius(cursor.getInt(index)) : cursor.getInt(index);
    }
}
