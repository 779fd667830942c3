package com.qualadex.android.fragment;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.qualadex.android.model.NavigationItemAsset;

/**
 * Base of the app's screens: keeps the host activity's context and the navigation item the
 * screen was opened with.
 */
public class BaseFragment extends Fragment {

    public static final String KEY_NAVIGATION_ITEM_ASSET = "key_navigation_item_asset";

    /**
     * Null until onAttach runs.
     */
    protected Context activityContext;
    protected NavigationItemAsset navigationItemAsset;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activityContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, or arguments without the key, navigationItemAsset stays null.
        if (getArguments() != null) {
            navigationItemAsset = getArguments().getParcelable(KEY_NAVIGATION_ITEM_ASSET);
        }
    }
}
