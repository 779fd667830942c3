/*
 * Shared start-widget fragment logic. From loaded widget data it opens the flashcards screen for
 * the configured start category and grouping, then records an analytics event for the selection.
 * The config field and the dashboard-widget field are read without null checks, so both must be
 * set before startQuestions runs.
 */
package com.qualadex.android.fragment;

import android.app.Activity;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.WidgetStartConfig;
import com.qualadex.android.viewmodel.WidgetStartViewModel;

import java.util.HashMap;

public class BaseWidgetStartFragment extends BaseFragment {

    /**
     * Arguments and extras.
     */

    static final String ARGS_WIDGET_START_CONFIG = "args_widget_start_config";
    static final String ARGS_DASHBOARD_WIDGET = "args_dashboard_widget";
    static final String ARGS_WIDGET_START_HTML = "args_widget_start_html";
    static final String ARGS_WIDGET_START_DATA = "args_widget_start_data";

    /**
     * These public keys are the extras that startQuestions puts into the navigation bundle for the
     * flashcards destination.
     */
    public static final String EXTRA_START_WIDGET_DASHBOARD_ID = "extra_start_widget_dashboard_id";
    public static final String EXTRA_START_WIDGET_MODAL_CATEGORY_ID = "extra_start_widget_modal_category_id";
    public static final String EXTRA_START_WIDGET_MODAL_GROUPING_ID = "extra_start_widget_modal_grouping_id";
    public static final String EXTRA_START_WIDGET_ITEM_DELIVERY = "extra_start_widget_item_delivery";

    /**
     * Views and data.
     */

    WidgetStartConfig mWidgetStartConfig;
    DashboardWidgetAsset mDashboardWidgetAsset;

    public void startQuestions(WidgetStartViewModel.Data data) {
        Debug.v();

        // This assumes at least one flashcard, because an empty list throws
        // IndexOutOfBoundsException. This first card only feeds the analytics properties below.
        FlashcardAsset flashcardAsset = data.flashcardAssets.get(0);

        // Different source id based on if the flashcards are answered.
        NavigationItemAsset flashcardsNavigationItemAsset = new NavigationItemAsset();
        flashcardsNavigationItemAsset.setNavigationDestination(FragmentFactory.DESTINATION_FLASHCARDS);
        flashcardsNavigationItemAsset.getExtraBundle().putInt(EXTRA_START_WIDGET_MODAL_CATEGORY_ID, mWidgetStartConfig.start_category_id);
        flashcardsNavigationItemAsset.getExtraBundle().putInt(EXTRA_START_WIDGET_MODAL_GROUPING_ID, mWidgetStartConfig.grouping_id);
        flashcardsNavigationItemAsset.getExtraBundle().putBoolean(EXTRA_START_WIDGET_ITEM_DELIVERY, data.itemDelivery);

        // Only set the dashboard id extra if questions are not answered.
        if (!data.answeredQuestions) {
            // Example: with answeredQuestions false and a dashboard resource id of 12, the bundle
            // gets 12 under the dashboard id key. When answeredQuestions is true, the key is left
            // out.
            flashcardsNavigationItemAsset.getExtraBundle().putInt(EXTRA_START_WIDGET_DASHBOARD_ID, navigationItemAsset.getResourceId());
        }

        // Go to flashcards.
        FragmentFactory.setFragment((Activity) activityContext, flashcardsNavigationItemAsset, data.flashcardAssets);

        // Track event.
        HashMap<String, String> properties = new HashMap<>();
        properties.put(getString(R.string.property_asset_id), String.valueOf(flashcardAsset.getId()));
        // The asset type is a fixed label, not read from the flashcard.
        properties.put(getString(R.string.property_asset_type), "V3Flashcard");
        properties.put(getString(R.string.property_category_id), String.valueOf(flashcardAsset.getCategoryId()));
        // Unlike the bundle extra, the dashboard id is tracked whether or not the questions were
        // answered.
        properties.put(getString(R.string.property_dashboard_id), String.valueOf(navigationItemAsset.getResourceId()));
        // This throws NullPointerException if mDashboardWidgetAsset was never set.
        properties.put(getString(R.string.property_widget_title), mDashboardWidgetAsset.getName());
        properties.put(getString(R.string.property_item_delivery), String.valueOf(data.itemDelivery));
        Analytics.trackEvent(activityContext, getString(R.string.event_selected_start_widget), properties);
    }
}
