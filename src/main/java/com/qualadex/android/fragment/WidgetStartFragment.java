/*
 * Shows one dashboard start widget. newInstance packs the navigation item, the widget and the
 * widget's start config into the fragment arguments, and onCreate reads the widget and the config
 * back. onCreateView shows the widget name with a disabled Start button, gives the config to a
 * fragment-scoped WidgetStartViewModel and then starts its background load. Each result the view
 * model delivers enables the button when the result holds at least one flashcard, and binds the
 * button's click to startQuestions with that result.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.qualadex.android.R;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.WidgetStartConfig;
import com.qualadex.android.viewmodel.WidgetStartViewModel;

/**
 * The dashboard's start widget: its name, and a start button once there are flashcards.
 */
public class WidgetStartFragment extends BaseWidgetStartFragment {

    public static WidgetStartFragment newInstance(NavigationItemAsset navigationItemAsset, DashboardWidgetAsset dashboardWidgetAsset) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        bundle.putSerializable(ARGS_DASHBOARD_WIDGET, dashboardWidgetAsset);
        bundle.putSerializable(ARGS_WIDGET_START_CONFIG, dashboardWidgetAsset.getWidgetStartConfig());
        WidgetStartFragment fragment = new WidgetStartFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWidgetStartConfig = (WidgetStartConfig) requireArguments().getSerializable(ARGS_WIDGET_START_CONFIG);
        mDashboardWidgetAsset = (DashboardWidgetAsset) requireArguments().getSerializable(ARGS_DASHBOARD_WIDGET);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_widget_start, container, false);
        ((TextView) view.findViewById(R.id.widget_name)).setText(mDashboardWidgetAsset.getName());
        Button startButton = view.findViewById(R.id.start_button);
        // Disabled until the first result arrives, so no tap can reach startQuestions before there
        // is data.
        startButton.setEnabled(false);

        WidgetStartViewModel viewModel = new ViewModelProvider(this).get(WidgetStartViewModel.class);
        viewModel.setWidgetStartConfig(mWidgetStartConfig);
        // Observed with the view's lifecycle, so a recreated view gets a new observer and the old
        // one stops; each delivery replaces the click listener, so a tap starts the latest data.
        viewModel.getData().observe(getViewLifecycleOwner(), data -> {
            startButton.setEnabled(!data.flashcardAssets.isEmpty());
            startButton.setOnClickListener(v -> startQuestions(data));
        });
        viewModel.load(activityContext);
        return view;
    }
}
