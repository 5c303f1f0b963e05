package com.jalretix.bestwidgets.utils;

import android.location.Location;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Finds the time zone of a position: the zone of tzdata's zone.tab (one or more per country) whose
 * principal location is nearest (Location.distanceBetween).
 */
public class TimeZoneLookup {

    /**
     * Returns the time zone id for the coordinates, or null when the zone table can't be read.
     */
    public static String getTimeZoneId(double latitude, double longitude) {
        String timeZone = null;
        float nearest = Float.MAX_VALUE;
        float[] distance = new float[1];

        InputStream table = TimeZoneLookup.class.getResourceAsStream("zone.tab");
        if (table == null)
            return null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(table, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("#"))
                    continue;
                // country code, coordinates (+DDMM+DDDMM or +DDMMSS+DDDMMSS), zone id, comment
                String[] fields = line.split("\t");
                if (fields.length < 3)
                    continue;
                String coordinates = fields[1];
                int split = Math.max(coordinates.lastIndexOf('+'), coordinates.lastIndexOf('-'));
                Location.distanceBetween(latitude, longitude, toDegrees(coordinates.substring(0, split), 2),
                        toDegrees(coordinates.substring(split), 3), distance);
                if (distance[0] < nearest) {
                    nearest = distance[0];
                    timeZone = fields[2];
                }
            }
        } catch (IOException e) {
            return null;
        } finally {
            try {
                table.close();
            } catch (IOException ignored) {}
        }
        return timeZone;
    }

    // "+DDMM[SS]" or "+DDDMM[SS]" to signed degrees
    private static double toDegrees(String value, int degreeDigits) {
        String digits = value.substring(1);
        double degrees = Integer.parseInt(digits.substring(0, degreeDigits))
                + Integer.parseInt(digits.substring(degreeDigits, degreeDigits + 2)) / 60.0;
        if (digits.length() > degreeDigits + 2)
            degrees += Integer.parseInt(digits.substring(degreeDigits + 2)) / 3600.0;
        return value.charAt(0) == '-' ? -degrees : degrees;
    }
}
