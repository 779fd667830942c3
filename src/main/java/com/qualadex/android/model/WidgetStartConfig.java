package com.qualadex.android.model;

import java.io.Serializable;

/**
 * What the dashboard's start widget starts: its category and grouping, whether item delivery
 * serves it, and the flashcards to start with.
 */
public class WidgetStartConfig implements Serializable {

    /**
     * Must be Serializable because the whole config goes into fragment arguments with
     * putSerializable.
     */
    public static class Flashcard implements Serializable {
        public int flashcard_id;
        public int category_id;
    }

    public int start_category_id;
    public int grouping_id;
    public boolean item_delivery;
    public Flashcard[] start_flashcards;
}
