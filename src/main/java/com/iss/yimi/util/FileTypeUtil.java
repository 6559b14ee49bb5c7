package com.iss.yimi.util;

import java.util.Locale;

/**
 * Classes a file by its extension (without the dot, any case): image extensions give "photo",
 * anything else, or null, gives null.
 */
public class FileTypeUtil {

    private static final String[] PHOTO_EXTENSIONS = { "jpg", "jpeg", "png", "gif", "bmp", "webp" };

    public static String getFileType(String extension) {
        if (extension == null) {
            return null;
        }
        String ext = extension.toLowerCase(Locale.US);
        for (String photo : PHOTO_EXTENSIONS) {
            if (photo.equals(ext)) {
                return "photo";
            }
        }
        return null;
    }
}
