/*
 * A flashcard with its id, category, grouping and text, plus an optional, publicly writable answer
 * state, that can cross a Parcel. writeToParcel and CREATOR must use the same field order, and the
 * state is folded into one int code after the text.
 */
package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A flashcard, with the user's state on it when one was loaded.
 */
public class FlashcardAsset extends Asset implements Parcelable {

    /**
     * The user's answer on a flashcard; correct is null while it is unanswered.
     */
    public static class FlashcardState {
        /**
         * Boxed so it can be null, which marks a state that holds no answer yet.
         */
        public Boolean correct;
    }

    private int id;
    private int categoryId;
    private int groupingId;
    private String text;
    @Nullable
    public FlashcardState flashcardState;

    public FlashcardAsset(int id, int categoryId, int groupingId, String text) {
        this.id = id;
        this.categoryId = categoryId;
        this.groupingId = groupingId;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getGroupingId() {
        return groupingId;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(categoryId);
        dest.writeInt(groupingId);
        dest.writeString(text);
        // -1 no state, 0/1 answered wrong/right, 2 state without an answer.
        dest.writeInt(flashcardState == null ? -1
                : flashcardState.correct == null ? 2 : (flashcardState.correct ? 1 : 0));
    }

    public static final Parcelable.Creator<FlashcardAsset> CREATOR = new Parcelable.Creator<FlashcardAsset>() {

        public FlashcardAsset createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the three readInt calls take id,
            // categoryId and groupingId in the order writeToParcel wrote them.
            FlashcardAsset asset = new FlashcardAsset(source.readInt(), source.readInt(), source.readInt(), source.readString());
            int state = source.readInt();
            if (state != -1) {
                asset.flashcardState = new FlashcardState();
                // Example: code 2 gives a state with correct null, 1 gives true and 0 gives false,
                // while code -1 leaves flashcardState null.
                asset.flashcardState.correct = state == 2 ? null : state == 1;
            }
            return asset;
        }

        public FlashcardAsset[] newArray(int size) {
            return new FlashcardAsset[size];
        }
    };

    @NonNull
    @Override
    public String toString() {
        // Leaves out the text and the state, so two cards with the same ids print alike.
        return "FlashcardAsset{id=" + id + ", categoryId=" + categoryId + "}";
    }
}
