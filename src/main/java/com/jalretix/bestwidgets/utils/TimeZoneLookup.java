package com.jalretix.bestwidgets.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Finds the time zone of a position: the zone of tzdata's zone.tab (one or more per country) whose
 * principal location is nearest by great-circle distance.
 */
public class TimeZoneLookup {

    /**
     * Returns the time zone id for the coordinates, or null when the zone table can't be read.
     */
    public static String getTimeZoneId(double latitude, double longitude) {
        String timeZone = null;
        double nearest = Double.MAX_VALUE;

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
                double distance = distance(latitude, longitude,
                        toDegrees(coordinates.substring(0, split), 2),
                        toDegrees(coordinates.substring(split), 3));
                if (distance < nearest) {
                    nearest = distance;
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

    // Central angle between two positions (haversine), enough to compare distances
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
