/*
 * Tests the start widget's data and its Start button. The doWork helper sets the active user,
 * loads the start widget config with item_delivery forced to a chosen value, and runs
 * WidgetStartViewModel.doWork on the test thread, without the executor. The tests check which
 * flashcards each user gets and that the Data result survives a Parcel and a Bundle. They also
 * check that Start opens the flashcards with the widget's extras, and how deep-link URIs map to
 * navigation items.
 */
package com.qualadex.android

import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import com.qualadex.android.fragment.BaseFragment
import com.qualadex.android.fragment.BaseWidgetStartFragment.EXTRA_START_WIDGET_DASHBOARD_ID
import com.qualadex.android.fragment.BaseWidgetStartFragment.EXTRA_START_WIDGET_ITEM_DELIVERY
import com.qualadex.android.fragment.BaseWidgetStartFragment.EXTRA_START_WIDGET_MODAL_CATEGORY_ID
import com.qualadex.android.fragment.BaseWidgetStartFragment.EXTRA_START_WIDGET_MODAL_GROUPING_ID
import com.qualadex.android.fragment.FlashcardsFragment
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.viewmodel.WidgetStartViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class StartWidgetTest : AppTest() {

    private fun doWork(user: Int, itemDelivery: Boolean): WidgetStartViewModel.Data {
        setting("active_user_id", user)
        // Only item_delivery is overridden; the rest of the config comes from the app's start
        // widget.
        val config = AssetHelper.loadStartWidget(app).widgetStartConfig.apply { item_delivery = itemDelivery }
        return WidgetStartViewModel().apply { setWidgetStartConfig(config) }.doWork(app)
    }

    private val WidgetStartViewModel.Data.ids get() = flashcardAssets.map { it.id }

    /**
     * The config is the same in each case, so the results differ only by the active user and
     * item_delivery. User 3 gets the full set even with item_delivery true, and its result reports
     * itemDelivery false.
     */
    @Test
    fun doWorkTakesEachSourceInTurn() {
        // Item delivery serves the first user.
        doWork(1, true).run { assertEquals(listOf(4, 6), ids); assertTrue(itemDelivery); assertTrue(answeredQuestions) }
        // Start flashcards without item delivery: flashcard 2 has state and is skipped.
        doWork(1, false).run { assertEquals(listOf(1, 3, 5), ids); assertFalse(itemDelivery) }
        // Nothing delivered: the start flashcards are cut to the two initial questions.
        doWork(2, true).run { assertEquals(listOf(1), ids); assertTrue(answeredQuestions) }
        // No initial-questions limit: the grouping/category set.
        doWork(3, true).run { assertEquals(listOf(1, 2, 3, 4, 5), ids); assertFalse(itemDelivery); assertFalse(answeredQuestions) }
    }

    @Test
    fun dataSurvivesAParcel() {
        val parcel = Parcel.obtain()
        doWork(1, false).writeToParcel(parcel, 0)
        // Rewinds the parcel so reading starts at the first written value.
        parcel.setDataPosition(0)
        WidgetStartViewModel.Data.CREATOR.createFromParcel(parcel).run {
            assertEquals(listOf(1, 3, 5), ids)
            assertFalse(itemDelivery)
            assertTrue(answeredQuestions)
        }
        // Data holds no file descriptors, so a bundle carrying it must not claim any.
        val odd = generateSequence { WidgetStartViewModel.Data() }.first { it.hashCode() and 1 == 1 }
        assertFalse(Bundle().apply { putParcelable("data", odd) }.hasFileDescriptors())
    }

    @Test
    fun startOpensTheFlashcardsWithTheirExtras() {
        // Pairs of active user and expected first flashcard: user 1 starts at 4 from item delivery
        // and user 3 at 1 from the full set, matching doWorkTakesEachSourceInTurn.
        for ((user, first) in listOf(1 to 4, 3 to 1)) {
            setting("active_user_id", user)
            val activity = launch().apply { start() }
            val screen = activity.supportFragmentManager.findFragmentById(R.id.content_frame) as FlashcardsFragment
            assertEquals(first, screen.currentFlashcard!!.id)
            // The extras travel on the NavigationItemAsset in the flashcards screen's arguments.
            val extras = screen.requireArguments().getParcelable<NavigationItemAsset>(BaseFragment.KEY_NAVIGATION_ITEM_ASSET)!!.extraBundle
            assertEquals(10, extras.getInt(EXTRA_START_WIDGET_MODAL_CATEGORY_ID))
            assertEquals(100, extras.getInt(EXTRA_START_WIDGET_MODAL_GROUPING_ID))
            assertEquals(user == 1, extras.getBoolean(EXTRA_START_WIDGET_ITEM_DELIVERY))
            // Only a user who answered nothing gets the dashboard id.
            assertEquals(if (user == 1) null else 501, extras.get(EXTRA_START_WIDGET_DASHBOARD_ID))
        }
        // One selected_start_widget event per Start press, so two in all.
        assertEquals(2, events("selected_start_widget").size)
    }

    @Test
    fun deepLinksReadIntoTheirDestination() {
        // A deep link in the app's own scheme yields the destination, with the numeric last
        // segment as the resource id.
        val item = Utils.getNavigationItemAssetFromUri(app, Uri.parse("qualadex://flashcards/12"))!!
        assertEquals("flashcards", item.navigationDestination)
        assertEquals(12, item.resourceId)
        // A web URL gives null, and a settings link is not treated as a deep link.
        assertNull(Utils.getNavigationItemAssetFromUri(app, Uri.parse("https://qualadex.invalid/flashcards")))
        assertFalse(Utils.isDeeplinkUri(Uri.parse("qualadex://settings")))
    }
}
