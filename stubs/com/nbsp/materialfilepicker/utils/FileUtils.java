/*
 * Stand-in for the MaterialFilePicker library's FileUtils (not served): makes a file under
 * external storage "eBook/" and formats a byte count, e.g. 1536 -> "1.5 KB".
 */
package com.nbsp.materialfilepicker.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FileUtils {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /** Makes (if missing) and returns eBook/name under external storage, creating the folder. */
    public File createFile(String name) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "eBook");
        dir.mkdirs();
        File file = new File(dir, name);
        file.createNewFile();
        return file;
    }

    public static String getReadableFileSize(long size) {
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.US)).format(value) + " " + UNITS[unit];
    }
}
