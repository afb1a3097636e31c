package com.config.utils;

import android.util.Base64;

/**
 * The type Base64 encoder.
 */
public class BASE64Encoder {

    /**
     * Base64 text of the bytes on one line (no line breaks), fit for a data URI.
     *
     * @param bytes the bytes
     * @return the string
     */
    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
