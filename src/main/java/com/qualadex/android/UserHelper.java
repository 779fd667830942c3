/*
 * Resolves the active user's id. An id stored in the settings preferences takes precedence;
 * otherwise the default from content.json applies, and null is returned when neither exists.
 */
package com.qualadex.android;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The active user: the one chosen in the settings, else the content's default user.
 */
public final class UserHelper {

    public static final String PREFERENCES = "settings";
    public static final String KEY_ACTIVE_USER_ID = "active_user_id";

    private UserHelper() {}

    @Nullable
    public static Integer getActiveUser(@NonNull Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // The contains check means a stored 0 is returned as 0, so the default passed to getInt is
        // never used.
        if (preferences.contains(KEY_ACTIVE_USER_ID)) {
            return preferences.getInt(KEY_ACTIVE_USER_ID, 0);
        }
        org.json.JSONObject content = AssetHelper.content(context);
        // Null when the content has no active_user_id, in which case AssetHelper finds no active
        // user.
        return content.has("active_user_id") ? content.optInt("active_user_id") : null;
    }
}
