/*
 * Builds the launcher screen from two fragment slots. The content frame shows the start widget,
 * and the backdrop frame shows the assistant backdrop with the same navigation item. Clicks on the
 * backdrop toggle its height between a fixed closed size and the full parent, and then tell the
 * backdrop fragment which state it is in. getContextAsset gives the assistant the card currently
 * shown, but only when the content is a flashcards screen.
 */
package com.qualadex.android

import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.qualadex.android.assistant.Assistant
import com.qualadex.android.assistant.AssistantBackdropFragment
import com.qualadex.android.fragment.FlashcardsFragment
import com.qualadex.android.model.Asset
import com.qualadex.android.model.NavigationItemAsset

/**
 * The launcher: shows the start widget with the assistant backdrop, closed, over it.
 */
class MainActivity : AppCompatActivity(), AssistantBackdropFragment.BackdropListener {

    /**
     * Starts closed; it is a plain field, so recreating the activity resets it to false.
     */
    private var isBackdropOpen = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The assistant config is loaded before any fragment is created.
        Assistant.loadConfig(this)

        // Fragments are added only on first creation; after recreation, the fragment manager
        // restores the fragments it already held.
        if (savedInstanceState == null) {
            val startWidget = AssetHelper.loadStartWidget(this)
            val navigationItemAsset = NavigationItemAsset().apply {
                navigationDestination = FragmentFactory.DESTINATION_START
                // The start widget's resource id is copied over so that both fragments describe
                // the same item.
                resourceId = startWidget.resourceId
            }
            FragmentFactory.setFragment(this, navigationItemAsset)
            supportFragmentManager.beginTransaction()
                .replace(R.id.backdrop_frame, AssistantBackdropFragment.newInstance(navigationItemAsset))
                .commit()
        }
    }

    override fun onBackdropClicked() {
        // A hard cast: the backdrop frame must hold an AssistantBackdropFragment when a click
        // arrives.
        val backdrop = supportFragmentManager.findFragmentById(R.id.backdrop_frame) as AssistantBackdropFragment
        val frame = findViewById<ViewGroup>(R.id.backdrop_frame)
        isBackdropOpen = !isBackdropOpen
        // The params are assigned back so that the view lays itself out again at the new height.
        frame.layoutParams = frame.layoutParams.apply {
            height = if (isBackdropOpen) ViewGroup.LayoutParams.MATCH_PARENT else resources.getDimensionPixelSize(R.dimen.backdrop_closed_height)
        }
        if (isBackdropOpen) backdrop.onBackdropOpened() else backdrop.onBackdropClosed()
    }

    override fun getContextAsset(): Asset? {
        // The safe cast yields null whenever the content frame shows something other than a
        // flashcards screen.
        return (supportFragmentManager.findFragmentById(R.id.content_frame) as? FlashcardsFragment)?.currentFlashcard
    }
}
