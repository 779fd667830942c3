package com.qualadex.android.assistant

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.qualadex.android.Debug
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * The backdrop's access to stored messages. Writes run in viewModelScope (on the main thread,
 * suspending while Room works on its own threads).
 */
class MessageViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The application context keeps one database across view models.
     */
    private val dao = AppDatabase.getDatabase(application).messageDao()

    val allMessagesLive: LiveData<List<MessageData>> = dao.getAllMessagesLive()

    /**
     * The callback gets the new row id on the main thread once the row is stored.
     */
    fun insert(message: MessageData, callback: (Long) -> Unit) {
        // The write is cancelled if the view model is cleared before it runs, and the callback
        // then never comes.
        viewModelScope.launch { callback(dao.insert(message)) }
    }

    /**
     * Blocks the calling thread until the row is stored; null when it could not be saved.
     */
    fun insert(message: MessageData): Long? = try {
        // Blocks the calling thread, including the main thread, while Room writes.
        runBlocking { dao.insert(message) }
    } catch (e: Exception) {
        Debug.v(e)
        null
    }

    fun deleteById(id: Long) {
        viewModelScope.launch { dao.deleteById(id) }
    }

    fun updateMessageStatus(id: Long, status: MessageStatus) {
        viewModelScope.launch { dao.updateMessageStatus(id, status) }
    }

    fun markMessageAsActed(id: Long) {
        viewModelScope.launch { dao.updateActedStatus(id, true) }
    }

    fun clearAllMessages() {
        viewModelScope.launch { dao.clearAll() }
    }
}
