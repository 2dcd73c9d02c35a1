package com.privotra.android.sunshine.util;

import android.util.Log;

/**
 * Log helpers with one tag a class.
 */
public final class LogUtils {

    private static final String LOG_PREFIX = "sunshine_";
    /**
     * Android log tags are limited to 23 characters.
     */
    private static final int MAX_LOG_TAG_LENGTH = 23;

    public static String makeLogTag(Class<?> cls) {
        String tag = LOG_PREFIX + cls.getSimpleName();
        // "sunshine_" is 9 characters, so a 20-letter class name makes 29, which is cut to 23.
        return tag.length() > MAX_LOG_TAG_LENGTH ? tag.substring(0, MAX_LOG_TAG_LENGTH) : tag;
    }

    public static void LOGD(String tag, String message) {
        Log.d(tag, message);
    }

    public static void LOGE(String tag, String message) {
        Log.e(tag, message);
    }
}
