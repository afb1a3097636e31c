/*
 * Writes info-level Android log lines under one fixed tag, gated by a mutable shared flag or a
 * per-call flag.
 */
package com.core.utils;

import android.util.Log;

public class LogUtil {


    private static final String Tag = "sample.user-core";


    public static boolean isDebug= true;

    public static void Log(String msg) {
        if(isDebug) {
            Log.i(Tag, msg);
        }
    }

    public static void Dbug(boolean debug, String msg) {
        if(debug) {
            Log.i(Tag, msg);
        }
    }

}
