package com.qualadex.android.assistant

import android.os.Looper
import androidx.lifecycle.LiveData
import com.qualadex.android.assistant.MessageData.User
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessageDaoTest {
    private val db = AppDatabase.getDatabase(RuntimeEnvironment.getApplication())
    private val dao = db.messageDao()

    @After
    fun close() = db.close()

    /** Observes and idles the main looper until the value passes [ok] (Room queries off it). */
    private fun <T> LiveData<T>.await(ok: (T?) -> Boolean): T? {
        observeForever {}
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (ok(value)) return value
            Thread.sleep(10)
        }
        fail("live value never matched: $value")
        return null
    }

    @Test
    fun insertReplaceListAndConverters() = runBlocking<Unit> {
        val a = dao.insert(MessageData(user = User.USER, content = "q"))
        val b = dao.insert(MessageData(user = User.ASSISTANT, suggestions = listOf("x", "y \"z\""), status = MessageStatus.POSTED))
        assertTrue(a > 0 && b > a)
        assertEquals(a, dao.insert(MessageData(id = a, user = User.USER, content = "q2")))
        val list = dao.getAllMessagesLive().await { it?.size == 2 && it[0].content == "q2" }!!
        assertEquals(listOf(a, b), list.map { it.id })
        val m = dao.getMessageById(b)!!
        assertEquals(listOf("x", "y \"z\""), m.suggestions)
        assertEquals(MessageStatus.POSTED, m.status)
        assertEquals(User.ASSISTANT, m.user)
        dao.getMessageById(a)!!.let { assertNull(it.suggestions); assertEquals(MessageStatus.NONE, it.status) }
        assertNull(dao.getMessageById(99))
        // A row written without status reads back VIEWED from the column default.
        db.openHelper.writableDatabase.execSQL("INSERT INTO messages (user, show_notification, show_in_app_message, force_open) VALUES ('USER', 0, 0, 0)")
        assertEquals(MessageStatus.VIEWED, dao.getMessageById(b + 1)!!.status)
    }

    @Test
    fun queriesAndUpdates() = runBlocking<Unit> {
        val live = dao.getMessageByConfigIdAndEventLive(7, "e")
        val id = dao.insert(MessageData(user = User.ASSISTANT, config_id = 7, event_name = "e"))
        assertEquals(id, dao.getMessageByConfigIdAndEvent(7, "e")!!.id)
        assertNull(dao.getMessageByConfigIdAndEvent(7, "f"))
        live.await { it?.id == id }
        dao.updateMessageStatus(id, MessageStatus.VIEWED)
        dao.updateActedStatus(id, true)
        withContext(Dispatchers.IO) { dao.updateForceOpen(id, true); dao.updateShowInAppMessage(id, true) }
        val m = dao.getMessageById(id)!!
        assertTrue(m.status == MessageStatus.VIEWED && m.acted && m.force_open && m.show_in_app_message)
        live.await { it?.show_in_app_message == true }
    }

    @Test
    fun deletes() = runBlocking<Unit> {
        val m = (1..3).map { dao.insert(MessageData(user = User.USER, content = "$it")) }
        dao.delete(MessageData(id = m[0], user = User.USER))
        dao.deleteById(m[1])
        dao.getAllMessagesLive().await { it?.map { it.id } == listOf(m[2]) }
        dao.clearAll()
        dao.getAllMessagesLive().await { it?.isEmpty() == true }
    }
}
