package com.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The type Preference. Values live in one of two SharedPreferences files, picked by the boolean
 * of every call: true is the app's own file, kept when the user logs out (access token, user
 * name, lock key); false is the signed-in user's file (password, user id, phone number), which
 * clearPreference empties on log out.
 */
public class Preference {

    private static final String FILE_APP = "preference_app";
    private static final String FILE_USER = "preference_user";

    private static SharedPreferences get(Context context, boolean isApp) {
        return context.getApplicationContext()
                .getSharedPreferences(isApp ? FILE_APP : FILE_USER, Context.MODE_PRIVATE);
    }

    /**
     * Gets string.
     *
     * @param context  the context
     * @param isApp    true for the app file, false for the user file
     * @param key      the key
     * @param defValue the def value
     * @return the string
     */
    public static String getString(Context context, boolean isApp, String key, String defValue) {
        return get(context, isApp).getString(key, defValue);
    }

    /**
     * Sets string.
     *
     * @param context the context
     * @param isApp   true for the app file, false for the user file
     * @param key     the key
     * @param value   the value
     */
    public static void setString(Context context, boolean isApp, String key, String value) {
        get(context, isApp).edit().putString(key, value).apply();
    }

    /**
     * Gets int.
     *
     * @param context  the context
     * @param isApp    true for the app file, false for the user file
     * @param key      the key
     * @param defValue the def value
     * @return the int
     */
    public static int getInt(Context context, boolean isApp, String key, int defValue) {
        return get(context, isApp).getInt(key, defValue);
    }

    /**
     * Sets int.
     *
     * @param context the context
     * @param isApp   true for the app file, false for the user file
     * @param key     the key
     * @param value   the value
     */
    public static void setInt(Context context, boolean isApp, String key, int value) {
        get(context, isApp).edit().putInt(key, value).apply();
    }

    /**
     * Clears the user file (log out). The app file is kept.
     *
     * @param context the context
     */
    public static void clearPreference(Context context) {
        get(context, false).edit().clear().apply();
    }
}
