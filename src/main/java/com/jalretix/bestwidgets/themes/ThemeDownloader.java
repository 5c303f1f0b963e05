package com.jalretix.bestwidgets.themes;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a theme zip from the theme host.
 */
public class ThemeDownloader {

    /**
     * Writes the body of url to zipFile, which lies in tmpDir. A reply other than 200 throws and
     * leaves no file.
     */
    public static void download(String url, File zipFile, File tmpDir) throws IOException {
        tmpDir.mkdirs();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            FileUtils.copyInputStreamToFile(connection.getInputStream(), zipFile);
        } finally {
            connection.disconnect();
        }
    }
}
