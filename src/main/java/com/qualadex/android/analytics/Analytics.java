package com.qualadex.android.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * The app's analytics. The analytics service itself is outside the app: events are logged with
 * their properties, and custom dimension counts are kept in the app's preferences.
 */
public final class Analytics {

    private static final String TAG = "Analytics";
    private static final String PREFERENCES = "analytics";

    private Analytics() {}

    public static void trackEvent(Context context, String name) {
        trackEvent(context, name, null);
    }

    public static void trackEvent(Context context, String name, Map<String, String> properties) {
        // Null properties print as "null".
        Log.i(TAG, name + " " + properties);
    }

    public static void incrementCustomDimension(Context context, int index) {
        String key = "custom_dimension_" + index;
        android.content.SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // One key per index, e.g. custom_dimension_3. apply() saves asynchronously.
        preferences.edit().putInt(key, preferences.getInt(key, 0) + 1).apply();
    }
}
