package com.jalretix.bestwidgets.themes;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a theme zip. A zip holds one folder named after the theme, so unpacking it into a type's
 * folder installs the theme.
 */
public class ThemeUnzipper {
    private final String zipFile;
    private final String destination;

    /**
     * destination ends with the path separator.
     */
    public ThemeUnzipper(String zipFile, String destination) {
        this.zipFile = zipFile;
        this.destination = destination;
    }

    public void unzip() throws IOException {
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(destination + entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    IOUtils.copy(in, out);
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }
}
