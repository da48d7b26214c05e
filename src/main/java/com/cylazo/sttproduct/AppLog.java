/*
 * Sends every message to the Android log at info level under one fixed tag.
 */
package com.cylazo.sttproduct;

import android.util.Log;

public class AppLog {
    private static final String APP_TAG = "CYLAZO";

    public static int logString(String msg) {
        return Log.i(APP_TAG, msg);
    }

}
