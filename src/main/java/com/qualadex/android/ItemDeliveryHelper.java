/*
 * Serves the active user's item-delivery data from content: the cards to present and an optional
 * count of initial questions. Cards are resolved through AssetHelper.loadFlashcard with state
 * attached and any grouping allowed. An enabled flag held in memory sits beside this data and is
 * not tied to it.
 */
package com.qualadex.android;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.model.FlashcardAsset;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Item delivery: the flashcards served to the active user, and how many initial questions its
 * start may have.
 */
public final class ItemDeliveryHelper {

    /**
     * A mutable holder; the list is final, but callers may add to it or change it.
     */
    public static class ItemDeliveryFlashcards {
        public final ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();
    }

    /**
     * Process-wide, false until set, and not persisted; volatile so a change made on one thread is
     * seen by others.
     */
    private static volatile boolean sItemDeliveryEnabled;

    private ItemDeliveryHelper() {}

    /**
     * The context is not consulted; only the in-memory flag is returned.
     */
    public static boolean isItemDeliveryEnabled(@NonNull Context context) {
        return sItemDeliveryEnabled;
    }

    public static void setItemDeliveryEnabled(boolean enabled) {
        sItemDeliveryEnabled = enabled;
    }

    @Nullable
    private static JSONObject itemDelivery(@NonNull Context context) {
        JSONObject user = AssetHelper.activeUser(context);
        return user == null ? null : user.optJSONObject("item_delivery");
    }

    @NonNull
    public static ItemDeliveryFlashcards loadItemDeliveryFlashcards(@NonNull Context context) {
        ItemDeliveryFlashcards itemDeliveryFlashcards = new ItemDeliveryFlashcards();
        JSONObject itemDelivery = itemDelivery(context);
        JSONArray flashcards = itemDelivery == null ? null : itemDelivery.optJSONArray("flashcards");
        for (int i = 0; flashcards != null && i < flashcards.length(); i++) {
            JSONObject flashcard = flashcards.optJSONObject(i);
            // A null groupingId accepts the card in any grouping; cards that are not found are
            // skipped, and the order of the list is kept.
            FlashcardAsset asset = AssetHelper.loadFlashcard(context, null, flashcard.optInt("flashcard_id"),
                    flashcard.optInt("category_id"), true, false);
            if (asset != null) {
                itemDeliveryFlashcards.flashcardAssets.add(asset);
            }
        }
        return itemDeliveryFlashcards;
    }

    @Nullable
    public static Integer getNumberOfInitialQuestions(@NonNull Context context) {
        JSONObject itemDelivery = itemDelivery(context);
        // The has check keeps a missing count (null) distinct from an explicit 0.
        return itemDelivery == null || !itemDelivery.has("initial_questions") ? null : itemDelivery.optInt("initial_questions");
    }
}
