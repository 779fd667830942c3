/*
 * Shows the assistant chat inside a backdrop panel that the host activity opens and closes. Stored
 * messages flow from MessageViewModel's live list into one observer, which fills the adapter,
 * updates the hint line and the reply suggestion chips, acts once on deeplink messages and moves
 * the newest message's status forward. Typed text, suggestion chips and shortcuts all go through
 * submitText. submitText stores the question, asks Assistant, and either stores the structured
 * reply or deletes the question. The host supplies header clicks and the context asset through
 * BackdropListener, and must call onBackdropOpened and onBackdropClosed, which set the isOpened
 * flag that the observer reads.
 */
package com.qualadex.android.assistant

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast

import androidx.core.animation.doOnEnd
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.qualadex.android.AssetHelper
import com.qualadex.android.Debug
import com.qualadex.android.FragmentFactory
import com.qualadex.android.R
import com.qualadex.android.UserHelper
import com.qualadex.android.Utils
import com.qualadex.android.analytics.Analytics
import com.qualadex.android.databinding.FragmentBackdropBinding
import com.qualadex.android.dialog.CustomDialogFragment
import com.qualadex.android.fragment.BaseBindingFragment
import com.qualadex.android.fragment.BaseFragment
import com.qualadex.android.model.Asset
import com.qualadex.android.model.FlashcardAsset
import com.qualadex.android.model.NavigationItemAsset

import kotlin.math.abs

class AssistantBackdropFragment : BaseBindingFragment<FragmentBackdropBinding>(FragmentBackdropBinding::inflate) {

    /**
     * Length in milliseconds shared by the view fades and the hint text swap animation.
     */
    private val animationDuration = 300L
    /**
     * Vertical slide in pixels for the hint swap: the old text moves down by this much while the
     * new text slides down from this far above.
     */
    private val animationDistance = 60f

    /**
     * Set in onCreate, so getShortcutsForContext must not run before onCreate has run.
     */
    private lateinit var config: Assistant.Config
    /**
     * Created in onViewCreated; scrollToLastMessage and getCurrentVisibleMessage read it and must
     * not run before then.
     */
    private lateinit var adapter: MessageAdapter

    /**
     * Scoped to this fragment by viewModels(), so the message list and its observer live only as
     * long as this fragment.
     */
    private val viewModel: MessageViewModel by viewModels()

    /**
     * Non-null only while attached to a context that implements BackdropListener. When it is null,
     * header clicks do nothing and questions are sent with a null context asset.
     */
    private var backdropListener: BackdropListener? = null
    /**
     * Changed only by onBackdropOpened and onBackdropClosed. The observer reads it to decide
     * whether to auto-open the backdrop and whether to keep scrolling to the newest message.
     */
    private var isOpened = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener is taken from the attaching context itself, so a host that does not
        // implement the interface silently gets no callbacks.
        if (context is BackdropListener) {
            backdropListener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Debug.v()

        // Falls back to a default Config when Assistant has none, so config is always initialised
        // after onCreate.
        config = Assistant.getConfig() ?: Assistant.Config()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The click only notifies the host. isOpened changes only when the host, or this fragment
        // itself, calls onBackdropOpened or onBackdropClosed.
        binding.backdropHeader.setOnClickListener { backdropListener?.onBackdropClicked() }

        // fadeViewIn returns early for views that are already VISIBLE, so the root animates only
        // if it starts hidden.
        fadeViewIn(view)

        adapter = MessageAdapter()
        binding.recyclerView.layoutManager = LinearLayoutManager(activityContext, LinearLayoutManager.VERTICAL, false)
        binding.recyclerView.adapter = adapter

        // Runs on every change to the whole message list. Writes this observer makes through the
        // view model can cause another emission, so the acted flag and the status checks below
        // keep each step from repeating.
        viewModel.allMessagesLive.observe(viewLifecycleOwner) { messages ->
            // Check for an event to launch in the app after this message
            val messageWithActions = messages.lastOrNull {
                // Verify that we have a deeplink to a valid in-app fragment
                val actionUri = it.action?.toUri()
                // Searches the unfiltered list, so a message with blank content can still carry
                // the action. lastOrNull picks the newest message with a deeplink: if the last
                // message has no action but an earlier one does, the earlier one is picked.
                Utils.isDeeplinkUri(actionUri)
            }
            // A message is acted on at most once, because it is marked as acted below right after
            // the dialog is shown or the navigation runs.
            if (messageWithActions != null && !messageWithActions.acted) {
                val properties = hashMapOf<String, String?>(
                    activityContext.getString(R.string.property_id) to messageWithActions.id.toString(),
                    activityContext.getString(R.string.property_action) to messageWithActions.action
                )
                // Wrapped in a lambda so the navigation can run right away or later from the
                // dialog's positive button. Nothing happens if the URI does not resolve to a
                // navigation item.
                val launchEvent = {
                    val navigationItemAsset = Utils.getNavigationItemAssetFromUri(activityContext, messageWithActions.action?.toUri())
                    if (navigationItemAsset != null) {
                        // The cast throws if the fragment's context is not a FragmentActivity.
                        FragmentFactory.setFragment(activityContext as FragmentActivity, navigationItemAsset)
                        Analytics.trackEvent(activityContext, activityContext.getString(R.string.event_ai_assistant_opened_event_action), properties)
                    }
                }
                // show_in_app_message decides whether the user is asked first or is navigated
                // straight away.
                if (messageWithActions.show_in_app_message) {
                    CustomDialogFragment.Builder(activity)
                        .setTitle(messageWithActions.hint)
                        .setSubTitle(messageWithActions.title)
                        .setPositiveButton(R.string.lets_go) { _, _ ->
                            launchEvent.invoke()
                        }
                        .setNegativeButton(R.string.not_now, null)
                        .create()
                        .show()

                    // Tracked when the dialog is shown, whatever the user then chooses.
                    Analytics.trackEvent(activityContext, activityContext.getString(R.string.event_ai_assistant_created_in_app_message), properties)
                } else {
                    launchEvent.invoke()
                }

                // Marked before the user answers the dialog, so choosing "not now" also stops this
                // prompt from appearing again.
                viewModel.markMessageAsActed(messageWithActions.id)
            }

            // Messages with null or blank content are never displayed. onBackdropOpened applies
            // the same filter, so both agree on which message is the last one.
            val filteredMessages = messages.filter { it.content.isNullOrBlank().not() }
            adapter.submitList(filteredMessages)

            val lastMessage = filteredMessages.lastOrNull()
            // A null hint (empty list or no hint) falls back to the greeting in setHint. Null
            // suggestions hide the chip row.
            setHint(lastMessage?.hint)
            setupLastResponseSuggestions(lastMessage?.suggestions)

            // Show any in app messages and update last message status to posted
            lastMessage?.run {
                // Only a message that is neither POSTED nor VIEWED gets this handling. The status
                // write at the end of this block makes later emissions skip it.
                if (status != MessageStatus.POSTED && status != MessageStatus.VIEWED) {
                    // Messages carrying an event name are scrolled into view and tracked with
                    // their hint and id.
                    if (event_name.isNullOrEmpty().not()) {
                        Debug.v("Event message received")

                        scrollToLastMessage()

                        Analytics.trackEvent(activityContext, getString(R.string.event_ai_assistant_viewed_event_message_posted), hashMapOf(
                            getString(R.string.property_value) to hint,
                            getString(R.string.property_id) to id.toString()
                        ))
                    }

                    if (show_in_app_message) {
                        Debug.v("Showing in app message")

                        // Show the dialog fragment w/ the message in it
                        CustomDialogFragment.Builder(activityContext)
                            .setTitle(hint)
                            .setSubTitle(title)
                            .setPositiveButton(R.string.assistant_in_app_message_show_me) { _, _ ->
                                Debug.v()

                                // Opens the backdrop only if it is closed. onBackdropOpened
                                // updates this fragment, and onBackdropClicked asks the host to
                                // move the panel.
                                if (!isOpened) {
                                    Debug.v("Opening backdrop")
                                    onBackdropOpened()
                                    backdropListener?.onBackdropClicked()
                                    scrollToLastMessage()
                                }
                                // This event uses config_id, not the message id used by the other
                                // events.
                                val properties = hashMapOf<String, String?>(
                                    activityContext.getString(R.string.property_id) to config_id.toString(),
                                    activityContext.getString(R.string.property_title) to title
                                )
                                Analytics.trackEvent(activityContext, activityContext.getString(R.string.event_ai_assistant_viewed_in_app_message), properties)
                            }
                            .setNegativeButton(R.string.assistant_in_app_message_dismiss, null)
                            .create()
                            .show()

                        // Cancel any notification
                        config_id?.let {
                            // Cancels the notification whose id equals config_id narrowed to an
                            // Int; toInt keeps only the low 32 bits of a Long.
                            NotificationManagerCompat.from(activityContext).cancel(it.toInt())
                        }
                    }

                    Debug.v("lastMessage forceOpen: %b", force_open)

                    // Automatically open the backdrop if forceOpen is set
                    if (force_open) {
                        // Opening is skipped when the backdrop is already open, so
                        // onBackdropOpened does not run twice for the same message.
                        Debug.v("isOpened: %b", isOpened)
                        if (!isOpened) {
                            Debug.v("Opening backdrop")
                            onBackdropOpened()
                            backdropListener?.onBackdropClicked()
                            scrollToLastMessage()
                        }
                    }

                    // Set to POSTED, or to VIEWED when the backdrop was force-opened, so that this
                    // write agrees with the VIEWED that onBackdropOpened requested.
                    viewModel.updateMessageStatus(id, if (force_open) MessageStatus.VIEWED else MessageStatus.POSTED)
                }
            }

            // While the panel is open, every emission with visible messages scrolls to the newest
            // one, including emissions caused only by status writes.
            if (filteredMessages.isNotEmpty() && isOpened) {
                scrollToLastMessage()
            }
        }

        binding.actionVoteUp.setOnClickListener {
            Debug.v()
            // true means a thumbs-up and false a thumbs-down; both are sent as analytics events
            // together with the response id of the message nearest the centre.
            submitFeedback(true)
        }

        binding.actionVoteDown.setOnClickListener {
            Debug.v()
            submitFeedback(false)
        }

        binding.actionClear.setOnClickListener {
            Debug.v()

            // After clearing, the observer receives an empty list, which also clears the chip row.
            // setHint with no argument switches the hint back to the greeting.
            viewModel.clearAllMessages()

            setHint()

            Analytics.trackEvent(activityContext, getString(R.string.event_ai_assistant_cleared_history))
        }

        binding.chatInputText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // The send icon is tinted by whether any text is present, including whitespace,
                // even though sending trims the text.
                val color = if (s.isNullOrEmpty()) {
                    ContextCompat.getColor(activityContext, R.color.assistant_white_4)
                } else {
                    ContextCompat.getColor(activityContext, R.color.assistant_white_3)
                }
                binding.chatInputLayout.setEndIconTintList(ColorStateList.valueOf(color))
            }
        })

        binding.chatInputLayout.setEndIconOnClickListener {
            // Trimmed before the check, so input made only of whitespace is ignored and the field
            // keeps its text.
            val question = binding.chatInputText.text.toString().trim()
            if (question.isNotEmpty()) {

                // Hide soft input keyboard
                (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(binding.chatInputText.windowToken, 0)
                // Clearing the field fires the TextWatcher, which puts the send icon back to its
                // empty-field tint.
                binding.chatInputText.setText("")

                // Free text is used both as the displayed message and as the prompt, with no extra
                // instructions.
                submitText(question, question)
                scrollToBottom()

                Analytics.trackEvent(activityContext, getString(R.string.event_ai_assistant_asked_question), hashMapOf(
                    getString(R.string.property_value) to question
                ))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Debug.v()
    }

    override fun onPause() {
        super.onPause()
        Debug.v()
    }

    override fun onDestroy() {
        super.onDestroy()
        Debug.v()
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that callbacks after detach do not reach the old host.
        backdropListener = null
    }

    /**
     * Called by the host and by this fragment when a dialog or force_open opens the panel. It sets
     * isOpened first, so observer emissions from the status write below already see the panel as
     * open.
     */
    fun onBackdropOpened() {
        Debug.v()

        isOpened = true

        fadeViewIn(binding.actionsHolder)

        fadeViewOut(binding.hintHolder)

        setupSuggestions()

        // Update the viewed status on the last message and scroll to it. The adapter's list is
        // replaced only after its diff, so the newest shown message is read from the live data.
        val messages = viewModel.allMessagesLive.value.orEmpty().filter { it.content.isNullOrBlank().not() }
        // Null when the live data has no value yet or no message has content. In that case the
        // view just scrolls to the bottom.
        val lastMessage = messages.lastOrNull()

        if (lastMessage != null) {
            // The first time the newest message is seen it is marked VIEWED and its top is
            // scrolled into view. Once it is already VIEWED, the panel just goes to the bottom.
            if (lastMessage.status != MessageStatus.VIEWED) {
                viewModel.updateMessageStatus(lastMessage.id, MessageStatus.VIEWED)

                // Scroll directly to the last message after the UI updates
                scrollToLastMessage()
            } else {
                scrollToBottom()
            }
        } else {
            scrollToBottom()
        }

        Analytics.trackEvent(activityContext, getString(R.string.event_ai_assistant_chat_opened))
    }

    /**
     * Reverses the visual changes of onBackdropOpened. Message statuses are not changed on close.
     */
    fun onBackdropClosed() {
        Debug.v()

        isOpened = false

        fadeViewIn(binding.hintHolder)

        fadeViewOut(binding.actionsHolder)

        // Clear out the shortcuts when closed
        removeShortcuts()

        Analytics.trackEvent(activityContext, getString(R.string.event_ai_assistant_chat_closed))
    }

    private fun setupLastResponseSuggestions(suggestions: List<String>?) {
        Debug.v("Setting last response suggestions: %s", suggestions)

        // Rebuilt from scratch on every emission, so old chips never pile up next to new ones.
        binding.lastResponseSuggestions.removeAllViews()

        if (suggestions.isNullOrEmpty()) {
            binding.lastResponseSuggestions.visibility = View.GONE
            return
        }

        for (suggestion in suggestions) {
            // Inflated with attachToRoot false so the container's layout params apply. The view is
            // then added explicitly below.
            val textView = layoutInflater.inflate(
                R.layout.assistant_last_response_suggestion_textview,
                binding.lastResponseSuggestions,
                false
            ) as TextView

            textView.text = suggestion

            textView.setOnClickListener {
                // A chip's text is both the displayed question and the prompt sent to the
                // assistant.
                submitText(suggestion, suggestion)
                scrollToBottom()

                Analytics.trackEvent(activityContext, getString(R.string.event_ai_assistant_selected_response_suggestion), hashMapOf(
                    getString(R.string.property_value) to suggestion
                ))
            }

            binding.lastResponseSuggestions.addView(textView)
        }

        binding.lastResponseSuggestions.visibility = View.VISIBLE
    }

    private fun setupSuggestions() {
        Debug.v()

        // Null when there is no listener or the host has no asset. Both cases give the "home" key.
        val backdropContextAsset = backdropListener?.getContextAsset()

        Debug.v("contextAsset: %s", backdropContextAsset)

        // Determine the context for showing the right suggestions
        val contextKey =
            when (backdropContextAsset) {
                is FlashcardAsset -> {
                    // Check if they're viewing the card or rationale
                    val flashcardUserState = backdropContextAsset.flashcardState

                    // A FlashcardAsset with no state, or with correct still null, is taken as the
                    // question side. Once correct is true or false, the rationale side is shown.
                    // Any other asset gives "home".
                    if (flashcardUserState?.correct == null) {
                        "question"
                    } else {
                        "rationale"
                    }
                }
                else -> "home"
            }

        Debug.v("Context key: %s", contextKey)

        // Cleared before rebuilding, so opening the panel several times does not duplicate the
        // shortcuts.
        binding.shortcuts.removeAllViews()

        val shortcuts = getShortcutsForContext(contextKey)
        Debug.v("Shortcuts: %s", shortcuts)

        for (shortcut in shortcuts.filter { it.isValid() }) { // Only show valid shortcuts
            val textView = layoutInflater.inflate(R.layout.assistant_shortcut_textview, binding.shortcuts, false) as TextView

            textView.text = shortcut.name

            textView.setOnClickListener {
                submitShortcut(shortcut)

                Analytics.trackEvent(activityContext, getString(R.string.event_ai_assistant_selected_shortcut), hashMapOf(
                    getString(R.string.property_value) to shortcut.name
                ))
            }

            // Set to GONE first, because fadeViewIn returns early for views that are already
            // VISIBLE; this way each shortcut actually fades in.
            textView.visibility = View.GONE

            binding.shortcuts.addView(textView)

            // Fade the shortcuts in
            fadeViewIn(textView)
        }
    }

    /**
     * Called on close, so the shortcuts are rebuilt for the current context the next time the
     * panel opens.
     */
    private fun removeShortcuts() {
        Debug.v()

        binding.shortcuts.removeAllViews()
    }

    private fun setHint(hint: String? = null) {
        Debug.v()

        // A null or empty hint shows the greeting. For example, a user whose firstName is "" gets
        // the plain hello, because takeIf turns the empty name into null.
        if (hint.isNullOrEmpty()) {
            val asset = AssetHelper.loadUser(activityContext, UserHelper.getActiveUser(activityContext))
            val firstName = asset?.firstName.takeIf { !it.isNullOrEmpty() }
            val helloText =
                if (firstName == null) {
                    getString(R.string.assistant_hello)
                } else {
                    getString(R.string.assistant_hello_x, firstName)
                }
            animateTextChange(binding.hint, helloText)
        } else {
            animateTextChange(binding.hint, hint)
        }
    }

    private fun submitFeedback(good: Boolean) {
        Debug.v()

        // The thank-you toast is shown for every vote, even when no message is found for the
        // event.
        val toastResId = R.string.assistant_thank_you_for_your_feedback
        Toast.makeText(activityContext, getString(toastResId), Toast.LENGTH_SHORT).show()

        // Add the response id of the visible message to the feedback tracking event
        val eventProperties = HashMap<String, String>()
        // If no assistant message is laid out, the event is sent with no properties.
        val lastVisibleMessageData = getCurrentVisibleMessage()
        lastVisibleMessageData?.let {
            eventProperties[activityContext.getString(R.string.property_response_id)] = it.response_id.toString()
        }

        val eventName = if (good) {
            getString(R.string.event_ai_assistant_feedback_positive)
        } else {
            getString(R.string.event_ai_assistant_feedback_negative)
        }

        Analytics.trackEvent(activityContext, eventName, eventProperties)
    }

    /**
     * If there is a configured shortcut for a context, then you can pass that shortcut to create
     * a question object.
     */
    fun submitShortcut(shortcut: Assistant.Shortcut) {
        Debug.v()

        // name is shown as the user's message, prompt is what the assistant is asked, and
        // instructions are passed through unchanged. Both name and prompt must be non-null or the
        // !! throws.
        submitText(shortcut.name!!, shortcut.prompt!!, shortcut.instructions)

        // Immediately scroll to the last item
        scrollToBottom()
    }

    /**
     * You can pass your own text, in case the user has input other than configured input.
     */
    private fun submitText(content: String, prompt: String, instructions: String? = null) {
        // The user's message is stored first. Only in the insert callback, once its id exists, is
        // the assistant asked. A usable reply is stored as an assistant message. Any failure
        // deletes the stored question by that id and shows a toast.
        Debug.v()

        // Get the asset the question is about
        val contextAsset = backdropListener?.getContextAsset()
        Debug.v("contextAsset: %s", contextAsset)

        // Create message data for the question
        val questionMessageData = MessageData(
            user = MessageData.User.USER,
            content = content
        )

        // Counted once per submitted question, before the message is stored.
        Analytics.incrementCustomDimension(activityContext, 18)

        // The callback receives the stored question's id. The request waits for this id so that a
        // failed answer can remove exactly that question.
        viewModel.insert(questionMessageData) { promptMessageId ->
            // Get a response from the assistant
            Assistant.askQuestion(activityContext.applicationContext, contextAsset, prompt, instructions) { aiData ->
                Debug.v("Assistant response received")

                // A null response, a missing structured response and an invalid structured
                // response all end in handleInvalidResponse.
                if (aiData != null) {
                    val structuredResponse = aiData.structured_response

                    if (structuredResponse != null) {
                        if (structuredResponse.isValid()) {
                            Debug.v("Response is valid")

                            // Create message data for response
                            val responseMessageData = MessageData(
                                user = MessageData.User.ASSISTANT,
                                content = structuredResponse.content,
                                hint = structuredResponse.hint,
                                title = structuredResponse.title,
                                suggestions = structuredResponse.suggestions,
                                response_id = aiData.response_id
                            )
                            // Save message, and if there's an error then delete the prompt
                            val messageId = viewModel.insert(responseMessageData)
                            // The insert without a callback returns null when the reply could not
                            // be stored. The question is then removed as if the reply were
                            // invalid.
                            if (messageId == null) {
                                // Delete the prompt and display a message to user.
                                handleInvalidResponse(promptMessageId)
                            }
                        } else {
                            // If we don't have a valid response we can use, we have to delete the prompt and
                            // show a toast.
                            handleInvalidResponse(promptMessageId)
                        }
                    } else {
                        // If we don't have a valid response we can use, we have to delete the prompt and
                        // show a toast.
                        handleInvalidResponse(promptMessageId)
                    }
                } else {
                    // If we don't have a valid response we can use, we have to delete the prompt and
                    // show a toast.
                    handleInvalidResponse(promptMessageId)
                }
            }
        }
    }

    // If we don't have a valid response we can use, we have to delete the prompt and
    // show a toast.
    private fun handleInvalidResponse(promptMessageId: Long) {
        // Removes the unanswered question so the conversation shows no prompt without a reply,
        // then shows a long error toast.
        Debug.v("Response is not valid")

        // Delete the prompt message when the response is invalid
        viewModel.deleteById(promptMessageId)

        Toast.makeText(activityContext, activityContext.getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show()
    }

    /**
     * Returns the assistant message whose on-screen vertical centre is closest to the scroll
     * view's centre. For example, with the scroll view top at 200 and height 800 the centre is
     * 600. Views centred at 350 and 650 are 250 and 50 away, so the second one is chosen.
     */
    private fun getCurrentVisibleMessage(): MessageData? {
        Debug.v()

        val layoutManager = binding.recyclerView.layoutManager as? LinearLayoutManager
            ?: run {
                Debug.v("getCurrentVisibleMessage: RecyclerView layout manager is not a LinearLayoutManager.")
                return null
            }

        val scrollViewLocation = IntArray(2)
        binding.backdropContentScrollView.getLocationOnScreen(scrollViewLocation)
        val scrollViewTop = scrollViewLocation[1]
        val scrollViewHeight = binding.backdropContentScrollView.height
        // Same as top plus half the height, with integer division: top 200 and height 800 give
        // (200 + 1000) / 2 = 600.
        val scrollViewCenterY = (scrollViewTop + (scrollViewTop + scrollViewHeight)) / 2

        val firstVisible = layoutManager.findFirstVisibleItemPosition()
        val lastVisible = layoutManager.findLastVisibleItemPosition()

        // NO_POSITION comes back when nothing is laid out, for example when the list is empty.
        if (firstVisible == RecyclerView.NO_POSITION || lastVisible == RecyclerView.NO_POSITION) {
            Debug.v("getCurrentVisibleMessage: No valid visible item positions found.")
            return null
        }

        // Variables to hold the candidate message.
        var candidateIndex: Int? = null
        var minDistance = Int.MAX_VALUE

        for (i in firstVisible..lastVisible) {
            // getOrNull guards against positions past the end of the adapter's current list.
            val message = adapter.currentList.getOrNull(i)
            if (message == null) {
                Debug.v("getCurrentVisibleMessage: No message found")
                continue
            }
            // User messages are skipped so that feedback always refers to an assistant reply.
            if (message.user != MessageData.User.ASSISTANT) {
                Debug.v("getCurrentVisibleMessage: Skipping non-assistant message")
                continue
            }

            val view = layoutManager.findViewByPosition(i) ?: run {
                Debug.v("getCurrentVisibleMessage: No view found")
                continue
            }

            // Get the view's position on the screen.
            val viewLocation = IntArray(2)
            view.getLocationOnScreen(viewLocation)
            val viewTop = viewLocation[1]
            val viewHeight = view.height
            val viewCenterY = (viewTop + (viewTop + viewHeight)) / 2

            // Calculate the distance from the center of the view to the center of the scroll view.
            val distance = abs(viewCenterY - scrollViewCenterY)

            // If this view is closer to the center, update our candidate.
            if (distance < minDistance) {
                // The comparison is strict, so when two views tie, the earlier position is kept.
                minDistance = distance
                candidateIndex = i
            }
        }
        Debug.v("getCurrentVisibleMessage: Final candidate index=$candidateIndex, minDistance=$minDistance")

        // Null when no assistant message in the visible range had a laid-out view.
        return candidateIndex?.let { adapter.currentList.getOrNull(it) }?.also {
            Debug.v("getCurrentVisibleMessage: Found candidate message: %s", it)
        } ?: run {
            Debug.v("getCurrentVisibleMessage: No candidate assistant message found.")
            null
        }
    }

    /**
     * Returns early for an already VISIBLE view. Otherwise it makes the view visible and animates
     * its alpha from 0 to 1.
     */
    private fun fadeViewIn(view: View) {
        if (view.visibility == View.VISIBLE) return
        view.visibility = View.VISIBLE
        val fadeInAnimation = AlphaAnimation(0f, 1f).apply {
            duration = animationDuration
            // fillAfter keeps the final alpha applied after the animation ends.
            fillAfter = true
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}

                override fun onAnimationEnd(animation: Animation?) {
                    view.visibility = View.VISIBLE
                }

                override fun onAnimationRepeat(animation: Animation?) {}
            })
        }
        view.startAnimation(fadeInAnimation)
    }

    private fun fadeViewOut(view: View) {
        // The view stays VISIBLE while it fades and becomes GONE only when the animation ends. A
        // view that is already GONE is left alone.
        if (view.visibility == View.GONE) return
        val fadeOutAnimation = AlphaAnimation(1f, 0f).apply {
            duration = animationDuration
            fillAfter = true
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}

                override fun onAnimationEnd(animation: Animation?) {
                    view.visibility = View.GONE
                }

                override fun onAnimationRepeat(animation: Animation?) {}
            })
        }
        view.startAnimation(fadeOutAnimation)
    }

    private fun animateTextChange(currentView: TextView, newText: String) {
        // Unchanged text causes no animation and no temporary view.
        if (currentView.text == newText) return

        val inView = TextView(currentView.context).apply {
            this.text = newText
            this.layoutParams = currentView.layoutParams
            setTextColor(currentView.currentTextColor)
            // The textSize getter returns pixels while the setter takes scaled units, so the value
            // is divided by the display density before it is assigned.
            textSize = currentView.textSize / currentView.resources.displayMetrics.density
            typeface = currentView.typeface
            gravity = currentView.gravity
            y = -animationDistance
            alpha = 0f
        }
        // Copy all styling from the currentView to inView.
        copyTextAppearance(currentView, inView)

        // The temporary view is added to the same parent with the current view's layout params, so
        // it takes the same place while the two animate.
        val parentLayout = currentView.parent as ViewGroup
        parentLayout.addView(inView)

        val animatorSet = AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(currentView, View.TRANSLATION_Y, 0f, animationDistance),
                ObjectAnimator.ofFloat(currentView, View.ALPHA, 1f, 0f),
                ObjectAnimator.ofFloat(inView, View.TRANSLATION_Y, -animationDistance, 0f),
                ObjectAnimator.ofFloat(inView, View.ALPHA, 0f, 1f)
            )
            // All four animators share the same 300 ms, so the old text leaves exactly as the new
            // text arrives.
            duration = animationDuration

            // When the animation ends:
            // 1. Apply the text to the currentView and show it again, opaque and unmoved, so that
            //    the same TextView becomes the updated one.
            // 2. Remove the temporary inView.
            doOnEnd {
                // The original view takes the new text and its resting position back, so later
                // calls keep working on the same binding.hint view.
                currentView.text = newText
                currentView.alpha = 1f
                currentView.translationY = 0f
                parentLayout.removeView(inView)
            }
        }
        animatorSet.start()
    }

    /**
     * Copies relevant text appearance properties from the currentView to the inView.
     */
    private fun copyTextAppearance(current: TextView, new: TextView) {
        new.setTextColor(current.currentTextColor)
        // The style is read from the current typeface so that bold or italic carry over to the
        // copy.
        new.setTypeface(current.typeface, current.typeface.style)
        new.textSize = current.textSize / current.resources.displayMetrics.density
        new.letterSpacing = current.letterSpacing
        new.setLineSpacing(current.lineSpacingExtra, current.lineSpacingMultiplier)
        new.maxLines = current.maxLines
        new.ellipsize = current.ellipsize
        new.textAlignment = current.textAlignment
        new.setPadding(current.paddingLeft, current.paddingTop, current.paddingRight, current.paddingBottom)
    }

    /**
     * Scrolls twice. The posted fullScroll handles content that is already laid out. The one-shot
     * listener scrolls again if the next layout made the list taller, for example after a new
     * message arrives.
     */
    private fun scrollToBottom() {
        Debug.v()

        // Scroll again once the recycler view has grown after its next layout
        binding.recyclerView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                if (bottom > oldBottom) {
                    binding.backdropContentScrollView.fullScroll(View.FOCUS_DOWN)
                }
                // Removed after the first layout change, whether or not the list grew, so each
                // call adds at most one listener that lasts a single layout.
                binding.recyclerView.removeOnLayoutChangeListener(this)
            }
        })

        binding.backdropContentScrollView.post {
            binding.backdropContentScrollView.fullScroll(View.FOCUS_DOWN)
        }
    }

    /**
     * Uses two nested posts. The first runs after pending adapter updates and scrolls the list to
     * the last item. The second runs after that layout and lines the last item's top up with the
     * top of the scroll view.
     */
    private fun scrollToLastMessage() {
        Debug.v()

        binding.recyclerView.post {
            val itemCount = adapter.itemCount
            // With an empty adapter there is nothing to scroll to.
            if (itemCount == 0) return@post
            val lastPosition = itemCount - 1

            // Scroll the RecyclerView to the last item
            binding.recyclerView.scrollToPosition(lastPosition)

            // Wait for layout to be done, then align to top of the scroll view
            binding.recyclerView.post {
                val layoutManager = binding.recyclerView.layoutManager
                val lastView = layoutManager?.findViewByPosition(lastPosition)

                if (lastView != null) {
                    val lastViewLocation = IntArray(2)
                    val scrollViewLocation = IntArray(2)

                    lastView.getLocationOnScreen(lastViewLocation)
                    binding.backdropContentScrollView.getLocationOnScreen(scrollViewLocation)

                    // Calculate how far we need to scroll
                    // We want the last view's top to be at the top of the scroll view
                    val distanceToScroll = lastViewLocation[1] - scrollViewLocation[1]

                    // Smooth scroll to that position
                    binding.backdropContentScrollView.smoothScrollBy(0, distanceToScroll)

                    Debug.v("Scrolled to position last message at top of screen")
                } else {
                    // Fallback: Scroll to the very top of the RecyclerView
                    binding.backdropContentScrollView.smoothScrollTo(0, binding.recyclerView.top)
                    Debug.v("Could not find last message view, scrolled to recycler view top instead")
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(navigationItemAsset: NavigationItemAsset): Fragment {
            Debug.v()

            val fragment = AssistantBackdropFragment()
            val bundle = Bundle().apply {
                // The navigation item is stored under BaseFragment's key.
                putParcelable(BaseFragment.KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    fun getShortcutsForContext(key: String): List<Assistant.Shortcut> {
        // Keys are "question", "rationale" or "home", as chosen in setupSuggestions. A key with no
        // entry gives an empty list, so no shortcuts are shown.
        return config.shortcuts[key] ?: emptyList()
    }

    /**
     * Implemented by the host activity. onBackdropClicked is called on header taps and when this
     * fragment opens the panel itself. getContextAsset supplies the asset that questions and the
     * shortcut context key are based on.
     */
    interface BackdropListener {
        fun onBackdropClicked()
        fun getContextAsset(): Asset?
    }
}
