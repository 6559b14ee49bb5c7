package com.pelvano.android.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.io.Closeable;
import java.io.IOException;

/**
 * Short toasts on the application context, plus the stream closing and network check helpers of
 * the core library.
 */
public class ToastUtil {

    public static void toastMsg(String msg) {
        Toast.makeText(AppContext.context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void toastMsg(int resId) {
        Toast.makeText(AppContext.context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Closes quietly; a null stream is skipped and a failing close is only printed.
     */
    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
