/*
 * Stand-in for the theme host the app was written for (www.themes-host.example, not reachable): answers on
 * 127.0.0.1, under <base>themes2/<type>/ and <base>themes2beta/<type>/ (type = bkg, cbg, nmb, wth, bat, fnt):
 *   themelist.php[?search=text]  (GET or POST) -> "Name1.png|Name2.png|...~" of the themes it holds whose name
 *                                contains the text (any case); "~" alone when none does
 *   <Name>.png                   -> the theme's preview
 *   <Name>.zip                   -> "<Name>/" with <Name>.png and the files of its type (the names WidgetHelper reads)
 * The art is generated: one solid square per picture, in the theme's colour. Font themes carry the app's own
 * font (src/main/assets/Roboto-Regular.ttf, read from the project folder).
 * Point ThemeListTask.hostUrl at getBaseUrl(). Run alone: java servers.ThemeServer [port].
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ThemeServer implements HttpHandler {
    /** The themes it holds, each type the same: name -> colour. */
    static final Map<String, Integer> THEMES = new LinkedHashMap<>();

    static {
        THEMES.put("Ocean Blue", 0x1565C0);
        THEMES.put("Forest", 0x2E7D32);
        THEMES.put("Sunset", 0xEF6C00);
    }

    private final HttpServer server;

    /** Starts the server on 127.0.0.1; port 0 takes any free port. */
    public ThemeServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/apps/bestwidgets/", this);
        server.start();
    }

    /** The value for ThemeListTask.hostUrl. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/apps/bestwidgets/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ThemeServer themeServer = new ThemeServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("theme host at " + themeServer.getBaseUrl());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        // path: /apps/bestwidgets/themes2[beta]/<type>/<file>
        String[] parts = exchange.getRequestURI().getPath().split("/");
        byte[] body = null;
        String contentType = "application/octet-stream";
        if (parts.length == 6 && (parts[3].equals("themes2") || parts[3].equals("themes2beta"))) {
            String type = parts[4];
            String file = parts[5];
            if (file.equals("themelist.php")) {
                body = list(exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
                contentType = "text/plain; charset=utf-8";
            } else if (file.endsWith(".png") && THEMES.containsKey(stem(file))) {
                body = png(48, 48, THEMES.get(stem(file)));
                contentType = "image/png";
            } else if (file.endsWith(".zip") && THEMES.containsKey(stem(file))) {
                body = zip(type, stem(file));
                contentType = "application/zip";
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String stem(String file) {
        return file.substring(0, file.lastIndexOf('.'));
    }

    private static String list(String rawQuery) throws IOException {
        String search = "";
        if (rawQuery != null && rawQuery.startsWith("search=")) {
            search = URLDecoder.decode(rawQuery.substring("search=".length()), "UTF-8").toLowerCase(Locale.ROOT);
        }
        StringBuilder names = new StringBuilder();
        for (String name : THEMES.keySet()) {
            if (!name.toLowerCase(Locale.ROOT).contains(search)) continue;
            if (names.length() > 0) names.append('|');
            names.append(name).append(".png");
        }
        return names.append('~').toString();
    }

    private static byte[] zip(String type, String name) throws IOException {
        int colour = THEMES.get(name);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name + "/"));
            add(zip, name + "/" + name + ".png", png(48, 48, colour));
            String[] files;
            switch (type) {
                case "bkg":
                    files = new String[]{"widget_bg.9", "widget_bg_small.9"};
                    break;
                case "cbg":
                    files = new String[]{"widget_clock_bg.9", "widget_clock_bg_small.9"};
                    break;
                case "nmb":
                    files = new String[]{"number_0", "number_1", "number_2", "number_3", "number_4", "number_5",
                            "number_6", "number_7", "number_8", "number_9", "number_am", "number_pm", "number_space"};
                    break;
                case "wth":
                    files = new String[]{"weather_clear", "weather_clear_night", "weather_few_clouds",
                            "weather_few_clouds_night", "weather_big_clouds", "weather_rain", "weather_storm",
                            "weather_snow", "weather_smog", "weather_severe_alert"};
                    break;
                case "bat":
                    files = new String[]{"battery_10", "battery_20", "battery_30", "battery_40", "battery_50",
                            "battery_60", "battery_70", "battery_80", "battery_90", "battery_full"};
                    break;
                case "fnt":
                    files = new String[0];
                    add(zip, name + "/" + name + ".ttf", Files.readAllBytes(Paths.get("src/main/assets/Roboto-Regular.ttf")));
                    break;
                default:
                    files = new String[0];
            }
            for (String file : files) {
                add(zip, name + "/" + file + ".png", png(48, 48, colour));
            }
        }
        return bytes.toByteArray();
    }

    private static void add(ZipOutputStream zip, String path, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(path));
        zip.write(data);
        zip.closeEntry();
    }

    /** A solid, opaque square of the colour (0xRRGGBB) as a PNG. */
    static byte[] png(int width, int height, int colour) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                raw.write(colour >> 16 & 0xFF);
                raw.write(colour >> 8 & 0xFF);
                raw.write(colour & 0xFF);
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflate = new DeflaterOutputStream(idat, new Deflater(9))) {
            raw.writeTo(deflate);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 2)
                .put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        png.write(ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(typeBytes);
        png.write(data);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
