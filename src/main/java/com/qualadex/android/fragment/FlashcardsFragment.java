/*
 * Shows the text of one flashcard at a time from a list passed in the fragment arguments. The next
 * button steps forward and wraps from the last card back to the first. newInstance stores the
 * list, onCreate reads it back, and onCreateView and getCurrentFlashcard share the index current.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.R;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

/**
 * The flashcards screen: shows the current one of the flashcards it is handed; next moves on.
 */
public class FlashcardsFragment extends BaseFragment {

    static final String ARGS_FLASHCARDS = "args_flashcards";

    private ArrayList<FlashcardAsset> flashcardAssets;
    private int current;

    public static FlashcardsFragment newInstance(NavigationItemAsset navigationItemAsset, @Nullable ArrayList<FlashcardAsset> flashcardAssets) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        // A null list is stored as an empty one, so later isEmpty and size calls need no null
        // check.
        bundle.putParcelableArrayList(ARGS_FLASHCARDS, flashcardAssets == null ? new ArrayList<>() : flashcardAssets);
        FlashcardsFragment fragment = new FlashcardsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flashcardAssets = requireArguments().getParcelableArrayList(ARGS_FLASHCARDS);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_flashcards, container, false);
        TextView text = view.findViewById(R.id.flashcard_text);
        View next = view.findViewById(R.id.next_button);
        // An empty list shows the no_flashcards text in place of a card.
        text.setText(flashcardAssets.isEmpty() ? getString(R.string.no_flashcards) : flashcardAssets.get(0).getText());
        // Disabled for zero or one card, so the handler below never takes a modulo by zero and
        // never steps onto the card already shown.
        next.setEnabled(flashcardAssets.size() > 1);
        next.setOnClickListener(v -> {
            // Wraps at the end: with 3 cards and current 2, (2 + 1) % 3 gives 0, the first card.
            current = (current + 1) % flashcardAssets.size();
            text.setText(flashcardAssets.get(current).getText());
        });
        return view;
    }

    /**
     * The flashcard on screen, or null when there is none.
     */
    @Nullable
    public FlashcardAsset getCurrentFlashcard() {
        // Null for an empty list; otherwise the card at current, which is the one the next button
        // last moved to.
        return flashcardAssets.isEmpty() ? null : flashcardAssets.get(current);
    }
}
