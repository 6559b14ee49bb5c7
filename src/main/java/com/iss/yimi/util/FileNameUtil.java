package com.iss.yimi.util;

/**
 * Splits file paths: the name after the last "/" and the extension after the name's last ".".
 */
public class FileNameUtil {

    /**
     * "/sdcard/a/b.jpg" gives "b.jpg"; a path without "/" is returned whole, null gives "".
     */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The extension without the dot: "/a/b.JPG" gives "JPG". A name without a dot, or null,
     * gives "".
     */
    public static String getExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return "";
        }
        return name.substring(dot + 1);
    }
}
