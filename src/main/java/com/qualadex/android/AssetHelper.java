/*
 * Reads the bundled content.json once and answers every lookup from that cached tree. User records
 * are found by id, and the active user's id comes from UserHelper. Flashcard lookups match on id,
 * category and optionally grouping, and they attach the active user's answer state through
 * loadState. Every search is a linear scan in which the first match wins. ItemDeliveryHelper and
 * the start widget screens build their lists by calling loadFlashcard repeatedly.
 */
package com.qualadex.android;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.WidgetStartConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Loads the app's content (assets/content.json): flashcards, users with their flashcard states and
 * item delivery, and the dashboard's start widget.
 */
public final class AssetHelper {

    /**
     * Parsed once per process and never reset; every Context shares it.
     */
    private static JSONObject sContent;

    private AssetHelper() {}

    /**
     * Synchronized so that concurrent first calls parse only once. A read or parse failure becomes
     * IllegalStateException and leaves the cache empty, so a later call tries again.
     */
    static synchronized JSONObject content(@NonNull Context context) {
        if (sContent == null) {
            try (InputStream stream = context.getAssets().open("content.json")) {
                byte[] bytes = new byte[stream.available()];
                int read = 0;
                while (read < bytes.length) {
                    read += stream.read(bytes, read, bytes.length - read);
                }
                sContent = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("Content could not be read", e);
            }
        }
        return sContent;
    }

    /**
     * The content of a user, or null when there is none.
     */
    @Nullable
    private static JSONObject user(@NonNull Context context, @Nullable Integer userId) {
        JSONArray users = content(context).optJSONArray("users");
        // A null id, or content without a users array, ends the scan at once and returns null.
        for (int i = 0; userId != null && users != null && i < users.length(); i++) {
            if (users.optJSONObject(i).optInt("id") == userId) {
                return users.optJSONObject(i);
            }
        }
        return null;
    }

    @Nullable
    static JSONObject activeUser(@NonNull Context context) {
        // The id comes from preferences if set there, otherwise from the content's default.
        return user(context, UserHelper.getActiveUser(context));
    }

    @Nullable
    public static UserAsset loadUser(@NonNull Context context, @Nullable Integer userId) {
        JSONObject user = user(context, userId);
        if (user == null) {
            return null;
        }
        UserAsset asset = new UserAsset();
        // The explicit null default keeps a missing first_name as null instead of an empty string.
        asset.firstName = user.optString("first_name", null);
        return asset;
    }

    /**
     * The active user's state of a flashcard, or null when the user has not answered it.
     */
    @Nullable
    private static FlashcardAsset.FlashcardState loadState(@NonNull Context context, int flashcardId, int categoryId) {
        JSONObject user = activeUser(context);
        // No active user, or a user without flashcard_states, gives null below.
        JSONArray states = user == null ? null : user.optJSONArray("flashcard_states");
        for (int i = 0; states != null && i < states.length(); i++) {
            JSONObject state = states.optJSONObject(i);
            // A state belongs to a flashcard only within one category; the same flashcard id in
            // another category is a separate state.
            if (state.optInt("flashcard_id") == flashcardId && state.optInt("category_id") == categoryId) {
                FlashcardAsset.FlashcardState flashcardState = new FlashcardAsset.FlashcardState();
                // isNull is true both for an explicit null and for a missing key, so a recorded
                // but unanswered card yields a state whose correct is null.
                flashcardState.correct = state.isNull("correct") ? null : state.optBoolean("correct");
                return flashcardState;
            }
        }
        return null;
    }

    public static boolean flashcardHasState(@NonNull Context context, int flashcardId, int categoryId) {
        return loadState(context, flashcardId, categoryId) != null;
    }

    /**
     * Counts every state entry of the active user, whichever flashcard or category it names.
     */
    public static int countAllFlashcardStates(@NonNull Context context) {
        JSONObject user = activeUser(context);
        JSONArray states = user == null ? null : user.optJSONArray("flashcard_states");
        return states == null ? 0 : states.length();
    }

    /**
     * Loads a flashcard of a category, within a grouping when one is given. withState attaches the
     * active user's state; requireState gives null for a flashcard without state.
     */
    @Nullable
    public static FlashcardAsset loadFlashcard(@NonNull Context context, @Nullable Integer groupingId, int flashcardId,
            int categoryId, boolean withState, boolean requireState) {
        JSONArray flashcards = content(context).optJSONArray("flashcards");
        for (int i = 0; flashcards != null && i < flashcards.length(); i++) {
            JSONObject flashcard = flashcards.optJSONObject(i);
            // A null groupingId accepts any grouping; otherwise grouping_id must match exactly.
            if (flashcard.optInt("id") == flashcardId && flashcard.optInt("category_id") == categoryId
                    && (groupingId == null || flashcard.optInt("grouping_id") == groupingId)) {
                FlashcardAsset asset = new FlashcardAsset(flashcardId, categoryId, flashcard.optInt("grouping_id"),
                        flashcard.optString("text"));
                // The state is looked up only when one of the flags needs it. With withState false
                // and requireState true, a card with a state is returned, but without that state
                // attached.
                FlashcardAsset.FlashcardState state = (withState || requireState) ? loadState(context, flashcardId, categoryId) : null;
                if (requireState && state == null) {
                    return null;
                }
                asset.flashcardState = withState ? state : null;
                return asset;
            }
        }
        return null;
    }

    /**
     * All flashcards of a grouping and category, with the active user's states.
     */
    @NonNull
    public static ArrayList<FlashcardAsset> loadFlashcardsForStartWidget(@NonNull Context context, int groupingId, int categoryId) {
        ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();
        JSONArray flashcards = content(context).optJSONArray("flashcards");
        for (int i = 0; flashcards != null && i < flashcards.length(); i++) {
            // Each entry's id is passed back into loadFlashcard, which rescans from the start, so
            // with duplicate ids in a category the first matching entry is returned for each
            // duplicate.
            FlashcardAsset asset = loadFlashcard(context, groupingId, flashcards.optJSONObject(i).optInt("id"), categoryId, true, false);
            if (asset != null) {
                flashcardAssets.add(asset);
            }
        }
        return flashcardAssets;
    }

    /**
     * The dashboard's start widget with its config.
     */
    @NonNull
    public static DashboardWidgetAsset loadStartWidget(@NonNull Context context) {
        // The content must contain start_widget with a config object; both are dereferenced
        // without checks.
        JSONObject widget = content(context).optJSONObject("start_widget");
        JSONObject config = widget.optJSONObject("config");
        WidgetStartConfig widgetStartConfig = new WidgetStartConfig();
        widgetStartConfig.start_category_id = config.optInt("start_category_id");
        widgetStartConfig.grouping_id = config.optInt("grouping_id");
        widgetStartConfig.item_delivery = config.optBoolean("item_delivery");
        JSONArray startFlashcards = config.optJSONArray("start_flashcards");
        // Without start_flashcards, the config keeps whatever default its start_flashcards field
        // has.
        if (startFlashcards != null) {
            widgetStartConfig.start_flashcards = new WidgetStartConfig.Flashcard[startFlashcards.length()];
            for (int i = 0; i < startFlashcards.length(); i++) {
                WidgetStartConfig.Flashcard flashcard = new WidgetStartConfig.Flashcard();
                flashcard.flashcard_id = startFlashcards.optJSONObject(i).optInt("flashcard_id");
                flashcard.category_id = startFlashcards.optJSONObject(i).optInt("category_id");
                widgetStartConfig.start_flashcards[i] = flashcard;
            }
        }
        return new DashboardWidgetAsset(widget.optString("name"), widget.optInt("resource_id"), widgetStartConfig);
    }
}
