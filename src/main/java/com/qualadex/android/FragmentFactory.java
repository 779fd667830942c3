/*
 * Chooses and installs the screen for a navigation item. The flashcards destination gets a
 * FlashcardsFragment built from the supplied list. Any other destination falls back to the start
 * widget, which is loaded fresh from content each time. The screen replaces whatever fragment the
 * content frame holds. isDestination defines which deep-link hosts are accepted.
 */
package com.qualadex.android;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.qualadex.android.fragment.FlashcardsFragment;
import com.qualadex.android.fragment.WidgetStartFragment;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

/**
 * Shows the screen of a navigation destination in the activity's content frame.
 */
public final class FragmentFactory {

    public static final String DESTINATION_START = "start";
    public static final String DESTINATION_FLASHCARDS = "flashcards";

    private FragmentFactory() {}

    /**
     * Utils relies on this to accept only destinations this class can show.
     */
    static boolean isDestination(@Nullable String destination) {
        return DESTINATION_START.equals(destination) || DESTINATION_FLASHCARDS.equals(destination);
    }

    public static void setFragment(@NonNull Activity activity, @NonNull NavigationItemAsset navigationItemAsset) {
        setFragment(activity, navigationItemAsset, null);
    }

    public static void setFragment(@NonNull Activity activity, @NonNull NavigationItemAsset navigationItemAsset,
            @Nullable ArrayList<FlashcardAsset> flashcardAssets) {
        Debug.v("Destination: %s", navigationItemAsset.getNavigationDestination());
        // The activity passed in must be a FragmentActivity, since the transaction below casts to
        // it.
        Fragment fragment;
        // Any destination other than flashcards, including null or an unknown string, shows the
        // start widget.
        if (DESTINATION_FLASHCARDS.equals(navigationItemAsset.getNavigationDestination())) {
            fragment = FlashcardsFragment.newInstance(navigationItemAsset, flashcardAssets);
        } else {
            // The flashcard list is ignored on this branch.
            fragment = WidgetStartFragment.newInstance(navigationItemAsset, AssetHelper.loadStartWidget(activity));
        }
        ((FragmentActivity) activity).getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, fragment)
                .commit();
    }
}
