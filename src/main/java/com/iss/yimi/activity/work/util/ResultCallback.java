/*
 * Callback that receives an integer code and a string result.
 */
package com.iss.yimi.activity.work.util;

public interface ResultCallback {
    void onResult(int code, String result);
}
