/*
 * Tests Assistant against AssistantStub or small local servers, with the service URL stored in the
 * "settings" preferences before each call. It checks that askQuestion reports on the main thread
 * before the notification appears. It also checks that askQuestionTask gives null when the service
 * refuses the question, cannot be reached or answers with something other than JSON, and that
 * loadConfig yields shortcuts by context key. Every server started here is stopped after each
 * test.
 */
package com.qualadex.android.assistant

import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import com.qualadex.android.model.Asset
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.AssistantStub

@RunWith(RobolectricTestRunner::class)
class AssistantTest {
    private val app = RuntimeEnvironment.getApplication()
    private val servers = mutableListOf<HttpServer>()

    /**
     * Records the server for tearDown and returns its port.
     */
    private fun serve(server: HttpServer) = server.also { servers += it }.address.port
    private fun pointAt(port: Int) = app.getSharedPreferences("settings", 0).edit()
        .putString("assistant_service_url", "http://127.0.0.1:$port/ask").commit()
    private fun ask(q: String) = runBlocking { Assistant.askQuestionTask(app, null, q, null, null) }

    /**
     * Runs up to 500 rounds of main-looper idling followed by a 20 ms sleep, about 10 s of sleep
     * in all, and returns the first non-null poll result.
     */
    private fun <T> await(poll: () -> T?): T {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            poll()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    @Before fun setUp() { pointAt(serve(AssistantStub.start(0))) }
    @After fun tearDown() = servers.forEach { it.stop(0) }

    @Test fun answersFromTheQuestionOnMainThenNotifies() {
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The card's text is passed as context, and the answer must quote it.
        val card = object : Asset() { override fun getText() = "Chlorophyll absorbs light" }
        var got: Pair<Assistant.AiData?, Boolean>? = null
        Assistant.askQuestion(app, card, "How does photosynthesis work?", "Be brief") {
            // On main, and before the answer is presented.
            got = it to (Looper.myLooper() == Looper.getMainLooper() && notifications.allNotifications.isEmpty())
        }
        val (data, onMainFirst) = await { got }
        assertTrue(onMainFirst)
        val answer = data!!.structured_response!!
        assertTrue(answer.isValid())
        val content = answer.content!!
        assertTrue(content.contains("photosynthesis") && content.contains("Chlorophyll absorbs light"))
        assertTrue(answer.title!!.contains("Photosynthesis"))
        assertTrue(answer.suggestions!!.size >= 2 && data.response_id != null)
        val posted = await { notifications.allNotifications.firstOrNull() }
        assertEquals(answer.title, posted.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString())
        assertEquals("assistant", posted.channelId)
    }

    @Test fun nullWhenTheServiceIsDownOrAnswersBadly() {
        assertNotNull(ask("What is osmosis?"))
        assertNull(ask(" ")) // the stand-in answers 400
        // Binds a free port and closes it at once, so nothing listens there and the connection
        // fails.
        pointAt(ServerSocket(0).use { it.localPort })
        assertNull(ask("What is osmosis?"))
        // Replies 200 to any path with a body that is not JSON, which askQuestionTask also turns
        // into null.
        pointAt(serve(HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/") { ex -> ex.sendResponseHeaders(200, 0); ex.responseBody.use { it.write("not json".toByteArray()) } }
            start()
        }))
        assertNull(ask("What is osmosis?"))
    }

    @Test fun loadsShortcutsByContextKey() {
        Assistant.loadConfig(app)
        val shortcuts = Assistant.getConfig()!!.shortcuts
        // Each of the three keys must hold exactly two valid shortcuts.
        for (key in listOf("home", "question", "rationale")) assertEquals(2, shortcuts[key]!!.count { it.isValid() })
    }
}
