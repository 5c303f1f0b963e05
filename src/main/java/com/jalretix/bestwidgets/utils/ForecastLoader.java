/*
 * Downloads a weather forecast as XML for one stored location, or for all of them, and replaces
 * that location's stored hourly and daily rows. saveForecast reads coordinates through the content
 * resolver and calls fetchForecast, which opens the HTTP request and hands the body to
 * parseForecast. parseForecast builds hourly WeatherSnapshot objects in Fahrenheit, mph and
 * inches. toDailyForecasts then folds consecutive hours of one GMT day into ForecastRecord highs,
 * lows and a most frequent condition code. For each location the old rows are deleted just before
 * the new ones are inserted, and every failure reaches the caller as WeatherException.
 */
package com.jalretix.bestwidgets.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;
import com.luckycatlabs.sunrisesunset.dto.Location;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.io.ByteOrderMark;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.BOMInputStream;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ForecastLoader {
    /**
     * Shared day format, in GMT. Snapshot days and daily record dates use it, and daily grouping
     * compares these strings.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd", Locale.US);
    static {
        // GMT keeps the day strings in step with the GMT hour that parseForecast stores, so a time
        // at 23 o'clock GMT is filed under its GMT date.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }
    /**
     * Column order matters because saveForecast reads by index: lat at 0, lon at 1, time_zone at 2
     * and _id at 3.
     */
    private static final String[] locationProjection = { "lat", "lon", "time_zone", "_id" };
    /**
     * Base URL of the weather service; runs and tests point it at a local replacement.
     */
    public static String serviceUrl = "https://api.met.no/weatherapi/";

    /**
     * Loads in a new forecast for the provided location
     * @param context The context to use in database calls
     * @param requestedLocation Location id for which to load a forecast, -1 for all locations
     * @throws WeatherException on error
     */
    public static void saveForecast(Context context, int requestedLocation)
            throws WeatherException {

        // Declared outside the try so the finally block can close it on every exit path.
        Cursor forecastLocationCursor = null;
        ContentResolver resolver = context.getContentResolver();

        try {
            /*
             * Identify all the locations to load a forecast for
             */
            Uri queryUri = requestedLocation != -1 ?
                    ContentUris.withAppendedId(LocationsContract.CONTENT_URI, requestedLocation) :
                    LocationsContract.CONTENT_URI;
            // With -1 the whole locations table is queried; any other id is appended to the URI to
            // select that one location.
            forecastLocationCursor = resolver.query(queryUri, locationProjection, null, null, null);

            // A null cursor or an empty result skips the loop, so the call returns without
            // fetching or writing anything.
            if (forecastLocationCursor != null && forecastLocationCursor.moveToFirst()) {
                // A do-while loop, because moveToFirst has already placed the cursor on the first
                // row.
                do {
                    // Get data to use
                    int locationId = forecastLocationCursor.getInt(3);
                    // The indices follow locationProjection, not the order in which these
                    // variables are declared.
                    double longitude = forecastLocationCursor.getDouble(1);
                    double latitude = forecastLocationCursor.getDouble(0);
                    String timeZone = forecastLocationCursor.getString(2);
                    // Fetch the new forecasts
                    if (locationId != 0 || longitude != 0 || latitude != 0) {
                        // Rows whose id, longitude and latitude are all zero are skipped. The
                        // download and conversion run before any delete, so a failed fetch leaves
                        // the old rows in place.
                        ArrayList<WeatherSnapshot> snapshots = fetchForecast(
                                locationId, latitude, longitude);
                        // toDailyForecasts returns null only when given null; an empty snapshot
                        // list gives an empty daily list.
                        ArrayList<ForecastRecord> dailyForecasts = toDailyForecasts(snapshots);
                        // An empty result stops the call here, before this location's old rows are
                        // deleted. The exception is wrapped again by the catch below.
                        if (snapshots == null || snapshots.size() == 0
                                || dailyForecasts == null || dailyForecasts.size() == 0) {
                            throw new WeatherException("No forecasts found from webservice query");
                        }

                        //Removing existing snapshots.
                        resolver.delete(ContentUris.withAppendedId(ForecastsContract.CONTENT_URI,
                                locationId) , null, null);
                        // A single ContentValues is reused and cleared before each row, so no
                        // column carries over from one insert into the next. The delete just above
                        // removes this location's old hourly rows, so these inserts replace them
                        // rather than add to them.
                        ContentValues values = new ContentValues();
                        for (WeatherSnapshot ws : snapshots) {
                            values.clear();
                            values.put("loc_id", ws.locationId);
                            values.put("day", ws.day);
                            values.put("hour", ws.hour);
                            values.put("temp", ws.temperature);
                            // Wind is stored as one text column; for example, speed 11 and
                            // direction name D become "11 mph D".
                            values.put("wind", ws.windSpeed + " mph " + ws.windDirection);
                            values.put("humidity", ws.humidity);
                            values.put("pressure", ws.pressure);
                            values.put("precipitation", ws.precipitation);
                            values.put("conditions_code", ws.conditionsCode);
                            resolver.insert(ForecastsContract.CONTENT_URI, values);
                        }

                        //Removing existing long term forecasts.
                        resolver.delete(ContentUris.withAppendedId(LongTermForecastsContract.CONTENT_URI,
                                locationId), null, null);
                        // The calculator takes the coordinates as strings and the location's
                        // stored time zone.
                        Location astroLocation = new Location(Double.toString(latitude), Double.toString(longitude));
                        SunriseSunsetCalculator calc = new SunriseSunsetCalculator(astroLocation, timeZone);
                        // Sunrise and sunset are computed once, for the device's current date, and
                        // the same pair is written on every daily record of this location.
                        String sunrise = calc.getOfficialSunriseForDate(Calendar.getInstance());
                        String sunset = calc.getOfficialSunsetForDate(Calendar.getInstance());
                        // The fields are set on the record itself and then copied into values for
                        // the insert.
                        for (ForecastRecord daily : dailyForecasts) {
                            daily.locationId = locationId;
                            daily.sunrise = sunrise;
                            daily.sunset = sunset;
                            values.clear();
                            values.put("loc_id", daily.locationId);
                            values.put("date", daily.date);
                            values.put("tempHigh", daily.tempHigh);
                            values.put("tempLow", daily.tempLow);
                            values.put("conditions_code", daily.conditionsCode);
                            values.put("sunrise", daily.sunrise);
                            values.put("sunset", daily.sunset);
                            resolver.insert(LongTermForecastsContract.CONTENT_URI, values);
                        }
                    }
                } while (forecastLocationCursor.moveToNext());
            }
        } catch (Exception e) {
            // Any exception from the loop is wrapped here with the real cause attached, including
            // a WeatherException thrown above or by fetchForecast. A failure on one location ends
            // the loop, so later locations are not refreshed.
            throw new WeatherException("Problem saving forecast", e);
        } finally {
            // The cursor is null here if the query threw or returned null.
            if (forecastLocationCursor != null) {
                forecastLocationCursor.close();
            }
        }
    }

    /**
     * Actually executes the service request to fetch the forecast
     * If any problems happen during the data transfer, we won't retry.
     * @param locationId Location id to use in the snapshot model
     * @param lat Latitude of the location
     * @param lng Longitude of the location
     * @return The loaded forecast as a list of hour by hour forecasts
     * @throws WeatherException On error
     */
    private static ArrayList<WeatherSnapshot> fetchForecast(int locationId, double lat, double lng)
            throws WeatherException {
        String url = null;
        // conn is assigned only inside the first try, and its catch always throws, so the finally
        // block below always has a connection to disconnect.
        HttpURLConnection conn;
        InputStreamReader in = null;

        //Invalid coordinates
        if (Double.isNaN(lat) || Double.isNaN(lng)) {
            // NaN coordinates are rejected before any network call is made.
            throw new WeatherException("Requested forecast for invalid location");
        }

        try {
            // For example, lat 59.9 and lng 10.75 give serviceUrl +
            // "locationforecast/1.9/?lat=59.9;lon=10.75". The numbers come from Double.toString
            // and are not rounded.
            url = serviceUrl + "locationforecast/1.9/?lat=" + lat + ";" +
                    "lon=" + lng;
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connecting fails after 5 seconds and a stalled read after 10 seconds, each as an
            // IOException.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setUseCaches(true);
            conn.addRequestProperty("Content-Type", "text/xml; charset=utf-8");
            System.setProperty("http.agent", "");
            // Beyond this header, the body stream is wrapped in BOMInputStream, which drops a
            // leading UTF-8 byte order mark (false means it is not passed on) so the XML parser
            // starts at the document itself.
            conn.setRequestProperty("Accept", "*/*");
            in = new InputStreamReader(new BOMInputStream(conn.getInputStream(), false, ByteOrderMark.UTF_8));
        } catch (IOException e) {
            // HttpURLConnection.getInputStream also throws IOException for HTTP error statuses, so
            // those end up here too.
            throw new WeatherException("Problem calling forecast API", e);
        }
        try {
            // The finally block closes the reader quietly and disconnects, whether parsing returns
            // or throws.
            return parseForecast(locationId, in);
        } finally {
            IOUtils.closeQuietly(in);
            conn.disconnect();
        }
    }

    /**
     * Parses the forecast service response into a list of snapshots
     * @param locationId The location id this forecast was requested for
     * @param serverResponse The http response from the weather service
     * @return A parsed list of snapshots from the input
     * @throws WeatherException on parsing error
     */
    private static ArrayList<WeatherSnapshot> parseForecast(int locationId, Reader serverResponse)
            throws WeatherException {
        // Snapshots keep document order. toDailyForecasts relies on that order to group
        // consecutive hours of one day.
        ArrayList<WeatherSnapshot> snapshots = new ArrayList<>();

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // Namespace awareness makes getName return local names, so the tag checks below ignore
            // prefixes.
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            // snapshot is the point currently being filled. It stays set after it has been added,
            // and newSnapshot delays the add until after next().
            WeatherSnapshot snapshot = null;
            boolean newSnapshot = false;

            xpp.setInput(serverResponse);
            int eventType = xpp.getEventType();
            // 'Z' is matched as literal text, so the zone comes only from setTimeZone below, which
            // reads the times as GMT.
            SimpleDateFormat inputFormat = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String name = xpp.getName();

                    if ("time".equals(name)) {
                        String value = xpp.getAttributeValue(null , "from");
                        // A time element whose from equals its to is an instant and starts a new
                        // snapshot. Elements that span an interval start none, so their child tags
                        // fill the most recently started snapshot.
                        if (value.contentEquals(xpp.getAttributeValue(null, "to"))) {
                            snapshot = new WeatherSnapshot();
                            snapshot.locationId = locationId;
                            try {
                                Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                                // For example, a from value at 23 o'clock GMT gives hour 23 and
                                // that GMT date.
                                c.setTime(inputFormat.parse(value));
                                // The service's times are UTC: the day string and the 0-23 hour
                                // are both taken in GMT.
                                snapshot.day = dateFormat.format(c.getTime());
                                // Keep the hour of day
                                snapshot.hour = c.get(Calendar.HOUR_OF_DAY);
                            } catch (ParseException e) {
                                // This is caught by the outer catch and wrapped again as "Problem
                                // parsing XML forecast".
                                throw new WeatherException(e.getMessage());
                            }
                        }
                    }

                    if ("temperature".equals(name) && snapshot != null) {
                        try {
                            // Celsius is converted to rounded Fahrenheit: 21.5 becomes 70.7, which
                            // rounds to 71. A non-numeric value gives 0.
                            float celsius = Float.parseFloat(xpp.getAttributeValue(null, "value"));
                            snapshot.temperature = Math.round((celsius * 1.8f) + 32);
                        } catch (NumberFormatException e) {
                            snapshot.temperature = 0;
                        }
                    }

                    if ("windDirection".equals(name) && snapshot != null) {
                        // The name attribute is stored as given.
                        snapshot.windDirection = xpp.getAttributeValue(null, "name");
                    }

                    if ("windSpeed".equals(name) && snapshot != null) {
                        try {
                            // m/s is converted to mph with the factor 2.237: 5 m/s becomes 11.185,
                            // which rounds to 11.
                            float mps = Float.parseFloat(xpp.getAttributeValue(null, "mps"));
                            snapshot.windSpeed = Math.round(mps * 2.237f);
                        } catch (NumberFormatException e) {
                            snapshot.windSpeed = 0;
                        }
                    }

                    if ("humidity".equals(name) && snapshot != null) {
                        try {
                            String value = xpp.getAttributeValue(null, "value");
                            // The value is rounded and suffixed, so "64.7" becomes "65%".
                            snapshot.humidity = String.valueOf(Math.round(Float.parseFloat(value))) + "%";
                        } catch (NumberFormatException e) {
                            snapshot.humidity = "0%";
                        }
                    }

                    if ("pressure".equals(name) && snapshot != null) {
                        try {
                            String value = xpp.getAttributeValue(null, "value");
                            // Rounded to a whole number, so 1013.4 becomes 1013.
                            snapshot.pressure = Math.round(Float.parseFloat(value));
                        } catch (NumberFormatException e) {
                            snapshot.pressure = 0;
                        }
                    }

                    // Accepted only while the field still equals -1.0f, so the first precipitation
                    // tag to reach a snapshot wins and later ones are ignored. Millimetres are
                    // divided into inches: 2.54 becomes 0.1.
                    if ("precipitation".equals(name) && snapshot != null && snapshot.precipitation == -1.0f) {
                        try {
                            float mm = Float.parseFloat(xpp.getAttributeValue(null, "value"));
                            snapshot.precipitation = mm / 25.4f;
                        } catch (NumberFormatException e) {
                            snapshot.precipitation = 0.0f;
                        }
                    }

                    // Accepted only while conditionsCode is 0, so the first symbol that maps to a
                    // nonzero code wins. Each accepted symbol tag marks the snapshot to be added.
                    if ("symbol".equals(name) && snapshot != null && snapshot.conditionsCode == 0) {
                        try {
                            int number = Integer.parseInt(xpp.getAttributeValue(null, "number"));
                            snapshot.conditionsCode = conditionCodeFor(number);
                            // This is the last param we are looking for. Make the snapshot.
                            newSnapshot = true;
                        } catch (NumberFormatException e) {
                            // A non-numeric number keeps code 0 but still completes the snapshot.
                            snapshot.conditionsCode = 0;
                            newSnapshot = true;
                        }
                    }
                }
                // The completed snapshot is added after advancing. Only a symbol tag sets
                // newSnapshot, so hours without one are never added.
                eventType = xpp.next();
                if (newSnapshot) {
                    snapshots.add(snapshot);
                    newSnapshot = false;
                }
            }
        } catch (Exception e) {
            // Parser errors, reader I/O errors and the WeatherException from a bad time all leave
            // through here.
            throw new WeatherException("Problem parsing XML forecast", e);
        }

        return snapshots;
    }

    /**
     * Converts from the MET Norway symbol number to the condition code
     */
    private static int conditionCodeFor(int metCode) {
        // Codes from 100 up map like their base code
        if (metCode >= 100) {
            // For example, 101 becomes 1 and maps to 9, the same as 1. Only one 100 is subtracted,
            // so 205 becomes 105 and falls to the default.
            metCode -= 100;
        }

        // Several numbers share one result; for example, 7 and 8 both give 13. Numbers not listed,
        // such as 16 to 19 and 35 to 39, give 0, which parseForecast treats as no condition yet.
        switch (metCode) {
            case 1:
                return 9;
            case 2:
                return 10;
            case 3:
                return 8;
            case 4:
                return 7;
            case 5:
                return 12;
            case 6:
                return 11;
            case 7:
                return 13;
            case 8:
                return 13;
            case 9:
                return 3;
            case 10:
                return 4;
            case 11:
                return 1;
            case 12:
                return 2;
            case 13:
                return 5;
            case 14:
                return 1;
            case 15:
                return 6;
            case 20:
                return 11;
            case 21:
                return 11;
            case 22:
                return 1;
            case 23:
                return 1;
            case 24:
                return 11;
            case 25:
                return 11;
            case 26:
                return 11;
            case 27:
                return 11;
            case 28:
                return 11;
            case 29:
                return 11;
            case 30:
                return 1;
            case 31:
                return 1;
            case 32:
                return 1;
            case 33:
                return 1;
            case 34:
                return 1;
            case 40:
                return 12;
            case 41:
                return 12;
            case 42:
                return 13;
            case 43:
                return 13;
            case 44:
                return 13;
            case 45:
                return 13;
            case 46:
                return 3;
            case 47:
                return 2;
            case 48:
                return 2;
            case 49:
                return 5;
            case 50:
                return 5;
            default:
                return 0;
        }
    }

    /**
     * Converts the hourly forecast information into daily values
     * @param snapshots hours for which we will calculate daily values
     * @return list of daily forecasts for those hours
     */
    private static ArrayList<ForecastRecord> toDailyForecasts(
            ArrayList<WeatherSnapshot> snapshots) {
        // Stays null only for null input, which saveForecast reports as no forecasts.
        ArrayList<ForecastRecord> dailyForecasts = null;
        if (snapshots != null) {
            dailyForecasts = new ArrayList<>();

            ForecastRecord dailyForecast = null;
            ArrayList<Integer> conditions = null;
            // Each snapshot is compared only with the current day, so input sorted by time is
            // expected. A date that reappears after another day produces a second record for that
            // date. Trace: hours A 50, A 60, B 55 give A with low 50 and high 60, then B with 55
            // and 55.
            for (WeatherSnapshot snapshot : snapshots) {
                if (dailyForecast != null && snapshot.day.contentEquals(dailyForecast.date)) {
                    //Updating the extremes for the same day
                    if (snapshot.temperature < dailyForecast.tempLow) {
                        dailyForecast.tempLow = snapshot.temperature;
                    }
                    if (snapshot.temperature > dailyForecast.tempHigh) {
                        dailyForecast.tempHigh = snapshot.temperature;
                    }
                } else {
                    // A day's condition is the most common code among its hours. It is set when
                    // the next day begins, and for the last day after the loop.
                    if (conditions == null) {
                        //No dailyForecast yet.
                        conditions = new ArrayList<>();
                    } else {
                        //Find the most frequent condition code.
                        dailyForecast.conditionsCode = mostFrequentCondition(conditions);
                        // Cleared and reused for the new day, which keeps conditions non-null from
                        // here on.
                        conditions.clear();
                    }
                    //Storing the finished day and starting a new one.
                    if (dailyForecast != null) {
                        dailyForecasts.add(dailyForecast);
                    }
                    dailyForecast = new ForecastRecord();
                    //Setting the first extremes for the day.
                    dailyForecast.locationId = snapshot.locationId;
                    dailyForecast.date = snapshot.day;
                    dailyForecast.tempLow = snapshot.temperature;
                    dailyForecast.tempHigh = snapshot.temperature;
                }
                // This runs after both branches, so every hour's code is counted for its day,
                // including the hour that opened it.
                conditions.add(snapshot.conditionsCode);
            }
            // Storing the last day, which no following day finishes
            if (dailyForecast != null) {
                dailyForecast.conditionsCode = mostFrequentCondition(conditions);
                dailyForecasts.add(dailyForecast);
            }
        }
        return dailyForecasts;
    }

    /**
     * Returns the code with the highest count; for example, [9, 9, 3] gives 9. A tie goes to
     * whichever tied entry the HashMap iteration reaches first, because only a strictly greater
     * count replaces the current choice. An empty list gives 0.
     */
    private static int mostFrequentCondition(ArrayList<Integer> conditions) {
        int conditionCode;
        Map<Integer, Integer> map = new HashMap<>();

        for (Integer condition : conditions) {
            Integer value = map.get(condition);
            // The first occurrence of a code stores 1, and each repeat adds one.
            map.put(condition, value == null ? 1 : value + 1);
        }

        Map.Entry<Integer, Integer> mostFrequent = null;

        //Iterating over the entries and finding the highest value.
        for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
            if (mostFrequent != null) {
                if (entry.getValue() > mostFrequent.getValue()) {
                    mostFrequent = entry;
                }
            } else {
                mostFrequent = entry;
            }
        }

        if (mostFrequent != null) {
            conditionCode = mostFrequent.getKey();
        } else {
            conditionCode = 0;
        }

        return conditionCode;
    }
}
