package com.qualadex.android.viewmodel;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.ItemDeliveryHelper;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.WidgetStartConfig;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Builds the start-widget flashcard list by trying sources in turn: item delivery, then the
 * configured start flashcards, then item delivery again, then the grouping/category set. Each
 * source is used only while the list is still empty.
 */
public class WidgetStartViewModel extends BaseViewModel<WidgetStartViewModel.Data> {

    @SuppressWarnings("WeakerAccess")
    public static class Data implements Parcelable {

        /**
         * The flashcards to show in the app.
         */
        public ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();

        /**
         * True if item delivery flashcards were loaded.
         */
        public boolean itemDelivery;

        /**
         * True if the user has answered any questions.
         */
        public boolean answeredQuestions;

        public Data() {}

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            // The write order (list, itemDelivery, answeredQuestions) must match the read order in
            // Data(Parcel). Swapping the two ints would silently exchange the flags.
            dest.writeTypedList(flashcardAssets);
            dest.writeInt((itemDelivery) ? 1 : 0);
            dest.writeInt((answeredQuestions) ? 1 : 0);
        }

        public static final Parcelable.Creator<Data> CREATOR = new Parcelable.Creator<Data>() {

            public Data createFromParcel(Parcel source) {
                return new Data(source);
            }

            public Data[] newArray(int size) {
                return new Data[size];
            }
        };

        public Data(Parcel source) {
            // Reads in the order writeToParcel wrote. The booleans travel as ints, and only 1
            // counts as true.
            flashcardAssets = source.createTypedArrayList(FlashcardAsset.CREATOR);
            itemDelivery = (source.readInt() == 1);
            answeredQuestions = (source.readInt() == 1);
        }

        @NonNull
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("Data{");
            sb.append("flashcardAssets.size()=").append(flashcardAssets.size());
            sb.append(", itemDelivery=").append(itemDelivery);
            sb.append(", answeredQuestions=").append(answeredQuestions);
            sb.append('}');
            return sb.toString();
        }
    }

    // The config used by doWork.
    private WidgetStartConfig mWidgetStartConfig;

    /**
     * Load all the item delivery flashcards and set the data.
     *
     * @param context The context.
     * @param data The Data object to set.
     */
    private void loadItemDeliveryFlashcards(@NonNull Context context, @NonNull Data data) {
        // Checks the stored setting rather than the config flag; doWork stores that setting before
        // calling this.
        if (ItemDeliveryHelper.isItemDeliveryEnabled(context)) {
            final ItemDeliveryHelper.ItemDeliveryFlashcards itemDeliveryFlashcards =
                    ItemDeliveryHelper.loadItemDeliveryFlashcards(context);
            // This is the only place itemDelivery is set. It stays false when delivery is disabled
            // or returns nothing. The second call in doWork only runs while the list is empty, so
            // assets are never added twice.
            data.itemDelivery = !itemDeliveryFlashcards.flashcardAssets.isEmpty();
            data.flashcardAssets.addAll(itemDeliveryFlashcards.flashcardAssets);
        }
    }

    /**
     * Load the flashcards specified by the config and set the data.
     *
     * @param context The context.
     * @param data The Data object to set.
     * @param startFlashcards The start flashcards specifying which ones to show.
     */
    private void loadStartFlashcards(@NonNull Context context, @NonNull Data data,
            WidgetStartConfig.Flashcard[] startFlashcards) {
        boolean hasState;
        FlashcardAsset flashcardAsset;
        for (WidgetStartConfig.Flashcard startFlashcard : startFlashcards) {
            // Flashcards that already have state are skipped, so only cards the user has not yet
            // touched are offered.
            hasState = AssetHelper.flashcardHasState(context, startFlashcard.flashcard_id,
                    startFlashcard.category_id);
            Debug.v("Flashcard %d has state: %b", startFlashcard.flashcard_id, hasState);
            if (!hasState) {
                // Load the flashcard if it has no state yet.
                flashcardAsset = AssetHelper.loadFlashcard(
                        context,
                        null,
                        startFlashcard.flashcard_id,
                        startFlashcard.category_id,
                        false,
                        false
                );
                // flashcardAsset may be null.
                if (flashcardAsset != null) {
                    data.flashcardAssets.add(flashcardAsset);
                    Debug.v("Flashcard %d added", startFlashcard.flashcard_id);
                }
            }
        }
    }

    public void setWidgetStartConfig(@NonNull WidgetStartConfig widgetStartConfig) {
        mWidgetStartConfig = widgetStartConfig;
    }

    @Override
    public Data doWork(@NonNull Context context) {
        Debug.v();
        // A non-null Data is always returned. Without a config it holds an empty list and both
        // flags are false.
        final Data data = new Data();

        if (mWidgetStartConfig != null) {
            final WidgetStartConfig widgetStartConfig = mWidgetStartConfig;

            // Should we enable item delivery?
            ItemDeliveryHelper.setItemDeliveryEnabled(widgetStartConfig.item_delivery);

            // Load item delivery flashcards.
            if (widgetStartConfig.item_delivery) {
                loadItemDeliveryFlashcards(context, data);
            }

            // Has item delivery not been loaded or do we not have item delivery?
            if (data.flashcardAssets.isEmpty()) {
                // Load all specified start_flashcards.
                WidgetStartConfig.Flashcard[] startFlashcards = mWidgetStartConfig.start_flashcards;
                // A null or empty start_flashcards array goes straight to the later fallbacks.
                if (startFlashcards != null && startFlashcards.length != 0) {
                    Debug.v("Start flashcards count: %d", startFlashcards.length);

                    // Do we have item delivery enabled?
                    if (ItemDeliveryHelper.isItemDeliveryEnabled(context)) {
                        // What is the limit of initial questions allowed?
                        final Integer limit = ItemDeliveryHelper.getNumberOfInitialQuestions(context);
                        Debug.v("limit: %d", limit);

                        // Take the first X number of start_flashcards if the start_flashcards is
                        // larger than the limit allows.
                        if (limit != null) {
                            // A null limit loads no start flashcards at all. A limit of 0 or less
                            // keeps the whole array. For example, 10 start flashcards with a limit
                            // of 3 keeps the first 3.
                            if (limit > 0 && widgetStartConfig.start_flashcards.length > limit) {
                                Debug.v("Reducing flashcards count");
                                // This writes back into the shared config object, so later doWork
                                // runs also see the shortened array.
                                widgetStartConfig.start_flashcards =
                                        Arrays.copyOf(widgetStartConfig.start_flashcards, limit);
                            }
                            // mWidgetStartConfig is the same object as widgetStartConfig, so this
                            // reads the truncated array.
                            loadStartFlashcards(context, data, mWidgetStartConfig.start_flashcards);
                        }
                    } else {
                        loadStartFlashcards(context, data, mWidgetStartConfig.start_flashcards);
                    }
                }
            }

            // Have no data yet?
            if (data.flashcardAssets.isEmpty()) {
                // Load item delivery flashcards.
                loadItemDeliveryFlashcards(context, data);
            }

            // Have no flashcards yet? Load the start widget flashcards now.
            if (data.flashcardAssets.isEmpty()) {
                // This is the last fallback. answeredQuestions below is computed whichever source
                // filled the list.
                data.flashcardAssets.addAll(AssetHelper.loadFlashcardsForStartWidget(
                        context,
                        widgetStartConfig.grouping_id,
                        widgetStartConfig.start_category_id
                ));
            }

            // Has the user answered any questions?
            data.answeredQuestions = (AssetHelper.countAllFlashcardStates(context) > 0);
        }

        Debug.v(data);
        return data;
    }

}
