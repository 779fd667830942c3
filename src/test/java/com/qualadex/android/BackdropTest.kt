/*
 * Robolectric tests of the assistant backdrop in a launched MainActivity: greeting hints, typed,
 * shortcut and suggested questions, votes, clearing, open and close state, deep-link actions and
 * event messages. Questions go to the AssistantStub server that AppTest sets up. Messages are
 * either typed into the UI or stored straight through the DAO, so the activity reacts to them. The
 * waits use idleUntil because answers and database changes arrive from background work.
 */
package com.qualadex.android

import android.app.Notification
import android.app.NotificationManager
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import com.qualadex.android.assistant.MessageData
import com.qualadex.android.assistant.MessageData.User.ASSISTANT
import com.qualadex.android.assistant.MessageStatus
import com.qualadex.android.assistant.insertHintMessage
import com.qualadex.android.fragment.FlashcardsFragment
import com.qualadex.android.model.NavigationItemAsset
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class BackdropTest : AppTest() {

    private fun MainActivity.answered(question: String): MessageData {
        ask(question)
        return awaitAnswer()
    }

    /**
     * Both checks are needed: the last entry must come from the assistant and there must be at
     * least two entries, so a lone question is not taken for an answer. Example: [question] keeps
     * waiting, while [question, answer] returns the answer.
     */
    private fun MainActivity.awaitAnswer(): MessageData {
        idleUntil { messages.lastOrNull()?.user == ASSISTANT && messages.size >= 2 }
        return messages.last()
    }

    /**
     * Takes the newest dialog, which must be an AlertDialog, presses the button with the given
     * DialogInterface id and lets the click's effects run.
     */
    private fun clickDialog(button: Int) = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick().also { idle() }

    @Test
    fun startShowsTheStartWidgetAndTheClosedBackdropWithHello() {
        val activity = launch()
        assertEquals("Start studying", activity.findViewById<TextView>(R.id.widget_name).text)
        // The backdrop starts closed, at the closed height and with its actions hidden.
        assertEquals(app.resources.getDimensionPixelSize(R.dimen.backdrop_closed_height), activity.findViewById<View>(R.id.backdrop_frame).height)
        val binding = activity.backdrop.binding
        assertEquals(View.GONE, binding.actionsHolder.visibility)
        idleUntil { binding.hint.text == "Hi Ada! Ask me anything." }
        // Full alpha and no offset mean the hint is fully shown in place.
        assertEquals(1f, binding.hint.alpha)
        assertEquals(0f, binding.hint.translationY)

        // Only the second launch runs with user 2, whose greeting carries no name.
        setting("active_user_id", 2)
        val nameless = launch()
        idleUntil { nameless.backdrop.binding.hint.text == "Hi! Ask me anything." }
    }

    @Test
    fun typedQuestionShowsQuestionAndAnswer() {
        val activity = launch()
        val binding = activity.backdrop.binding
        // A blank question adds no message.
        activity.ask("   ")
        idle()
        assertTrue(activity.messages.isEmpty())

        val answer = activity.answered("What is mitochondria?")
        assertEquals("What is mitochondria?", activity.messages[0].content)
        // The AssistantStub answer contains the question, so the reply can be matched to what was
        // asked.
        assertTrue(answer.content!!.contains("What is mitochondria?"))
        idleUntil { binding.hint.text == answer.hint }
        // Suggestion views appear in the answer's order, one TextView each.
        assertEquals(answer.suggestions, binding.lastResponseSuggestions.children.map { (it as TextView).text }.toList())
        assertEquals("", binding.chatInputText.text.toString())
        assertEquals(1, app.getSharedPreferences("analytics", 0).getInt("custom_dimension_18", 0))

        // Port 1 on the loopback address has no listener, so the request fails. The toast shows,
        // and the list ends at the two earlier messages.
        setting("assistant_service_url", "http://127.0.0.1:1/ask")
        activity.ask("Are you there?")
        idleUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.something_went_wrong) }
        idleUntil { activity.messages.size == 2 }
    }

    @Test
    fun shortcutsOfTheContextAskTheirPrompt() {
        val activity = launch()
        val binding = activity.backdrop.binding
        // A header click toggles the backdrop, and this one opens it.
        binding.backdropHeader.performClick()
        idle()
        assertEquals(listOf("What should I study?", "Study tips"), binding.shortcuts.children.map { (it as TextView).text }.toList())
        binding.shortcuts.getChildAt(0).performClick()
        // The answer holds text from the shortcut's prompt rather than its label, while the
        // question shown is the label.
        val answer = activity.awaitAnswer().content!!
        assertEquals("What should I study?", activity.messages[0].content)
        assertTrue(answer.contains("What should I study next?") && answer.contains("Suggest one topic"))
        binding.backdropHeader.performClick()

        // From here the shortcuts follow the current flashcard; each loop pass opens the backdrop,
        // reads its first shortcut and closes it.
        activity.start()
        // The start widget hands on a flashcard without state, then one with state.
        for ((next, shortcut) in listOf(false to "Give me a hint", true to "Explain the answer")) {
            if (next) activity.findViewById<Button>(R.id.next_button).performClick()
            binding.backdropHeader.performClick()
            idle()
            assertEquals(shortcut, (binding.shortcuts.getChildAt(0) as TextView).text)
            binding.backdropHeader.performClick()
        }
    }

    @Test
    fun lastResponseSuggestionAsksIt() {
        val activity = launch()
        activity.answered("How do enzymes work?")
        val suggestion = activity.backdrop.binding.lastResponseSuggestions.getChildAt(0) as TextView
        val text = suggestion.text.toString()
        suggestion.performClick()
        // Waits for four entries, since awaitAnswer would already be satisfied by the first
        // question and answer.
        idleUntil { activity.messages.size == 4 }
        assertEquals(text, activity.messages[2].content)
    }

    @Test
    fun votesThankAndTrackTheResponseInView() {
        val activity = launch()
        val binding = activity.backdrop.binding
        binding.backdropHeader.performClick()
        val responseId = activity.answered("What is osmosis?").response_id
        binding.actionVoteUp.performClick()
        assertEquals(app.getString(R.string.assistant_thank_you_for_your_feedback), ShadowToast.getTextOfLatestToast())
        // Each vote logs exactly one event under its own name, carrying the answer's response_id.
        assertEquals(listOf("ai_assistant_feedback_positive {response_id=$responseId}"), events("ai_assistant_feedback_positive"))
        binding.actionVoteDown.performClick()
        assertEquals(listOf("ai_assistant_feedback_negative {response_id=$responseId}"), events("ai_assistant_feedback_negative"))
    }

    @Test
    fun clearHistoryRemovesMessagesAndSaysHello() {
        val activity = launch()
        val answer = activity.answered("What is DNA?")
        idleUntil { activity.backdrop.binding.hint.text == answer.hint }
        activity.backdrop.binding.actionClear.performClick()
        // Clearing also brings back the greeting in place of the last answer's hint.
        idleUntil { activity.messages.isEmpty() && activity.backdrop.binding.hint.text == "Hi Ada! Ask me anything." }
    }

    @Test
    fun openingMarksTheLastMessageViewedAndClosingRemovesShortcuts() {
        // Stored before launch, so it is POSTED once the activity is up; only opening the backdrop
        // makes it VIEWED.
        val id = store(MessageData(user = ASSISTANT, content = "Welcome back", hint = "Ask me"))
        val activity = launch()
        val binding = activity.backdrop.binding
        idleUntil { stored(id).status == MessageStatus.POSTED }
        binding.backdropHeader.performClick()
        idleUntil { stored(id).status == MessageStatus.VIEWED }
        // Opening shows the actions and the shortcuts and hides the hint, and closing below
        // reverses each of these.
        assertEquals(View.VISIBLE, binding.actionsHolder.visibility)
        assertEquals(View.GONE, binding.hintHolder.visibility)
        assertEquals(2, binding.shortcuts.childCount)

        binding.backdropHeader.performClick()
        idle()
        assertEquals(0, binding.shortcuts.childCount)
        assertEquals(View.GONE, binding.actionsHolder.visibility)
        assertEquals(View.VISIBLE, binding.hintHolder.visibility)
    }

    @Test
    fun deepLinkActionOpensItsScreenOnce() {
        val activity = launch()
        // Without show_in_app_message the action opens its screen directly, and acted is set once
        // the action is handled.
        val direct = store(MessageData(user = ASSISTANT, action = "qualadex://flashcards"))
        idleUntil { stored(direct).acted }
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.content_frame) is FlashcardsFragment)
        activity.answered("What is a cell?")
        // Still one open event after another answer, so the handled action is not run again.
        assertEquals(1, events("ai_assistant_opened_event_action").size)

        // Moves back to the start screen so the second open can be seen.
        FragmentFactory.setFragment(activity, NavigationItemAsset().apply { navigationDestination = "start" })
        // With show_in_app_message the screen opens only after the dialog's positive button is
        // pressed.
        val viaDialog = store(MessageData(user = ASSISTANT, action = "qualadex://flashcards", show_in_app_message = true))
        idleUntil { stored(viaDialog).acted }
        clickDialog(DialogInterface.BUTTON_POSITIVE)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.content_frame) is FlashcardsFragment)
        assertEquals(2, events("ai_assistant_opened_event_action").size)
    }

    @Test
    fun eventMessagesAreHandledOnce() {
        val activity = launch()
        val notifications = app.getSystemService(NotificationManager::class.java)
        // The notification posted under id 7, the same number as the event message's config_id, is
        // gone once that message is POSTED.
        notifications.notify(7, Notification.Builder(app, "assistant").setSmallIcon(R.drawable.ic_notification).build())
        val event = store(MessageData(user = ASSISTANT, config_id = 7, content = "A 3 day streak!", hint = "Keep going", event_name = "streak", show_in_app_message = true))
        idleUntil { stored(event).status == MessageStatus.POSTED }
        assertEquals(0, shadowOf(notifications).size())
        assertEquals(1, events("ai_assistant_viewed_event_message_posted").size)
        // The dialog's positive button opens the backdrop, as the visible actions show.
        clickDialog(DialogInterface.BUTTON_POSITIVE)
        assertEquals(View.VISIBLE, activity.backdrop.binding.actionsHolder.visibility)
        activity.backdrop.binding.backdropHeader.performClick()
        idle()

        // force_open opens the backdrop without a dialog.
        val forced = store(MessageData(user = ASSISTANT, content = "Time to review", force_open = true))
        // Forced open, the message is in view and so ends VIEWED.
        idleUntil { stored(forced).status == MessageStatus.VIEWED }
        assertEquals(View.VISIBLE, activity.backdrop.binding.actionsHolder.visibility)
        activity.backdrop.binding.backdropHeader.performClick()
        // Marking the message acted after closing leaves the backdrop closed and logs no second
        // viewed event.
        runBlocking { dao.updateActedStatus(forced, true) }
        idle()
        assertEquals(1, events("ai_assistant_viewed_event_message_posted").size)
        assertEquals(View.GONE, activity.backdrop.binding.actionsHolder.visibility)
    }

    @Test
    fun insertedHintMessageShowsWithItsHint() {
        val activity = launch()
        // Afterwards the list holds only the inserted message, and the hint line shows its hint in
        // place of the greeting.
        runBlocking { insertHintMessage("Try the daily quiz", "Quiz time", app) }
        idleUntil { activity.backdrop.binding.hint.text == "Quiz time" }
        assertEquals("Try the daily quiz", activity.messages.single().content)
    }
}
