/*
 * Stand-in for the weather service the app was written for (MET Norway locationforecast 1.9, retired):
 * answers GET <base>locationforecast/1.9/?lat=..;lon=.. on 127.0.0.1 with the XML that utils.ForecastLoader
 * parses, hourly from the current UTC hour to the end of the sixth UTC day after today. The values are
 * computed from the requested coordinates and the time (a made-up but plausible climate), no canned file.
 * Point ForecastLoader.serviceUrl at getBaseUrl(). Run alone: java servers.WeatherServer [port].
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class WeatherServer implements HttpHandler {
    private static final String[] DIRECTIONS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
    private static final long HOUR = 3600000L;

    private final HttpServer server;

    /** Starts the server on 127.0.0.1; port 0 takes any free port. */
    public WeatherServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/weatherapi/locationforecast/1.9/", this);
        server.start();
    }

    /** The value for ForecastLoader.serviceUrl. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/weatherapi/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        WeatherServer weatherServer = new WeatherServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("weather service at " + weatherServer.getBaseUrl());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        double lat = Double.NaN;
        double lon = Double.NaN;
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("[;&]")) {
                try {
                    if (pair.startsWith("lat="))
                        lat = Double.parseDouble(pair.substring(4));
                    else if (pair.startsWith("lon="))
                        lon = Double.parseDouble(pair.substring(4));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        byte[] body;
        int status;
        if (Double.isNaN(lat) || Double.isNaN(lon) || Math.abs(lat) > 90 || Math.abs(lon) > 180) {
            status = 400;
            body = "lat and lon are required\n".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        } else {
            status = 200;
            body = forecast(lat, lon, System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The forecast document for a position, from the hour of now up to the end of the sixth day after today (UTC). */
    static String forecast(double lat, double lon, long now) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);
        calendar.setTimeInMillis(now - now % HOUR);
        long start = calendar.getTimeInMillis();
        Calendar end = (Calendar) calendar.clone();
        end.set(Calendar.HOUR_OF_DAY, 0);
        end.add(Calendar.DAY_OF_MONTH, 7);

        // a position's own offset so that neighbouring places differ
        double seed = lat * 0.37 + lon * 0.11;
        String place = String.format(Locale.US, "altitude=\"0\" latitude=\"%.4f\" longitude=\"%.4f\"", lat, lon);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        xml.append("<weatherdata xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" created=\"")
                .append(format.format(new Date(now - now % 1000))).append("\">\n<meta><model name=\"stand-in\" from=\"")
                .append(format.format(new Date(start))).append("\" to=\"").append(format.format(end.getTime()))
                .append("\"/></meta>\n<product class=\"pointData\">\n");

        for (long time = start; time < end.getTimeInMillis(); time += HOUR) {
            calendar.setTimeInMillis(time);
            double days = time / (24.0 * HOUR);
            double localHour = ((calendar.get(Calendar.HOUR_OF_DAY) + lon / 15) % 24 + 24) % 24;
            // summer peaks in mid-July in the north, mid-January in the south, stronger towards the poles
            double season = Math.cos(2 * Math.PI * (calendar.get(Calendar.DAY_OF_YEAR) - 196) / 365.25)
                    * Math.signum(lat) * Math.abs(lat) / 90 * 18;
            double daily = 4 * Math.cos(2 * Math.PI * (localHour - 15) / 24);
            // passing weather systems, -1 (high pressure, clear) .. 1 (low pressure, wet)
            double weather = 0.6 * Math.sin(days * 1.7 + seed) + 0.4 * Math.sin(days * 0.45 + seed * 2);
            double cloud = (weather + 1) / 2;
            double temperature = 28 - 0.35 * Math.abs(lat) + season + daily - 2 * weather;
            double precipitation = cloud < 0.7 ? 0 : (cloud - 0.7) * 10;
            double humidity = Math.max(5, Math.min(100, 55 + 35 * cloud - 2 * daily));
            double pressure = 1013 - 18 * weather;
            double windSpeed = 1.5 + 6 * Math.abs(Math.sin(days * 1.1 + seed * 3)) + 2 * cloud;
            double windDegrees = ((days * 40 + seed * 100) % 360 + 360) % 360;

            String to = format.format(new Date(time));
            xml.append("<time datatype=\"forecast\" from=\"").append(to).append("\" to=\"").append(to)
                    .append("\">\n<location ").append(place).append(">\n")
                    .append(String.format(Locale.US, "<temperature id=\"TTT\" unit=\"celsius\" value=\"%.1f\"/>\n", temperature))
                    .append(String.format(Locale.US, "<windDirection id=\"dd\" deg=\"%.1f\" name=\"%s\"/>\n", windDegrees,
                            DIRECTIONS[(int) Math.round(windDegrees / 45) % 8]))
                    .append(String.format(Locale.US, "<windSpeed id=\"ff\" mps=\"%.1f\"/>\n", windSpeed))
                    .append(String.format(Locale.US, "<humidity value=\"%.1f\" unit=\"percent\"/>\n", humidity))
                    .append(String.format(Locale.US, "<pressure id=\"pr\" unit=\"hPa\" value=\"%.1f\"/>\n", pressure))
                    .append("</location>\n</time>\n");
            xml.append("<time datatype=\"forecast\" from=\"").append(format.format(new Date(time - HOUR)))
                    .append("\" to=\"").append(to).append("\">\n<location ").append(place).append(">\n")
                    .append(String.format(Locale.US, "<precipitation unit=\"mm\" value=\"%.1f\"/>\n", precipitation))
                    .append("<symbol number=\"").append(symbol(cloud, temperature)).append("\"/>\n")
                    .append("</location>\n</time>\n");
        }
        return xml.append("</product>\n</weatherdata>\n").toString();
    }

    /** MET symbol number: 1 sun, 2 fair, 3 partly cloudy, 4 cloudy, 5 rain showers, 8 snow showers, 9 light rain,
     * 10 rain, 12 sleet, 13 snow. */
    private static int symbol(double cloud, double temperature) {
        if (cloud < 0.2)
            return 1;
        if (cloud < 0.4)
            return 2;
        if (cloud < 0.55)
            return 3;
        if (cloud < 0.7)
            return 4;
        if (Math.abs(temperature) < 1)
            return 12;
        if (cloud < 0.8)
            return temperature < 0 ? 8 : 5;
        if (cloud < 0.9)
            return temperature < 0 ? 13 : 9;
        return temperature < 0 ? 13 : 10;
    }
}
