/*
 * Base class for Robolectric app tests. Before each test it clears the view model factory
 * singleton, starts AssistantStub on a free port and stores that URL in the "settings"
 * preferences. After each test it stops the server and closes the database. Subclasses drive the
 * UI through helpers that advance the paused main looper, wait in real time for background work,
 * read analytics log lines and read or write messages through the DAO.
 */
package com.qualadex.android

import android.os.Looper
import android.view.View
import android.widget.Button
import androidx.lifecycle.ViewModelProvider
import com.qualadex.android.assistant.AppDatabase
import com.qualadex.android.assistant.AssistantBackdropFragment
import com.qualadex.android.assistant.MessageData
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import stubs.AssistantStub
import java.time.Duration

/**
 * Starts the app from its launcher activity with the assistant stand-in serving.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    lateinit var server: HttpServer
    val app get() = RuntimeEnvironment.getApplication()
    val dao get() = AppDatabase.getDatabase(app).messageDao()

    @Before
    fun startStandIn() {
        // Lifecycle's AndroidViewModelFactory keeps the first Application it saw, and each
        // Robolectric test has a new one.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        // Port 0 lets the system choose a free port, which the next line reads back.
        server = AssistantStub.start(0)
        setting("assistant_service_url", "http://127.0.0.1:${server.address.port}/ask")
    }

    @After
    fun stopStandIn() {
        server.stop(0)
        AppDatabase.getDatabase(app).close()
    }

    /**
     * Ints go in with putInt and anything else as its toString, so a Boolean reads back as a
     * String; commit writes before returning, so the next launch sees the value.
     */
    fun setting(key: String, value: Any) {
        app.getSharedPreferences("settings", 0).edit().apply {
            if (value is Int) putInt(key, value) else putString(key, value.toString())
        }.commit()
    }

    fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    /** Waits for the start widget's flashcards, then presses Start. */
    fun MainActivity.start() {
        val start = findViewById<Button>(R.id.start_button)
        idleUntil { start.isEnabled }
        start.performClick()
        idle()
    }

    /**
     * Advances the main looper's clock by 500 ms and runs the tasks that fall due in that span.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    fun idleUntil(condition: () -> Boolean) {
        // The deadline uses the wall clock because the background executor runs on real threads
        // that looper idling does not advance, and the sleep gives those threads time to run. If
        // the condition already holds, only the final idle runs.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in time" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        idle()
    }

    /**
     * The trailing space keeps a name from matching longer names that start with it; each returned
     * entry is a whole log message.
     */
    fun events(name: String) = ShadowLog.getLogsForTag("Analytics").map { it.msg }.filter { it.startsWith("$name ") }

    fun store(message: MessageData) = runBlocking { dao.insert(message) }

    fun stored(id: Long) = runBlocking { dao.getMessageById(id) }!!

    val MainActivity.backdrop get() = supportFragmentManager.findFragmentById(R.id.backdrop_frame) as AssistantBackdropFragment

    val MainActivity.messages: List<MessageData>
        get() = (backdrop.binding.recyclerView.adapter as com.qualadex.android.assistant.MessageAdapter).currentList

    fun MainActivity.ask(question: String) {
        backdrop.binding.chatInputText.setText(question)
        backdrop.binding.chatInputLayout.findViewById<View>(com.google.android.material.R.id.text_input_end_icon).performClick()
    }
}
