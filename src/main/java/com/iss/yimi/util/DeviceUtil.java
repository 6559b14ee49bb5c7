package com.iss.yimi.util;

import android.os.Build;
import android.os.Environment;

/**
 * Storage and platform-level checks. The several names for one check are the names the callers
 * use.
 */
public class DeviceUtil {

    public static boolean hasSdCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean hasSdcard() {
        return hasSdCard();
    }

    /**
     * True when the crop activity can write its result to the output file, which needs external
     * storage. Otherwise the caller asks for the bitmap in the "data" extra instead.
     */
    public static boolean isCropNative() {
        return hasSdCard();
    }

    /** DownloadManager exists from API 9. */
    public static boolean isGingerbreadOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean supportsDownloadManager() {
        return isGingerbreadOrLater();
    }

    public static boolean isDownloadManagerSupported() {
        return isGingerbreadOrLater();
    }

    /** WebSettings.setDisplayZoomControls exists from API 11. */
    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean supportsDisplayZoomControls() {
        return isHoneycombOrLater();
    }

    /** WebChromeClient.onShowFileChooser exists from API 21. */
    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean supportsShowFileChooser() {
        return isLollipopOrLater();
    }
}
