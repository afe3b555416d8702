/*
 * Formats a file's length as kilobytes with at most one decimal, switching to megabytes above 900
 * KB.
 */
package com.briderel.storagemanager.Helpers;

import java.io.File;
import java.text.DecimalFormat;

public class FilesHelper {

    public static StringBuilder size(File file){
        DecimalFormat format = new DecimalFormat("#.#");
        double value = file.length() / 1024.0;
        StringBuilder sb = new StringBuilder();
        sb.append(format.format(value));
        sb.append(" KB");

        // For example, 512000 bytes stays "500 KB", while 1048576 bytes is 1024 KB and becomes "1
        // MB"; exactly 900 KB stays in KB.
        if (value > 900){
            value = value/1024.0;
            sb = new StringBuilder();
            sb.append(format.format(value));
            sb.append(" MB");
        }
        return sb;
    }

}
