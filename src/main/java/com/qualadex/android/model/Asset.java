package com.qualadex.android.model;

import androidx.annotation.Nullable;

/**
 * Base of the app's content items.
 */
public abstract class Asset {

    /**
     * The text this asset shows on screen, handed to the assistant as context; null when it shows
     * none.
     */
    @Nullable
    public String getText() {
        // Subclasses that show text override this; the default is null.
        return null;
    }
}
